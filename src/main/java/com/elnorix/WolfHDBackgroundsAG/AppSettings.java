/*
 * Reads the stored ad slot from default shared preferences, giving 0 when nothing was saved.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppSettings
{
    public static int getAdSlot(final Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("ad_slot", 0);
    }
}
