/*
 * Stand-in for the ad network's banner, which is not rebuilt here: load() leaves the ad slot empty.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner
{
    public static void load(final Activity activity, final LinearLayout adLayout)
    {
    }
}
