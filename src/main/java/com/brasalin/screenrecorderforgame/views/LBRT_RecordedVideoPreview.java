/*
 * Shows a centered overlay that previews a recorded video file, with a thumbnail, a play button
 * and delete, share and close actions. The constructor attaches the overlay right away and loads
 * the thumbnail; onClick then acts on the button that was tapped. Play swaps the thumbnail for an
 * inline VideoView and swaps back when playback ends. Delete, close and share each remove the
 * overlay, and delete also removes the file, refreshes the gallery and reloads the video list.
 */
package com.brasalin.screenrecorderforgame.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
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
import com.brasalin.screenrecorderforgame.creation.video.LBRT_VideoFragment;

import java.io.File;

public class LBRT_RecordedVideoPreview implements View.OnClickListener {

    private WindowManager windowManagerPreview;
    private View previewView;
    private RelativeLayout mRvPreview;
    private VideoView videoPreview;
    private Button btnPlayPreview, btnDelete, btnShare, btnClose;
    /**
     * File path of the recording, used for the thumbnail, playback, deletion and sharing.
     */
    private String path;
    private ImageView ivThumbnail;
    /**
     * Kept for the gallery refresh, the FileProvider lookup and starting the share chooser.
     */
    private Context context;

    public LBRT_RecordedVideoPreview(Context context, String path) {
        this.path = path;
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window wraps its content and is centered on screen, so unlike the drawing pad it
        // does not cover the whole display.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        windowManagerPreview = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        previewView = LayoutInflater.from(context).inflate(R.layout.lbrt_floating_preview, null);
        windowManagerPreview.addView(previewView, layoutParams);
        mRvPreview = previewView.findViewById(R.id.video_preview_relative);
        ivThumbnail = previewView.findViewById(R.id.video_preview_iv);
        // Starts in the idle state, with the thumbnail shown and the player hidden until play is
        // tapped.
        ivThumbnail.setVisibility(View.VISIBLE);
        videoPreview = previewView.findViewById(R.id.iv_preview);
        videoPreview.setVisibility(View.GONE);
        btnPlayPreview = previewView.findViewById(R.id.btn_play_preview);
        btnDelete = previewView.findViewById(R.id.btn_delete);
        btnShare = previewView.findViewById(R.id.btn_share);
        btnClose = previewView.findViewById(R.id.btn_close);
        LBRT_BaseActivity.setLayoutOfView(context, mRvPreview, 875, 685);
        LBRT_BaseActivity.setLayoutOfView(context, btnPlayPreview, 220, 95);
        LBRT_BaseActivity.setLayoutOfView(context, btnDelete, 126, 164);
        LBRT_BaseActivity.setLayoutOfView(context, btnShare, 126, 164);
        LBRT_BaseActivity.setLayoutOfView(context, btnClose, 86, 86);
        // Glide loads the thumbnail image from the file path asynchronously.
        Glide.with(context).load(path).into(ivThumbnail);
        btnPlayPreview.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each check compares the clicked view by identity, so a tap matches at most one branch.
        if (v == btnPlayPreview) {
            ivThumbnail.setVisibility(View.GONE);
            videoPreview.setVisibility(View.VISIBLE);
            videoPreview.setVideoURI(Uri.fromFile(new File(path)));
            videoPreview.requestFocus();
            videoPreview.start();
            btnPlayPreview.setVisibility(View.GONE);
            // When playback ends the view returns to the idle state, so play can be tapped again.
            videoPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    btnPlayPreview.setVisibility(View.VISIBLE);
                    ivThumbnail.setVisibility(View.VISIBLE);
                    videoPreview.setVisibility(View.GONE);
                }
            });
        }
        if (v == btnDelete) {
            // Playback is paused before the file is deleted and the overlay removed.
            if (videoPreview.isPlaying()) {
                videoPreview.pause();
            }
            File file = new File(path);
            file.delete();
            // Passes the deleted file to LBRT_BaseActivity.refreshGallery, then starts
            // LoadVideoFilesAsyncTask after the overlay is removed.
            LBRT_BaseActivity.refreshGallery(context, file);
            windowManagerPreview.removeView(previewView);
            new LBRT_VideoFragment.LoadVideoFilesAsyncTask().execute();
        }
        if (v == btnClose) {
            if (videoPreview.isPlaying()) {
                videoPreview.pause();
            }
            windowManagerPreview.removeView(previewView);
        }
        if (v == btnShare) {
            File file = new File(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Shares a content URI from FileProvider rather than a file URI. The authority string
            // must match a provider declared in the manifest, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(
                    context, "com.brasalin.screenrecorderforgame", file);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // FLAG_ACTIVITY_NEW_TASK is needed because this context may not be an Activity.
            context.startActivity(Intent.createChooser(shareIntent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // removeViewImmediate detaches the overlay synchronously, before this handler returns.
            windowManagerPreview.removeViewImmediate(previewView);
        }
    }
}
