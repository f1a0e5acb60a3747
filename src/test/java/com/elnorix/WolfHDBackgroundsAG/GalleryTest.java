/*
 * Robolectric tests of the gallery screen: the grid and its thumbnails, the long-press menu,
 * setting a wallpaper through the Set as chooser or through WallpaperManager, the storage
 * permission asked before export, and the stale-view check of ThumbnailLoadTask. The helpers
 * startGallery, pick, waitForThumbnails and exported are shared with the other test classes.
 * KeepingWallpaperManager holds static state, and the failing flag is set back right after its one
 * use.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * Photo at grid position 1. The export and share tests compare bytes against this file.
     */
    public static final String PHOTO_2 = "src/main/assets/Gallery60974/gallery_0/wolf_02.jpg";
    
    /** Keeps the bytes the app writes as wallpaper (Robolectric's own shadow cannot load on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class KeepingWallpaperManager
    {
        /**
         * Bytes from the last setStream call. It stays null until the app writes a wallpaper.
         */
        static byte[] wallpaper;
        /**
         * When true, setStream throws, so the app's failure path runs.
         */
        static boolean failing;
        
        /**
         * Only this four-argument setStream overload is replaced by the shadow.
         */
        @Implementation
        protected int setStream(final InputStream data, final Rect visibleCropHint, final boolean allowBackup, final int which) throws IOException
        {
            if (failing)
            {
                throw new IOException("wallpaper service refused");
            }
            // Reads the whole stream so the test can compare it byte for byte with the asset file.
            wallpaper = data.readAllBytes();
            return 1;
        }
    }
    
    /** Runs the main looper until every bound thumbnail shows its drawable; returns how many do. */
    static int waitForThumbnails(final RecyclerView grid) throws InterruptedException
    {
        int loaded = 0;
        
        // Runs at most 500 rounds of 10 ms, about 5 s. The loop stops once at least one cell is
        // counted and every bound child has a drawable. The loaded == 0 test keeps it waiting
        // while the grid has no children yet, where loaded < 0 alone would end the loop.
        for (int tries = 0; (tries < 500) && ((loaded == 0) || (loaded < grid.getChildCount())); tries++)
        {
            // Gives the background decode threads time to finish before the looper runs their
            // posted onPostExecute.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Recounted from zero each round, so the result is the current state and not a running
            // total.
            loaded = 0;
            for (int i = 0; i < grid.getChildCount(); i++)
            {
                // Only laid-out child cells are counted, not every adapter item.
                loaded += (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) ? 1 : 0;
            }
        }
        return loaded;
    }
    
    public static Gallery60974 startGallery()
    {
        // setup drives the activity through create, start, postCreate, resume and visible, so the
        // grid is laid out when this returns.
        return Robolectric.buildActivity(Gallery60974.class).setup().get();
    }
    
    /** Long-presses the grid cell at that position and picks the menu entry of that group. */
    public static void pick(final Gallery60974 gallery, final int position, final int group)
    {
        // performLongClick is true only when a listener consumed it, so this also checks that the
        // cell has one.
        assertTrue(gallery.recyclerView.getChildAt(position).performLongClick());
        final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        
        for (int i = 0; i < menu.getListView().getCount(); i++)
        {
            // Entries are matched by group id, not by list order. Group 1 is set as wallpaper and
            // group 3 is share.
            if (((MenuItem) menu.getListView().getItemAtPosition(i)).getGroupId() == group)
            {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Runs the work the click posted to the main looper, such as starting the chooser or
        // showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    static File exported(final String name)
    {
        // Resolves a file inside the "Wolf Wallpapers HD../" folder of the public Pictures
        // directory, where the tests expect exported photos.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wolf Wallpapers HD../" + name);
    }
    
    @Test
    public void gridShowsEveryThumbnailInSquareColumns() throws Exception
    {
        final Gallery60974 gallery = startGallery();
        
        assertEquals("Wallpapers", gallery.getSupportActionBar().getTitle());
        // All four cells must show a thumbnail within the wait.
        assertEquals(4, waitForThumbnails(gallery.recyclerView));
        // 320 x 470 px: a cell of min(106, 156) px gives 3.02 columns, so 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(80, gallery.recyclerView.getChildAt(3).findViewById(R.id.thumbnail).getLayoutParams().width);
        // The 4 px gap between neighbours comes from SpacingItemDecoration: each cell adds its
        // half-spacing of 2 px, so 2 + 2.
        assertEquals(4, gallery.recyclerView.getChildAt(1).getLeft() - gallery.recyclerView.getChildAt(0).getRight());
        // The ad slot must be a LinearLayout, the type AdBanner.load takes.
        assertTrue(gallery.findViewById(R.id.contentAdLayout) instanceof android.widget.LinearLayout);
    }
    
    @Test
    public void longPressOffersWallpaperAndShareForThatPosition()
    {
        final Gallery60974 gallery = startGallery();
        
        assertTrue(gallery.recyclerView.getChildAt(2).performLongClick());
        final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        final MenuItem wallpaper = (MenuItem) menu.getListView().getItemAtPosition(0);
        final MenuItem share = (MenuItem) menu.getListView().getItemAtPosition(1);
        
        assertEquals("Photo", shadowOf(menu).getTitle());
        // Exactly two entries, with no others.
        assertEquals(2, menu.getListView().getCount());
        assertEquals("Set as wallpaper", wallpaper.getTitle());
        assertEquals(1, wallpaper.getGroupId());
        // Both entries carry item id 2, the pressed position, while the group id tells the action:
        // 1 for wallpaper, 3 for share.
        assertEquals(2, wallpaper.getItemId());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }
    
    @Test
    public void setAsWallpaperExportsThePhotoAndOffersTheSetAsChooser() throws Exception
    {
        final Gallery60974 gallery = startGallery();
        
        // Granted up front so the export runs without going through the permission request.
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 1 with group 1 sets photo wolf_02.jpg as the wallpaper.
        pick(gallery, 1, 1);
        
        // The exported file must be an exact byte copy of the asset, not a re-encoded bitmap.
        assertArrayEquals(Files.readAllBytes(Paths.get(PHOTO_2)), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The chooser carries the real ATTACH_DATA intent in EXTRA_INTENT.
        final Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The data URI is a MediaStore image entry. The next line ties it to the exported file's
        // path through the DATA column of the first insert.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals(exported("wallpaper.jpg").getAbsolutePath(), shadowOf(gallery.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DATA));
        
        // A second export of the same photo must not overwrite the first. It gets the name
        // wallpaper1.jpg.
        pick(gallery, 1, 1);
        assertTrue(exported("wallpaper1.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }
    
    @Test
    public void withoutPermissionSetAsWallpaperAsksForItFirst()
    {
        final Gallery60974 gallery = startGallery();
        
        // With no grant, choosing set as wallpaper requests the permission with request code 2
        // instead of exporting.
        pick(gallery, 0, 1);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertFalse(exported("wallpaper.jpg").exists());
        
        // Granted, the request's answer sets the wallpaper of the pending position.
        gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        // Position 0, picked before the request, was kept and is exported now.
        assertTrue(exported("wallpaper.jpg").exists());
        
        // With a rationale to show, the dialog comes first and its OK makes the request.
        final Gallery60974 second = startGallery();
        
        // Makes shouldShowRequestPermissionRationale return true, so the app explains before it
        // asks.
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        pick(second, 0, 1);
        // No request has been made yet, because the rationale dialog comes first.
        assertNull(shadowOf(second).getLastRequestedPermission());
        final android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        
        assertEquals(second.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request is made only after OK, with the same code 2.
        assertEquals(2, shadowOf(second).getLastRequestedPermission().requestCode);
    }
    
    @Test
    @Config(shadows = KeepingWallpaperManager.class)
    public void withNoSetAsAppThePhotoGoesToWallpaperManagerAndOnlyASuccessIsToasted() throws Exception
    {
        final Gallery60974 gallery = startGallery();
        
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an activity that nothing resolves fails. That is how
        // this test models having no Set as app.
        shadowOf(gallery.getApplication()).checkActivities(true);
        pick(gallery, 1, 1);
        // With no handler, the photo bytes reach WallpaperManager.setStream unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get(PHOTO_2)), KeepingWallpaperManager.wallpaper);
        
        // The success toast waits for the wallpaper-changed broadcast rather than for setStream to
        // return.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast shows no second toast: only the first change after a set is reported.
        assertEquals(1, ShadowToast.shownToastCount());
        
        // A failure says so, and the change that follows is not taken for a success.
        KeepingWallpaperManager.failing = true;
        // setStream now throws, so the app shows the failure toast.
        pick(gallery, 1, 1);
        // Reset at once so the static flag does not carry into later calls.
        KeepingWallpaperManager.failing = false;
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts in all, success then failure. The broadcast after the failure adds none.
        assertEquals(2, ShadowToast.shownToastCount());
    }
    
    @Test
    public void aThumbnailIsNotShownOnAViewRecycledForAnotherPhoto() throws Exception
    {
        final Gallery60974 gallery = startGallery();
        // A bare ImageView outside the grid, so only the task touches it.
        final ImageView view = new ImageView(gallery);
        
        // The tag names another asset, as when a grid cell has been recycled for a different
        // photo.
        view.setTag("Gallery60974/gallery_0/wolf_03.jpg");
        // get() blocks until doInBackground has finished, and the idle on the next line runs
        // onPostExecute.
        new ThumbnailLoadTask(view, "Gallery60974/gallery_0/wolf_01.jpg").execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
        // The tag is left for the other asset's task. The cache already holds the decoded bitmap,
        // so the null task passed below is never executed.
        assertEquals("Gallery60974/gallery_0/wolf_03.jpg", view.getTag());
        
        // The decoded thumbnail is cached all the same, and the loader hands it back at once.
        assertNotNull(ThumbnailLoader.getInstance(gallery).load("Gallery60974/gallery_0/wolf_01.jpg", null));
    }
}
