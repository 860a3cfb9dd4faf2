package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Resource helpers.
 */
public final class CommonRes {

    private CommonRes() {
    }

    /**
     * @param assetPathResId a string resource that holds the font's asset path.
     */
    public static Typeface loadTypeface(Context context, int assetPathResId) {
        return Typeface.createFromAsset(context.getAssets(), context.getString(assetPathResId));
    }
}
