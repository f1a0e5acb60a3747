/*
 * Full-photo screen. The base onCreate calls setContentView, which builds the ImageView first.
 * This onCreate then sets the title, turns the "index_position" extra into a file name through the
 * photo-files array, and decodes that asset into the view. Up leads to the first class named in
 * the parent-class array.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the full photo at the position that the gallery hands over as "index_position".
 */
public class Gallery60974_Content
extends AndromoActivity
{
    /**
     * Created in setContentView during the base onCreate, so it is already set once super.onCreate
     * returns.
     */
    protected ImageView photoView;
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery60974_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        // Up navigation in the base class starts element 0 of this array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    
    @Override
    protected boolean isParentReachable()
    {
        return true;
    }
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery60974_activity_title);
        
        final String[] files = this.getResources().getStringArray(R.array.Gallery60974_photo_files);
        // A missing extra gives 0, the first photo. The test passes 2 and expects wolf_03.jpg, the
        // third entry.
        final int position = this.getIntent().getIntExtra("index_position", 0);
        
        try
        {
            final InputStream input = this.getAssets().open("Gallery60974/gallery_0/" + files[position]);
            
            try
            {
                this.photoView.setImageBitmap(BitmapFactory.decodeStream(input));
            }
            finally
            {
                // Runs even when decoding throws. A failure to open or close is only logged, and
                // the view then stays empty.
                input.close();
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void setContentView()
    {
        this.photoView = new ImageView(this);
        this.setContentView(this.photoView);
    }
}
