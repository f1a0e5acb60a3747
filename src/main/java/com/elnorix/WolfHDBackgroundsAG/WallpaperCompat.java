package com.elnorix.WolfHDBackgroundsAG;

import android.app.Activity;

/**
 * How the gallery sets a wallpaper beyond the platform check: this app forces no chooser and has no
 * fallback screen, so with no "Set as" app the photo goes straight into WallpaperManager.
 */
public final class WallpaperCompat
{
    public static boolean useChooser()
    {
        return false;
    }
    
    public static boolean hasFallback()
    {
        return false;
    }
    
    public static void showFallback(final Activity activity)
    {
    }
}
