/*
 * Converts dp to pixels with rounding, and tests whether a string is null or holds only
 * whitespace.
 */
package plugin.feedback;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
        // so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
