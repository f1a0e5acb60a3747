/*
 * Shows a grid of photo thumbnails read from bundled assets, opens a detail screen when one is
 * tapped, and offers a long-press menu that sets a photo as wallpaper or shares it. A tap goes
 * from ThumbnailHolder.onClick to onPhotoClick, which starts the content activity with the adapter
 * position. The context menu stores the action in each item's group id and the photo position in
 * its item id, and onContextItemSelected reads both back. The wallpaper action first secures
 * write-storage permission, keeping the position in pendingPosition across the request. It then
 * either exports the asset to shared Pictures storage and offers a "set as" chooser, or streams
 * the asset straight to WallpaperManager. The wallpaperPending flag, set just before a direct set,
 * lets the receiver registered in onCreate and unregistered in onDestroy show one success toast on
 * the next wallpaper-changed broadcast.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery60974
extends AndromoActivity
implements ItemClickListener
{
    /**
     * Read once when the class loads; when false, setWallpaper and showSetAsChooser return at once
     * and the holder adds no wallpaper menu item, so exports from showSetAsChooser always receive
     * true for generateNiceFileName.
     */
    private final static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * As a constant true, it makes every holder register the context menu listener and always
     * offer the share item.
     */
    private final static boolean shareEnabled = true;
    
    /**
     * Shared by all instances and used only by isParentReachable to test the current theme.
     */
    private static AndromoActivity.ThemeHelper helper = new AndromoActivity.ThemeHelper();
    
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    
    ThumbnailAdapter adapter;
    
    /**
     * -1 marks the slot as not yet read; onCreate fetches it from AppSettings only in that case.
     */
    int adSlot = -1;
    
    /**
     * Set to 2 before each permission request; onRequestPermissionsResult acts only on that same
     * value.
     */
    int permissionRequestCode;
    private int lastSelected    = -1;
    /**
     * Holds the chosen photo index while a rationale dialog or permission request is open, so a
     * later grant can resume with the same photo.
     */
    private int pendingPosition;
    /**
     * True only between starting a direct WallpaperManager set and either its failure or the first
     * wallpaper-changed broadcast that follows.
     */
    private boolean wallpaperPending = false;
    /**
     * Created together with the activity; it must stay registered from onCreate until onDestroy,
     * and unregistering it twice or never would raise an error or leak it.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    
    /**
     * Both values are filled in by onCreate from the display size; the final columnWidth becomes
     * the side length in pixels of each square thumbnail.
     */
    private int columnWidth     = 0;
    private int columnCount     = 0;
    
    /**
     * 1 selects a grid with columnCount columns and spacing; 0 and any other value select a plain
     * vertical list without spacing.
     */
    private int layoutMode      = 1;
    
    /**
     * Called by a holder with its adapter position; that position reaches the content activity as
     * the "index_position" extra.
     */
    @Override
    public final void onPhotoClick(final int position)
    {
        try
        {
            // The target class is looked up by name at run time, so if it cannot be found the
            // catch below swallows the exception and the tap does nothing.
            final Class<?> contentActivityClass = Class.forName("com.elnorix.WolfHDBackgroundsAG.Gallery60974_Content");
            final Intent intent = new Intent(this, contentActivityClass);
            
            // With CLEAR_TOP, an instance of the content activity already in the task is brought
            // forward and the activities above it are closed, instead of another copy being
            // stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            
            Navigator.start(this, intent);
        }
        catch (final ClassNotFoundException e)
        {
        }
    }
    
    /**
     * Inner class, so it reads and clears the enclosing activity's wallpaperPending flag;
     * wallpaper changes that arrive while the flag is false produce no toast.
     */
    final class WallpaperSetReceiver
    extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            if (Gallery60974.this.wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery60974.this.wallpaperPending = false;
            }
        }
    }
    
    private Uri exportPhoto(int position, boolean generateNiceFileName)
    {
        final String photoFileName = getPhotoPath(position);
        
        if (photoFileName != "")
        {
            final Uri sourceUri = Uri.parse(photoFileName);
            String destinationFilename = null;
            String destinationDirectory = null;
            File destinationDirectoryFile = null;
            File destinationFile = null;
            Uri destinationFileUri = null;
            String fileExtension;
            String fileBaseName;
            
            if (sourceUri != null)
            {
                fileBaseName = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, so "wolf.jpg" yields ".jpg", which
                // uniqueFileUri appends directly after the base name.
                fileExtension = fileBaseName.substring(fileBaseName.lastIndexOf("."));
                
                // A nice name replaces only the base name with "wallpaper" and keeps the asset's
                // extension; without it the asset's own file name is reused.
                if (generateNiceFileName)
                {
                    if ((fileBaseName == null) || ("".equals(fileBaseName)))
                    {
                        fileExtension = ".jpg";
                    }
                    
                    fileBaseName = "wallpaper";
                }
                else if ((fileBaseName == null) || ("".equals(fileBaseName)))
                {
                    fileBaseName = "image";
                    fileExtension = ".jpg";
                }
                
                
                // From API 8 the platform's public Pictures directory is used; older builds
                // assemble the same location by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
                {
                    destinationDirectoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wolf Wallpapers HD..");
                }
                else
                {
                    destinationDirectoryFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wolf Wallpapers HD..");
                }
                
                if (destinationDirectoryFile != null)
                {
                    if (destinationDirectoryFile.exists() == false)
                    {
                        // Creates the subfolder and any missing parent folders on the first
                        // export.
                        destinationDirectoryFile.mkdirs();
                    }
                    destinationDirectory = destinationDirectoryFile.getAbsolutePath();
                }
                
                if (destinationDirectory != null)
                {
                    destinationFilename = uniqueFileUri(destinationDirectory, fileBaseName, fileExtension);
                }
                
                if (destinationFilename != null)
                {
                    destinationFileUri = Uri.parse(destinationFilename);
                }
                
                if (destinationFileUri != null)
                {
                    destinationFile = new File(destinationFileUri.getPath());
                }
                
                if (destinationFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed in the APK; otherwise
                        // it throws, and the catch below returns null instead of the URI.
                        copyAsset(this.getResources().getAssets().openFd(photoFileName), destinationFile);
                        // The scan broadcast lets the media store pick up the new file, so it
                        // shows up in other apps' galleries.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFileUri));
                    }
                    catch (final IOException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
                
                // A non-null value here always means the copy succeeded, because the file is built
                // from this Uri and any copy failure has already returned null.
                return destinationFileUri;
            }
        }
        
        return null;
    }
    
    /**
     * Gets a content Uri for imageFile from the media store: it reuses the row whose DATA column
     * equals the absolute path, otherwise it inserts a row if the file exists, otherwise it
     * returns null. A found _ID of 42 gives EXTERNAL_CONTENT_URI followed by "/42"; the cursor is
     * closed in the finally block on every path.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile)
    {
        String absolutePath = imageFile.getAbsolutePath();
        String[] projection = { MediaStore.Images.Media._ID };
        
        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { absolutePath };
        String sortOrder = null;
        Cursor result = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        
        try
        {
            if ((result != null) && (result.moveToFirst()))
            {
                // We found the ID. Deliver it back.
                int id = result.getInt(result.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else if (imageFile.exists())
            {
                // We can add it to the media store.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }
        }
    }
    
    /**
     * Utility: Finds a name for a new file that does not yet exist.
     */
    private static String uniqueFileUri(String directory, String basename, String extension)
    {
        // The plain name is tried first, then a counter starting at 1 is placed before the
        // extension: "wallpaper.jpg", then "wallpaper1.jpg", "wallpaper2.jpg" and so on until no
        // file by that name exists.
        String filename = basename + extension;
        File test = new File(directory, filename);
        int appendix = 0;
        
        while (test.exists())
        {
            appendix++;
            filename = basename + appendix + extension;
            test = new File(directory, filename);
        }
        
        return "file://" + directory + File.separator + filename;
    }
    
    /**
     * Streams the asset into dest through an 8 KiB buffer until read returns -1, logs any
     * IOException and rethrows it so that exportPhoto returns null.
     */
    private static void copyAsset(AssetFileDescriptor source, File dest) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;
        
        try
        {
            byte[] buffer = new byte[8192];
            int bytesRead;
            
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dest));
            
            while ((bytesRead = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the buffered output also writes its remaining bytes, so an error at this
            // point is rethrown as well and counts as a failed copy.
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (output != null)
                {
                    output.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Turns a grid position into an asset path under "Gallery60974/gallery_0/" from the
     * photo_files array, or "" for an empty entry. Grid positions index this array directly, so it
     * must list photos in the same order and number as the thumbnail array the adapter reads.
     */
    private String getPhotoPath(int position)
    {
        final String[] files = this.getResources().getStringArray(R.array.Gallery60974_photo_files);
        
        if (files[position] != "")
        {
            return "Gallery60974/gallery_0/" + files[position];
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Chooses a method by platform: from API 9, or whenever WallpaperCompat.useChooser() allows
     * it, it goes through the "set as" chooser; otherwise it streams the asset straight to
     * WallpaperManager.
     */
    private void setWallpaper(int position)
    {
        if (wallpaperEnabled == false)
        {
            return;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperCompat.useChooser()))
        {
            showSetAsChooser(position);
        }
        else
        {
            final String photoFileName = getPhotoPath(position);
            
            if (photoFileName != "")
            {
                try
                {
                    // The flag is raised before setStream so that the wallpaper-changed broadcast
                    // caused by this call finds it set and shows the success toast.
                    this.wallpaperPending = true;
                    final InputStream inputStream = this.getResources().getAssets().open(photoFileName);
                    try
                    {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }
                    finally
                    {
                        // The asset stream is closed in every case, including when setStream
                        // throws.
                        inputStream.close();
                    }
                    
                    this.getActivityTitleForAnalytics();
                }
                catch (final IOException e)
                {
                    // Lowering the flag on failure keeps a later wallpaper change made elsewhere
                    // from showing a false success toast.
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * Exports the photo, resolves the exported file to a media store content Uri and offers every
     * app that accepts ATTACH_DATA for images. If the media store returns no Uri, the method ends
     * without any message; the exported copy stays in Pictures in every case.
     */
    private void showSetAsChooser(int position)
    {
        if (wallpaperEnabled == false)
        {
            return;
        }
        final String photoFileName = getPhotoPath(position);
        
        if (photoFileName != "")
        {
            // wallpaperEnabled is always true here because of the check above, so the copy is
            // always named "wallpaper" plus a counter if needed.
            Uri exportedUri = exportPhoto(position, wallpaperEnabled);
            
            if (exportedUri == null)
            {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            
            File exportedFile = new File(exportedUri.getPath());
            Uri fileUri = findOrInsertMediaUri(this, exportedFile);
            
            if (fileUri != null)
            {
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                
                intent.setDataAndType(fileUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Grants the chosen app read and write access to the content Uri for as long as it
                // handles the intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                
                final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chooser and the app picked from it run in their own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();
                
                try
                {
                    startActivity(chooser);
                }
                catch (final ActivityNotFoundException e)
                {
                    // When no app can handle the chooser, a fallback from WallpaperCompat is
                    // preferred; otherwise the asset is applied directly, with the same
                    // pending-flag steps as setWallpaper.
                    if (WallpaperCompat.hasFallback())
                    {
                        WallpaperCompat.showFallback(this);
                        return;
                    }
                    
                    try
                    {
                        if (photoFileName != "")
                        {
                            try
                            {
                                this.wallpaperPending = true;
                                final InputStream inputStream = this.getResources().getAssets().open(photoFileName);
                                try
                                {
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                }
                                finally
                                {
                                    inputStream.close();
                                }
                                
                                this.getActivityTitleForAnalytics();
                            }
                            catch (final IOException e2)
                            {
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (final NullPointerException ex)
                    {
                    }
                }
            }
        }
    }
    
    /**
     * Reads the thumbnail file list once in its constructor; the item count is that list's length,
     * and each position is drawn from the same asset folder that getPhotoPath uses.
     */
    public static final class ThumbnailAdapter
    extends RecyclerView.Adapter
    {
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery60974_photo_index_files;
        Resources resources;
        private int thumbnailSize;
        private ThumbnailLoader imageLoader = null;
        private ItemClickListener clickListener;
        private final LayoutInflater inflater;
        
        public ThumbnailAdapter(final Context context, final int thumbnailSize, final ItemClickListener clickListener)
        {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ThumbnailLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }
        
        @Override
        public final int getItemCount()
        {
            return this.photoFiles.length;
        }
        
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            
            if ((thumbnailHolder == null) || (thumbnailHolder.thumbnail == null))
            {
                return;
            }
            
            // The same path string serves as the loader's key and as the view tag.
            final String photoFileUri = "Gallery60974/gallery_0/" + this.photoFiles[position];
            ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photoFileUri);
            BitmapDrawable thumbnail;
            
            // The tag is set before loading and cleared only when load returns a drawable right
            // away; otherwise it stays on the view that was handed to loadTask.
            thumbnailHolder.thumbnail.setTag(photoFileUri);
            thumbnail = this.imageLoader.load(photoFileUri, loadTask);
            
            if (thumbnail != null)
            {
                thumbnailHolder.thumbnail.setImageDrawable(thumbnail);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            View layout;
            
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // passed only so the layout params are resolved correctly.
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,parent, false);
            
            return new ThumbnailHolder(layout, this.thumbnailSize, this.clickListener);
        }
        
        /**
         * Sizes each thumbnail to a thumbnailSize-by-thumbnailSize square and passes clicks and
         * long presses back to the activity by adapter position.
         */
        public final static class ThumbnailHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            private ItemClickListener clickListener;
            
            ImageView thumbnail = null;
            
            public ThumbnailHolder(final View itemView, int thumbnailSize, final ItemClickListener clickListener)
            {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // Since shareEnabled is always true, every holder gets the context menu listener,
                // even when wallpaper is disabled.
                if ((wallpaperEnabled) || (shareEnabled))
                {
                itemView.setOnCreateContextMenuListener(this);
                }
                
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null)
                {
                    LinearLayout.LayoutParams layoutParams;
                    
                    layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    this.thumbnail.setLayoutParams(layoutParams);
                }
            }
            
            @Override
            public final void onClick(final View view)
            {
                final int position;
                
                if (this.clickListener != null)
                {
                    // Reads the holder's current adapter position at click time rather than a
                    // position saved at bind time, so it reflects the holder's place after any
                    // rebinding.
                    position = this.getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }
            
            /**
             * Encodes the action in the group id (1 for wallpaper, 3 for share) and the photo
             * position in the item id; onContextItemSelected decodes both.
             */
            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
            {
                final int position = this.getAdapterPosition();
                
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery60974_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    
    @Override
    protected boolean isParentReachable()
    {
        // Returns whether helper reports the "material" theme for this activity.
        return helper.hasTheme(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    /**
     * Adds nothing to the base behaviour and only delegates.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    /**
     * Returns true for groups 1, 2 and 3 even when nothing is launched, and hands any other group,
     * or an item whose position is NO_POSITION, to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        int index = item.getItemId();
        
        if (index == RecyclerView.NO_POSITION)
        {
            return super.onContextItemSelected(item);
        }
        
        switch (item.getGroupId())
        {
        case 1:
            if (wallpaperEnabled)
            {
                // The position is saved before any dialog or request, because the grant arrives
                // later in onRequestPermissionsResult, which has no access to the menu item.
                permissionRequestCode = 2;
                pendingPosition = index;
                
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        String messageText = getString(R.string.file_save_permission_request);
                        // One listener serves both buttons; only the positive button requests
                        // permission, so cancelling leaves pendingPosition set but unused.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    ActivityCompat.requestPermissions(Gallery60974.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                }
                            }
                        };
                        (new AlertDialog.Builder(this)).setMessage(messageText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create()
                        .show();
                    }
                    else
                    {
                        // permissionRequestCode and the case in onRequestPermissionsResult must
                        // stay equal, or a granted permission never reaches setWallpaper.
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                    }
                }
                else
                {
                    // Permission is already granted, so the wallpaper is set at once with the
                    // saved position.
                    setWallpaper(pendingPosition);
                }
            }
            
        break;
        case 2:
            break;
        case 3:
            if (shareEnabled)
            {
                Intent shareIntent = null;
                
                if (shareEnabled)
                {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    
                    // The share Uri points at the app's asset provider authority followed by the
                    // asset path, for example
                    // ".../FileAssetProvider/Gallery60974/gallery_0/wolf.jpg"; an empty path
                    // cancels the share.
                    String photoFileName = getPhotoPath(index);
                    
                    if (photoFileName != "")
                    {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elnorix.WolfHDBackgroundsAG.provider.FileAssetProvider/" + photoFileName));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                    else
                    {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
            }
            
            break;
        default:
            return super.onContextItemSelected(item);
        }
        
        return true;
    }

    /**
     * Registers the wallpaper receiver first, then sizes the grid from the display and attaches
     * the adapter; the ad banner is loaded even when the layout has no recycler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, intentFilter);
        
        if (adSlot == -1)
        {
            adSlot = AppSettings.getAdSlot(this);
        }
        this.setToolbarTitle(R.string.Gallery60974_activity_title);
        
        this.recyclerView = findViewById(R.id.recycler);
        
        if (this.recyclerView != null)
        {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            
            // A target column width of one third of the shorter display side is first rounded up
            // to a whole number of columns, then stretched to fill the width. For 1080x1920:
            // min(360, 640) = 360, 1080 / 360 = 3, no remainder, so the width stays 360. For
            // 1000x1920: min(333, 640) = 333, 1000 / 333 = 3, and 3 < 3.003, so there are 4
            // columns of 1000 / 4 = 250 pixels.
            this.columnWidth = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            this.columnCount = display.getWidth() / this.columnWidth;
            
            if (this.columnCount < ((double)display.getWidth()) / this.columnWidth)
            {
                this.columnCount++;
            }
            
            this.columnWidth = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            
            switch (this.layoutMode)
            {
            case 0:
                this.layoutManager = new LinearLayoutManager(this);
            
                break;
            case 1:
                this.layoutManager = new GridLayoutManager(this, this.columnCount);
            
                break;
            default:
                this.layoutManager = new LinearLayoutManager(this);
            }
            
            this.recyclerView.setLayoutManager(this.layoutManager);
            
            // The final column width is passed as the thumbnail side, so the squares fill one
            // column each.
            this.adapter = new ThumbnailAdapter(this, this.columnWidth, this);
            
            if (this.layoutMode == 1)
            {
                // Spacing is added only in grid mode; the list modes show thumbnails without it.
                this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            
            this.recyclerView.setAdapter(this.adapter);
        }
        
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Reloads the banner into the same container that onCreate used.
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        // Matches the value stored in permissionRequestCode; an empty grantResults array, as when
        // the request is interrupted, counts as a denial and nothing happens.
        case 2:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setWallpaper(this.pendingPosition);
            }
            
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // Provides the layout that holds the recycler and ad container ids onCreate looks up;
        // without the recycler, onCreate skips all grid setup.
        this.setContentView(R.layout.photo_index_main);
    }
}
