/*
 * Supplies the drawables for the title bar and bottom bar backgrounds.
 */
package com.common.ntesfeedback.publicservice;

import android.graphics.drawable.Drawable;

public interface CustomThemeListener {
    Drawable getTitleBarBackground();

    Drawable getBottomBarBackground();
}
