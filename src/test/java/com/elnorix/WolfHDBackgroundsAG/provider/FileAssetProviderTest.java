/*
 * Checks sharing end to end. Position 1 with group 3 must start a "Share using" chooser around an
 * ACTION_SEND intent. Its EXTRA_STREAM URI, read back through the ContentResolver and
 * FileAssetProvider, must have type image/jpeg and the same bytes as wolf_02.jpg. A path to an
 * absent asset must throw FileNotFoundException.
 */
package com.elnorix.WolfHDBackgroundsAG.provider;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.elnorix.WolfHDBackgroundsAG.Gallery60974;
import com.elnorix.WolfHDBackgroundsAG.GalleryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest
{
    @Test
    public void aSharedPhotoIsReadThroughItsContentUri() throws Exception
    {
        final Gallery60974 gallery = GalleryTest.startGallery();
        
        // No storage permission is granted in this test, yet the chooser still starts.
        GalleryTest.pick(gallery, 1, 3);
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        final ContentResolver resolver = gallery.getContentResolver();
        
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The provider guesses this type from the file name in the URI path.
        assertEquals("image/jpeg", resolver.getType(stream));
        try (InputStream input = resolver.openInputStream(stream))
        {
            assertArrayEquals(Files.readAllBytes(Paths.get(GalleryTest.PHOTO_2)), input.readAllBytes());
        }
        
        try
        {
            // openFd fails for the absent asset, and the provider turns that into
            // FileNotFoundException.
            resolver.openInputStream(Uri.parse("content://com.elnorix.WolfHDBackgroundsAG.provider.FileAssetProvider/Gallery60974/gallery_0/none.jpg"));
            fail("an unknown path is served");
        }
        catch (final FileNotFoundException expected)
        {
        }
    }
}
