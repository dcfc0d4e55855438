package plugin.feedback;

import com.common.ntesfeedback.R;

/** The custom views' attributes, in ascending id order as obtainStyledAttributes needs. */
public class Styleables {
    public static final int[] CheckboxText = {R.attr.cbChecked, R.attr.cbText, R.attr.cbTextColor,
            R.attr.cbTextSize, R.attr.cbLeftMargin};
    public static final int[] RefreshableView = {R.attr.refreshLayout};
}
