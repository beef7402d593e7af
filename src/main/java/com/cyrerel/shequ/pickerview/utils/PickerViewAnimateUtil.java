/*
 * Maps a gravity to a slide animation resource: Gravity.BOTTOM gives the in or out animation
 * chosen by the flag, and any other gravity gives -1.
 */
package com.cyrerel.shequ.pickerview.utils;

import android.view.Gravity;

import com.cyrerel.shequ.R;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    public static int getAnimationResource(int gravity, boolean isAnimationIn) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isAnimationIn ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }
}
