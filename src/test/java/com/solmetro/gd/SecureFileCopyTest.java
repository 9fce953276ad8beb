/*
 * Writes a folder with one text file into the cache directory using plain java.io, copies that
 * tree into the secure container under the files directory with GDUtils.copyFile, and reads the
 * file back through the container's FileInputStream to check that the same text comes out.
 */
package com.solmetro.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GDUtils.copyFile brings a plain folder tree into the secure container: each file is written through the
 * container's FileOutputStream and reads back the same through its FileInputStream.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureFileCopyTest {

    @Test
    public void copiedTreeReadsBackFromTheContainer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "import/reports");
        // mkdirs returns false if the folders already exist or cannot be made, so the test stops
        // here instead of copying a stale tree.
        assertTrue(source.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(source, "q1.txt"))) {
            out.write("first quarter".getBytes(StandardCharsets.UTF_8));
        }

        com.solmetro.gd.file.File target = new com.solmetro.gd.file.File(context.getFilesDir(), "secure/reports");
        GDUtils.copyFile(source, target);

        try (InputStream in = new com.solmetro.gd.file.FileInputStream(new com.solmetro.gd.file.File(target, "q1.txt"))) {
            byte[] buffer = new byte[64];
            // A single read into a 64-byte buffer is enough for the 13 bytes of "first quarter",
            // and length limits the decoded text to the bytes that were read.
            int length = in.read(buffer);
            assertEquals("first quarter", new String(buffer, 0, length, StandardCharsets.UTF_8));
        }
    }
}
