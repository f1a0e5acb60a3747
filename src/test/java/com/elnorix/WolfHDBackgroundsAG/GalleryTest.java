package com.elnorix.WolfHDBackgroundsAG;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /** Runs the main looper until every bound thumbnail shows its drawable; returns how many do. */
    static int waitForThumbnails(final RecyclerView grid) throws InterruptedException
    {
        int loaded = 0;
        
        for (int tries = 0; tries < 500; tries++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            loaded = 0;
            for (int i = 0; i < grid.getChildCount(); i++)
            {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null)
                {
                    loaded++;
                }
            }
            if ((loaded > 0) && (loaded == grid.getChildCount()))
            {
                break;
            }
            Thread.sleep(10);
        }
        return loaded;
    }
    
    @Test
    public void gridShowsEveryThumbnail() throws Exception
    {
        final Gallery60974 gallery = Robolectric.buildActivity(Gallery60974.class).setup().get();
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
        
        assertEquals(4, waitForThumbnails(grid));
    }
}
