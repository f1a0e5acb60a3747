package com.elnorix.WolfHDBackgroundsAG;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one thumbnail asset off the main thread, caches it in the ThumbnailLoader and shows it
 * on the view only while the view's tag still names that asset.
 */
public class ThumbnailLoadTask
extends AsyncTask<Void, Void, BitmapDrawable>
{
    private final ImageView imageView;
    private final String assetPath;
    
    public ThumbnailLoadTask(final ImageView imageView, final String assetPath)
    {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }
    
    @Override
    protected BitmapDrawable doInBackground(final Void... params)
    {
        try
        {
            final InputStream input = this.imageView.getContext().getAssets().open(this.assetPath);
            final BitmapDrawable thumbnail;
            
            try
            {
                thumbnail = new BitmapDrawable(this.imageView.getResources(), BitmapFactory.decodeStream(input));
            }
            finally
            {
                input.close();
            }
            ThumbnailLoader.getInstance(this.imageView.getContext()).put(this.assetPath, thumbnail);
            return thumbnail;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(final BitmapDrawable thumbnail)
    {
        // A recycled view whose tag names another asset is left to that asset's task.
        if ((thumbnail != null) && (this.assetPath.equals(this.imageView.getTag())))
        {
            this.imageView.setImageDrawable(thumbnail);
            this.imageView.setTag(null);
        }
    }
}
