/*
 * Follows the path from the grid to a full photo and back. A tap on the third cell must start
 * Gallery60974_Content with index 2. That screen must show the decoded wolf_03.jpg, and Up must
 * start Gallery60974 with CLEAR_TOP set.
 */
package com.elnorix.WolfHDBackgroundsAG;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest
{
    @Test
    public void aTapOpensThatPhotoAndUpReturnsToTheGallery()
    {
        final Gallery60974 gallery = GalleryTest.startGallery();
        
        assertTrue(gallery.recyclerView.getChildAt(2).performClick());
        final Intent open = shadowOf(gallery).getNextStartedActivity();
        
        assertEquals(Gallery60974_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("index_position", -1));
        
        final Gallery60974_Content content = Robolectric.buildActivity(Gallery60974_Content.class, open).setup().get();
        
        // NATIVE graphics mode gives the decoded bitmaps real pixels, so sameAs compares content
        // rather than identity.
        assertTrue(BitmapFactory.decodeFile("src/main/assets/Gallery60974/gallery_0/wolf_03.jpg").sameAs(((BitmapDrawable) content.photoView.getDrawable()).getBitmap()));
        
        // clickMenuItem returns what onOptionsItemSelected returned, which is true here only when
        // the parent class name resolved.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        final Intent up = shadowOf(content).getNextStartedActivity();
        
        assertEquals(Gallery60974.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
