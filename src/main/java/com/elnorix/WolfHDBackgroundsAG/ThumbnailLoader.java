package com.elnorix.WolfHDBackgroundsAG;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * One per app: keeps the thumbnails decoded so far and starts the load of the others.
 */
public final class ThumbnailLoader
{
    private static ThumbnailLoader instance;
    
    private final Map<String, BitmapDrawable> cache = new HashMap<String, BitmapDrawable>();
    
    public static synchronized ThumbnailLoader getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new ThumbnailLoader();
        }
        return instance;
    }
    
    /**
     * Returns the cached drawable of the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable load(final String assetPath, final ThumbnailLoadTask loadTask)
    {
        final BitmapDrawable cached;
        
        synchronized (this.cache)
        {
            cached = this.cache.get(assetPath);
        }
        if (cached == null)
        {
            loadTask.execute();
        }
        return cached;
    }
    
    void put(final String assetPath, final BitmapDrawable thumbnail)
    {
        synchronized (this.cache)
        {
            this.cache.put(assetPath, thumbnail);
        }
    }
}
