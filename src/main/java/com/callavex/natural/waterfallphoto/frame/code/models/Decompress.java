/*
 * Streams zip entries one at a time, and each file entry is copied through an 8 KB buffer into a
 * file under the zip's own folder. Any exception stops the work and skips the preference write.
 */
package com.callavex.natural.waterfallphoto.frame.code.models;

import android.content.Context;

import com.callavex.natural.waterfallphoto.frame.config.Configration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded pack into the folder the zip lies in, then stores the pack's update code.
 */
public class Decompress {

    private final Context context;
    private final File zipFile;

    public Decompress(Context context, File zipFile) {
        this.context = context;
        this.zipFile = zipFile;
    }

    /**
     * name is Configration.FRAME_NAME or EFFECT_NAME; the code is saved only after a full unzip.
     */
    public void unzip(String name, String updateCode) {
        File dir = zipFile.getParentFile();
        byte[] buf = new byte[8192];
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names may contain subfolders, which become nested paths under dir.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry can come before, or
                // without, its directory entry.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns only bytes of the current entry and reports its end, so each
                    // output file gets exactly one entry's data.
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            // Files already written stay on disk; returning here leaves the stored update code
            // unchanged.
            e.printStackTrace();
            return;
        }
        // Any name other than EFFECT_NAME goes to the frame preference file. The key is the name
        // itself.
        String pref = name.equals(Configration.EFFECT_NAME) ? Configration.EFFECT_UPDATE_PREF : Configration.FRAME_UPDATE_PREF;
        context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(name, updateCode).apply();
    }
}
