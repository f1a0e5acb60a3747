/*
 * Gives read access to the bundled assets. The URI path without its leading slash is the asset
 * path, which is opened as a file descriptor, and the MIME type is guessed from the file name.
 * Query, insert, update and delete change nothing and return null or 0.
 */
package com.elnorix.WolfHDBackgroundsAG.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves the app's assets to other apps: content://com.elnorix.WolfHDBackgroundsAG.provider.FileAssetProvider/<asset path>.
 */
public class FileAssetProvider
extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        // There is nothing to set up, and returning true reports that the provider loaded.
        return true;
    }
    
    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException
    {
        try
        {
            // Assets are stored uncompressed, so openFd gives a descriptor into the package.
            return this.getContext().getAssets().openFd(uri.getPath().substring(1));
        }
        catch (final IOException e)
        {
            // An absent asset reaches the caller as FileNotFoundException naming the URI, as the
            // none.jpg test checks.
            throw new FileNotFoundException(uri.toString());
        }
    }
    
    @Override
    public String getType(final Uri uri)
    {
        // A path ending in .jpg gives image/jpeg, and an unknown extension gives null.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }
    
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
    {
        return null;
    }
    
    @Override
    public Uri insert(final Uri uri, final ContentValues values)
    {
        return null;
    }
    
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
    {
        return 0;
    }
    
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs)
    {
        return 0;
    }
}
