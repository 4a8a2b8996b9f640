/*
 * Static helpers for sizing views against a design size and for writing, indexing and listing
 * image files on shared storage. width and height are shared static state that must be assigned
 * before w, h or setSize are used; until then they are 0 and every scaled size is 0. The image
 * writers either insert a MediaStore record and stream into it, or write a File directly and then
 * start a media scan or return a FileProvider URI. getFiles lists a folder newest first and
 * creates the folder if it is missing.
 */
package com.brasalin.screenrecorderforgame.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Help {
    private static final String TAG = "Dev_Helper";
    public static String SCREENRECORDING_DIR = "ScreenRecords";
    public static String SCREENSHOTS_DIR = "ScreenShots";
    public static String ROOT_DIR = "ScreenRecorder";
    /**
     * Screen size in pixels, read by w and h.
     */
    public static int width;
    public static int height;

    /**
     * Scales a size given for a 1080-wide design to the current width, rounding toward zero. For
     * example, width 720 and i 300 give 720*300/1080 = 200.
     */
    public static int w(int i) {
        return (width * i) / 1080;
    }

    public static int h(int i) {
        // Heights strictly between 1280 and 1920 scale against a 1280 design height; heights at or
        // outside those bounds scale against 1920. For example, height 1600 and i 100 give 125,
        // while height 1920 gives 100.
        return (height <= 1280 || height >= 1920) ? (height * i) / 1920 : (height * i) / 1280;
    }

    /**
     * Width always scales with w. isWidth true scales the height with h, and false scales it with
     * w as well, which keeps the design's w:h ratio. The existing LayoutParams are changed in
     * place, so the view must already have them, and the change shows on the next layout pass.
     */
    public static void setSize(View view, int w, int h, boolean isWidth) {
        view.getLayoutParams().width = w(w);
        if (isWidth) {
            view.getLayoutParams().height = h(h);
        } else {
            view.getLayoutParams().height = w(h);
        }
    }

    /**
     * Returns the path of dirName under the public folder for dirType, whether or not mkdirs
     * managed to create it.
     */
    public static String createDirs(Context context, String dirType, String dirName) {
        String absolutePath = Environment.getExternalStoragePublicDirectory(dirType).getAbsolutePath();
        File file = new File(absolutePath + File.separator + dirName);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static boolean saveImage(Bitmap bitmap, String filename, Context context) throws IOException {
        boolean compress;
        OutputStream outputStream;
        // From Android 10 the image goes through a MediaStore record under DCIM/Wallpapers;
        // earlier versions write the file straight into that public folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Wallpapers");
            outputStream = contentResolver.openOutputStream(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
        } else {
            String wallpapersPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Wallpapers";
            File file = new File(wallpapersPath);
            if (!file.exists()) {
                // mkdir creates only the last level, so DCIM itself has to exist already.
                file.mkdir();
            }
            outputStream = new FileOutputStream(new File(wallpapersPath, filename));
        }
        // Returns compress's result. A false result means encoding failed, yet the file or record
        // has already been created.
        compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.flush();
        outputStream.close();
        return compress;
    }

    public static Uri getUriFromBitmap(Bitmap bitmap, File file, Context context) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap == null) {
            Toast.makeText(context, "null", Toast.LENGTH_SHORT).show();
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(byteArray);
            fileOutputStream.flush();
            // scanFile runs asynchronously with no callback, so the gallery may not list the image
            // yet when this method returns.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    public static void refreshGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Writes already encoded bytes unchanged, then scans the file like getUriFromBitmap.
     */
    public static Uri getUriFromBytes(byte[] bytes, File file, Context context) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Like getUriFromBitmap but with no media scan, and it returns a content URI under the
     * authority packageName.fileprovider. That provider must be declared and must cover file's
     * folder, or getUriForFile throws IllegalArgumentException.
     */
    public static Uri getUriFromBitmapProvider(Bitmap bitmap, File file, Context context) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap == null) {
            Toast.makeText(context, "null", Toast.LENGTH_SHORT).show();
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(byteArray);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Always goes through MediaStore. Before Android 10, relativePath is stored in the DATA
     * column, which holds the file's full path there.
     */
    public static boolean saveBitmap(Bitmap bitmap, String displayName, String relativePath, Context context) throws IOException {
        OutputStream outputStream = null;
        Uri uri = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.DATA, relativePath);
            } else {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            }
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // A null URI or stream is turned into an IOException so that the catch below deletes
            // the record and reports false.
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            outputStream = context.getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                throw new IOException("Failed to get output stream.");
            }
            // Encodes at quality 95, lower than the 100 used by the other writers here.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)) {
                throw new IOException("Failed to save bitmap.");
            }
            return true;
        } catch (IOException e) {
            // Remove the half-written MediaStore record
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            // Failures are reported as false rather than thrown; only the close in finally can
            // still throw IOException.
            return false;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public static ArrayList<File> getFiles(String recordingVideoPath) {
        File file = new File(recordingVideoPath);
        // The folder is created first, so a path that does not exist yet lists as empty.
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] listFiles = file.listFiles();
        // listFiles() gives null when the folder can't be created or read; that is an empty list.
        if (listFiles == null) {
            return new ArrayList<>();
        }
        // Newest first
        Arrays.sort(listFiles, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Sorts by lastModified, newest first, with equal times returning 0. Comparing the
                // values, rather than subtracting them, keeps the long times from being cut down
                // to an int.
                if (first.lastModified() > second.lastModified()) {
                    return -1;
                }
                return first.lastModified() < second.lastModified() ? 1 : 0;
            }
        });
        // Returns a modifiable copy, since Arrays.asList on its own is fixed-size.
        return new ArrayList<>(Arrays.asList(listFiles));
    }
}
