/*
 * Unpacks a zip archive under a destination folder, streaming each entry through one 8 KB buffer.
 * An entry whose resolved path lands outside that folder is skipped, and IO errors are only
 * logged.
 */
package com.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {

    //解压 zipPath 到 destDir，保留包内目录结构
    public static void Ectract(Context context, String zipPath, String destDir) {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps a sibling such as /data/out2 from passing the prefix
            // test for /data/out.
            String root = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue; // 跳出目标目录的条目不解
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive need not list a directory
                // entry before the files inside it.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // read returns -1 at the end of the current entry, so each inner loop copies
                    // just one entry.
                    while ((len = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
