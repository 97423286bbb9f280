/*
 * Builds a one-entry zip by hand whose entry name, ../escaped.txt, resolves from the target folder
 * main to its parent dir. It expects BaseUtil.extractZip to throw IOException and to leave neither
 * escaped.txt nor escaped.txt.tmp in dir.
 */
package com.zalvovex.rgsdk.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An update package whose entry climbs out of the unpack folder is refused before anything is written there. */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    @Test
    public void anEntryOutsideTheTargetFolderIsRefused() throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        File zip = new File(dir, "main-2.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("outside".getBytes());
            out.closeEntry();
        }
        File target = new File(dir, "main");

        try {
            BaseUtil.extractZip(zip, target.getPath());
            // fail is inside the try so that an extraction that returns normally fails the test;
            // its AssertionError is not an IOException, so the catch lets it through.
            fail("the entry was unpacked");
        } catch (IOException expected) {
        }
        assertFalse(new File(dir, "escaped.txt").exists());
        assertFalse(new File(dir, "escaped.txt.tmp").exists());
    }
}
