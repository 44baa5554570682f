/*
 * Handles an image-picking result by copying its content URI into a new cache file, then decoding
 * that file. It passes the path, the file and the bitmap to the listener. A cancelled result, a
 * result without data, or a failed copy returns without calling the listener.
 */
package com.ixvevo.driver.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the image picked for upload (the result's data URI), copies it to a cache file and hands
 * path, file and bitmap to the listener.
 */
public class UploadImageHelper {

    private static final String TAG = "UploadImageHelper";
    private final Context context;
    private final onImgaeUploadListener listener;

    public interface onImgaeUploadListener {
        void OnUploadSuccess(String imgPath, File resultFile, Bitmap resultBitmap);
    }

    public UploadImageHelper(Context context, onImgaeUploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The millisecond timestamp keeps the names of successive picks apart; the extension is
        // .jpg whatever the source type is.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // The loop stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "onActivityResult: " + e);
            return;
        }
        // BitmapFactory.decodeFile returns null when the bytes are not a decodable image, so the
        // bitmap can be null while the path and file are valid.
        listener.OnUploadSuccess(file.getAbsolutePath(), file, BitmapFactory.decodeFile(file.getAbsolutePath()));
    }
}
