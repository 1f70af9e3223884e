/*
 * Static helpers with no state of their own: a connectivity check, a short toast, a one-button
 * alert, a bounded random integer, and two readers. One reader turns a media Uri into a file path
 * and the other turns a path into the file's bytes. These two can be chained to read a picked
 * image.
 */
package com.garlevan.pictureit.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Helpers shared by the activities: connection check, messages, random numbers and file reading.
 */
public class util {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, the same as a known network that
        // is not connected.
        return info != null && info.isConnected();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A random number from min to max, both included. */
    public static int getRandomMath(int max, int min) {
        // Note the argument order, with max first. Example: max 6 and min 1 give Math.random() in
        // [0,1) times 6, truncated to 0..5, plus 1, so the result is 1..6.
        return (int) (Math.random() * (max - min + 1)) + min;
    }

    /** The file path behind a media content Uri, or null when the media store has no row for it. */
    public static String getPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            // Only the first row is read, and the cursor is closed both on return and on any
            // exception.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static byte[] fileToByteArray(String path) throws IOException {
        File file = new File(path);
        // The array is sized from the file length first, and readFully fills it exactly or throws
        // EOFException when fewer bytes arrive.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }
}
