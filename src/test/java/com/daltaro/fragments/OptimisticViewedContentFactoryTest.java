/*
 * Builds the row that a photo with an upper-case extension gets while it is being posted. The test
 * checks that the row is typed as an image and that its first asset's URL parses back to the
 * file's absolute path.
 */
package com.daltaro.fragments;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.daltaro.AppTestRunner;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ViewedContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The chat row a photo gets while it is being posted: an image whose asset is the file itself.
 */
@RunWith(AppTestRunner.class)
public class OptimisticViewedContentFactoryTest {

    @Test
    public void aPhotoBeingPostedIsAnImagePointingAtItsFileWhateverTheCaseOfItsExtension() {
        // The file is never created; the factory is given only its path and size.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Beach.PNG");

        ViewedContent post = new OptimisticViewedContentFactory().setFile(photo).setWidth(320).setHeight(180).build();

        assertEquals("image", post.getContent().getType());
        String url = FestivalComponentFacade.getAssets(post).get(0).getImageUrl();
        // Uri.parse(...).getPath() strips the scheme, so this compares only the path part of the
        // asset URL.
        assertEquals(photo.getAbsolutePath(), Uri.parse(url).getPath());
    }
}
