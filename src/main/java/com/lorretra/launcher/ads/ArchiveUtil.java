/*
 * readBitmaps copies a stream to a file named archiveName in the public Downloads folder. It then
 * unpacks each file entry of that 7z archive flat into Downloads/extracted and decodes every
 * extracted file. The archive and the extracted files stay on storage afterwards. getDateText
 * formats the current date for display.
 */
package com.lorretra.launcher.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Saves a 7z archive of images to Download/, extracts it to Download/extracted/ and decodes the images. */
public class ArchiveUtil {

    /** The images of the archive in its own order, the main image first; null on a read error. */
    public static ArrayList<Bitmap> readBitmaps(String archiveName, InputStream in) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File archive = new File(dir, archiveName);
        File outDir = new File(dir, "extracted");
        ArrayList<File> files = new ArrayList<>();
        try {
            // The result of mkdirs is not checked; if the folder is missing, opening an entry's
            // FileOutputStream throws and the method returns null.
            outDir.mkdirs();
            // copy closes the file but not the input stream, which the caller still has to close.
            // An existing archive with the same name is overwritten.
            copy(in, new FileOutputStream(archive));
            try (SevenZFile sevenZ = new SevenZFile(archive)) {
                SevenZArchiveEntry entry;
                while ((entry = sevenZ.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Folders inside the archive are dropped: "a/1.png" and "b/1.png" both land in
                    // extracted/1.png and the later one wins, yet that file is listed and decoded
                    // twice.
                    File out = new File(outDir, new File(entry.getName()).getName());
                    copy(sevenZ.getInputStream(entry), new FileOutputStream(out));
                    files.add(out);
                }
            }
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (File f : files) {
                try (InputStream image = new FileInputStream(f)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(image);
                    // Files that do not decode are skipped, so the list can be shorter than the
                    // number of entries and later images move to lower indices.
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
            }
            return bitmaps;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Today's date as the top drawer shows it, e.g. "12/15 Monday". */
    public static String getDateText() {
        // Uses the default locale for the month and weekday names, and the default time zone.
        return new SimpleDateFormat("MM/dd EEEE").format(new Date());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (OutputStream o = out) {
            // Copies in 8 KB blocks until read returns -1.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                o.write(buf, 0, n);
            }
        }
    }
}
