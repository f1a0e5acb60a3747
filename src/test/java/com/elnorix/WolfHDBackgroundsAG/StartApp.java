/*
 * Finds the launcher through the package's launch intent rather than a fixed class. It reuses
 * GalleryTest.waitForThumbnails on the R.id.recycler grid and draws the decor view into an ARGB
 * bitmap saved as PNG. The launcher must be an AppCompatActivity that holds that grid.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the manifest's launcher activity, under Robolectric. Prints what
 * the screen shows and writes a screenshot to target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The manifest must declare a launcher activity for this intent to carry a component.
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elnorix.WolfHDBackgroundsAG");
        // asSubclass checks that the class is an Activity before buildActivity receives it.
        final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recycler);
        // Waits up to about 5 s, so the printed count may be below the item count when some cells
        // are off-screen or not yet decoded.
        final int loaded = GalleryTest.waitForThumbnails(grid);
        
        System.out.println("Screen: " + launcher.getSimpleName() + ", title \"" + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "\"");
        System.out.println("Thumbnails shown: " + loaded + " of " + grid.getAdapter().getItemCount());
        
        final View screen = activity.getWindow().getDecorView();
        // Sized from the decor view after setup has laid it out. NATIVE graphics mode makes the
        // drawn pixels real.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        final File png = new File("target/screen.png");
        
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream output = new FileOutputStream(png))
        {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
