package com.elnorix.WolfHDBackgroundsAG;

public final class FeatureFlags
{
    /**
     * The wallpaper feature is on in this app.
     */
    public static boolean isWallpaperDisabled()
    {
        return false;
    }
}
