/*
 * Reads a whole file as text and overwrites files with bytes, using the GD file stream classes
 * instead of java.io streams. readFile returns null on any IOException. The write methods return
 * false only when the file cannot be opened, and let other I/O errors propagate.
 */
package com.solmetro.launcher.util;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class FileUtils2 {

    public static String readFile(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            // The reader uses the platform default charset, which matches the default-charset
            // getBytes in writeFile, so text written by one reads back through the other.
            InputStreamReader isr = new InputStreamReader(fis);
            StringWriter str = new StringWriter();

            char[] buf = new char[4096];
            int len;
            try {
                while (-1 != (len = isr.read(buf))) {
                    str.write(buf, 0, len);
                }
            } finally {
                // The stream closes even when a read fails; the failure then reaches the outer
                // catch and the method returns null.
                fis.close();
            }
            return str.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(String filePath) {
        File file = new File(filePath);
        return readFile(file);
    }

    public static boolean writeFile(String filePath, String content) throws IOException {
        return writeBytes(filePath, content.getBytes());
    }

    public static boolean writeBytes(String filePath, byte[] bytes) throws IOException {
        boolean result = false;
        File file = new File(filePath);

        try {
            // Passing false opens the file in overwrite mode, so any earlier content is replaced
            // rather than appended to.
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            try {
                fileOutputStream.write(bytes);
            } finally {
                fileOutputStream.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
            // return false
        }
        return result;
    }
}
