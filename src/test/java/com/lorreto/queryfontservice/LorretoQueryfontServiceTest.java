/*
 * Checks the query interface that LorretoQueryfontService returns from onBind, against fonts
 * stored through FontCacheManager. Stub.asInterface wraps the binder so calls reach the service
 * in-process, and each result entry is "name,fileName" for a font whose name contains the query.
 */
package com.lorreto.queryfontservice;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Intent;

import com.lorreto.FontCacheManager;
import com.obleria.zalvovex.cloudfont.CloudFontFile;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorretoQueryfontServiceTest {

    @Test
    public void queryFontListsNameAndFileOfTheStoredFontsWhoseNameContainsTheQuery() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(resolver, "Hei", "hei.ttf");
        insert(resolver, "Song", "song.ttf");
        insert(resolver, "Kai Hei", "kaihei.ttf");

        LorretoQueryfontService service = Robolectric.setupService(LorretoQueryfontService.class);
        ILorretoQueryfontService query = ILorretoQueryfontService.Stub.asInterface(service.onBind(new Intent()));

        // Substring match: "Hei" finds "Hei" and "Kai Hei" but not "Song", listed in the order
        // they were inserted.
        assertEquals(Arrays.asList("Hei,hei.ttf", "Kai Hei,kaihei.ttf"), query.queryFont("Hei"));
        // A query with no match yields an empty list rather than null.
        assertEquals(Arrays.asList(), query.queryFont("Ming"));
    }

    private static void insert(ContentResolver resolver, String name, String fileName) {
        CloudFontFile font = new CloudFontFile();
        font.setName(name);
        font.setFileName(fileName);
        FontCacheManager.insertFontFile(resolver, font);
    }
}
