/*
 * Treats a color as light when its weighted brightness, sqrt(0.241r² + 0.691g² + 0.068b²), exceeds
 * 130, so white (255) is light and black (0) is dark.
 */
package com.zalnera.controls.material;

import android.graphics.Color;

public class Colors {

    public static boolean isLight(int color) {
        double brightness = Math.sqrt(Color.red(color) * Color.red(color) * .241 + Color.green(color) * Color.green(color) * .691 + Color.blue(color) * Color.blue(color) * .068);
        if (brightness > 130) {
            return true;
        }
        return false;
    }
}
