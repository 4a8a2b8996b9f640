/*
 * Takes one screenshot per broadcast. If a screen-capture grant is stored in LBRT_BaseActivity, it
 * mirrors the display into an ImageReader through a MediaProjection virtual display. Otherwise it
 * launches LBRT_ScreenCastPermissionActivity with the screenshot type. The first frame that
 * arrives is cropped, saved as a JPEG in the screenshots folder, scanned into the media store and
 * previewed. The projection, display and reader are then released, and the screenshot list is
 * reloaded. The capture objects are kept in fields so the image callback can release them after
 * onReceive has returned.
 */
package com.brasalin.screenrecorderforgame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.brasalin.screenrecorderforgame.Utils.Help;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_ScreenCastPermissionActivity;
import com.brasalin.screenrecorderforgame.creation.screenshot.LBRT_ScreenshotFragment;
import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;
import com.brasalin.screenrecorderforgame.views.LBRT_SSPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class LBRT_ScreenshotBroadcast extends BroadcastReceiver {
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay mVirtualDisplay;

    public LBRT_ScreenshotBroadcast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        // EXTRA_DATA together with EXTRA_RESULT_CODE is the stored result of the capture
        // permission request, and the projection below is built from it.
        if (LBRT_BaseActivity.EXTRA_DATA != null) {
            generateScreenshot(context);
        } else {
            // no projection permission yet, ask for it first
            Intent secondIntent = new Intent(context, LBRT_ScreenCastPermissionActivity.class);
            secondIntent.putExtra("screenCastType", LBRT_BaseActivity.TYPE_SCREENSHOT);
            secondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required to start an activity from a receiver's context.
            secondIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(secondIntent);
        }
    }

    private void generateScreenshot(Context context) {
        // The name is fixed when capture starts, in milliseconds, so it matches the time the
        // broadcast was handled, not the time the file was written.
        String fileName = String.valueOf(System.currentTimeMillis());
        try {
            final int width = context.getResources().getDisplayMetrics().widthPixels;
            final int height = context.getResources().getDisplayMetrics().heightPixels;

            // One buffer is enough because acquireLatestImage takes the newest frame and the
            // reader is closed after the first save.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);

            mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = mediaProjectionManager.getMediaProjection(LBRT_BaseActivity.EXTRA_RESULT_CODE, LBRT_BaseActivity.EXTRA_DATA);

            // Sized to the real screen in pixels and density so one frame maps one-to-one onto the
            // bitmap. The null handler on the listener below means its callback runs on the looper
            // of the thread calling onReceive.
            mVirtualDisplay = mediaProjection.createVirtualDisplay("screenshot", width, height, context.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, imageReader.getSurface(), null, null);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();
                    // A callback can come with no frame queued, e.g. after the projection stopped.
                    if (image == null) {
                        return;
                    }
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be padded beyond the visible width; e.g. width 1080, pixel stride 4
                    // and row stride 4352 give padding 32 bytes, so the bitmap is made 1088 pixels
                    // wide for copyPixelsFromBuffer to match the buffer layout.
                    int rowPadding = rowStride - pixelStride * width;
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);

                    image.close();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Crops away the padding columns back to the screen width before encoding.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , bytes);

                    // Help.createDirs returns the folder path that the timestamp name is joined
                    // onto.
                    File imageFile = new File(Help.createDirs(context, Help.ROOT_DIR, Help.SCREENSHOTS_DIR) + File.separator + fileName + ".jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        fos.write(bytes.toByteArray());
                        fos.flush();
                        // Forces the bytes to storage before the media scanner is asked to read
                        // the file.
                        fos.getFD().sync();
                        fos.close();

                        // The scan uses the record service's context, so this step needs that
                        // service instance.
                        MediaScannerConnection.scanFile(LBRT_RecordService.getRecordService(),
                                new String[] { imageFile.getAbsolutePath() },
                                new String[] { "image/*" }, null);

                        // The projection and virtual display are ended right after the first saved
                        // frame, so later frames no longer reach the reader.
                        mediaProjection.stop();
                        mVirtualDisplay.release();
                        mediaProjection = null;
                        mVirtualDisplay = null;
                        reader.close();

                        new LBRT_SSPreview(context, imageFile.getAbsolutePath());

                        // Reloads the screenshot list so the new file shows up there.
                        new LBRT_ScreenshotFragment.LoadScreenshotsAsyncTask().execute();

                        Toast.makeText(context, "Screenshot saved", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Any failure from the write through the preview ends here and is only
                        // logged.
                        Log.e(getClass().getSimpleName(), "Exception writing out screenshot", e);
                    }
                }
            }, null);
        } catch (Throwable th) {
            // Setup failures, such as a projection that cannot be obtained from the stored grant,
            // are only printed, and no file or preview is produced.
            th.printStackTrace();
        }
    }
}
