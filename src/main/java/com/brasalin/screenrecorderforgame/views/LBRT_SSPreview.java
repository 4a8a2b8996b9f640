/*
 * Shows a centered overlay that previews a saved screenshot image, with delete, share and close
 * actions. The constructor attaches the overlay and loads the image with Glide; onClick then
 * handles the tapped button. Each action removes the overlay. Delete also removes the file,
 * rescans its path and reloads the screenshot list, and share hands the image to a system chooser.
 */
package com.brasalin.screenrecorderforgame.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;
import com.brasalin.screenrecorderforgame.creation.screenshot.LBRT_ScreenshotFragment;
import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;

import java.io.File;

public class LBRT_SSPreview implements View.OnClickListener {

    private WindowManager windowManagerPreview;
    private View previewView;
    private RelativeLayout mRvPreview;
    private VideoView videoPreview;
    private Button btnPlayPreview, btnDelete, btnShare, btnClose;
    private String path;
    private ImageView ivThumbnail;
    private Context context;

    public LBRT_SSPreview(Context context, String path) {
        this.path = path;
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        windowManagerPreview = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses the screenshot layout; only the image and the three action buttons are looked up,
        // with no player or play button.
        previewView = LayoutInflater.from(context).inflate(R.layout.lbrt_floating_sspreview, null);
        windowManagerPreview.addView(previewView, layoutParams);
        mRvPreview = previewView.findViewById(R.id.video_preview_relative);
        ivThumbnail = previewView.findViewById(R.id.video_preview_iv);
        ivThumbnail.setVisibility(View.VISIBLE);
        btnDelete = previewView.findViewById(R.id.btn_delete);
        btnShare = previewView.findViewById(R.id.btn_share);
        btnClose = previewView.findViewById(R.id.btn_close);
        LBRT_BaseActivity.setLayoutOfView(context, mRvPreview, 875, 685);
        LBRT_BaseActivity.setLayoutOfView(context, btnDelete, 126, 164);
        LBRT_BaseActivity.setLayoutOfView(context, btnShare, 126, 164);
        LBRT_BaseActivity.setLayoutOfView(context, btnClose, 86, 86);
        Glide.with(context).load(path).into(ivThumbnail);
        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == btnDelete) {
            File file = new File(path);
            file.delete();
            // The path is scanned after deletion so the media index can drop its entry. The scan
            // takes the recording service from LBRT_RecordService.getRecordService() as its
            // Context and passes no completion callback.
            MediaScannerConnection.scanFile(LBRT_RecordService.getRecordService(), new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            windowManagerPreview.removeView(previewView);
            // LoadScreenshotsAsyncTask starts only after the overlay has been removed.
            new LBRT_ScreenshotFragment.LoadScreenshotsAsyncTask().execute();
        }
        if (v == btnClose) {
            // Close only detaches the overlay; the file stays on disk.
            windowManagerPreview.removeView(previewView);
        }
        if (v == btnShare) {
            File file = new File(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Same FileProvider authority as the video preview; it must match the provider
            // declared in the manifest.
            Uri contentUri = FileProvider.getUriForFile(
                    context, "com.brasalin.screenrecorderforgame", file);
            // Declares a generic image type to share targets, while the scan above reports the
            // file as image/png.
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            context.startActivity(Intent.createChooser(shareIntent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Detached synchronously, as in the video preview's share branch.
            windowManagerPreview.removeViewImmediate(previewView);
        }
    }
}
