package com.lorviza.msu50acts.utility;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes pictures to files for the uploads.
 */
public class ImageManager {

    /**
     * Saves the bitmap as a JPEG in a new file in the app's cache folder.
     */
    public static File getFileFromBitmap(Context context, Bitmap bitmap) throws IOException {
        // createTempFile adds a unique part to the name, so uploads do not overwrite each other.
        // The caller owns the file and deletes it.
        File file = File.createTempFile("upload", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
