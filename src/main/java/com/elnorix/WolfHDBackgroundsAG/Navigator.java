/*
 * Every screen start goes through here, and it simply calls startActivity.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.app.Activity;
import android.content.Intent;

public final class Navigator
{
    public static void start(final Activity activity, final Intent intent)
    {
        activity.startActivity(intent);
    }
}
