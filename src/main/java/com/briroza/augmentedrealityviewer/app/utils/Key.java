package com.briroza.augmentedrealityviewer.app.utils;

import com.briroza.augmentedrealityviewer.app.R;

/**
 * Drawable ids of the colour scales ("mires"). Both arrays are indexed by the preference
 * color_mire_preference, so they have the same length and order: ID_COLOR_MIRE gives the model
 * texture and on-screen scale, ID_COLOR_MIRE_ROTATED the button icon of the same scale.
 */
public class Key {

    public static final int[] ID_COLOR_MIRE = {
            R.drawable.color_mire_0,
            R.drawable.color_mire_1,
            R.drawable.color_mire_2
    };

    public static final int[] ID_COLOR_MIRE_ROTATED = {
            R.drawable.color_mire_rotated_0,
            R.drawable.color_mire_rotated_1,
            R.drawable.color_mire_rotated_2
    };

    private Key() {
    }
}
