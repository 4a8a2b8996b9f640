/*
 * Plays one recording whose path arrives in the "path" extra, with buttons to pause or resume,
 * delete and share it. Playback starts as soon as the screen is built. When the video ends, the
 * controller icon goes back to play. A successful delete refreshes the gallery and returns the
 * launch intent with RESULT_OK, so the caller gets its own path and position extras back. Sharing
 * uses a FileProvider content URI on Android N and later, and a plain file URI before that.
 */
package com.brasalin.screenrecorderforgame.creation.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;

import java.io.File;

public class LBRT_VideoPlayActivity
        extends LBRT_BaseActivity
        implements View.OnClickListener {

    private VideoView videoView;
    private Button btnController, btnDelete, btnShare;
    public boolean initialLayoutComplete = false;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbrt_activity_video_play);
        initialize();
    }

    private void initialize() {
        videoView = findViewById(R.id.video_view);
        btnController = findViewById(R.id.btn_controller);
        btnDelete = findViewById(R.id.btn_delete);
        btnShare = findViewById(R.id.btn_share);

        btnController.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        // Delete and share take the same size through the base activity's setLayoutOfView.
        setLayoutOfView(this, btnController, 260, 115);
        setLayoutOfView(this, btnDelete, 156, 194);
        setLayoutOfView(this, btnShare, 156, 194);

        // Read once here; delete and share reuse this path.
        path = getIntent().getStringExtra("path");
        videoView.setVideoPath(path);
        // After completion isPlaying is false, so the next controller tap takes the start branch
        // and shows pause.
        videoView.setOnCompletionListener(mp -> btnController.setBackgroundResource(R.drawable.ic_play));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_controller: {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnController.setBackgroundResource(R.drawable.ic_play);
                } else {
                    videoView.start();
                    btnController.setBackgroundResource(R.drawable.ic_pause);
                }
                break;
            }
            case R.id.btn_delete: {
                File file = new File(path);
                // delete returns false when the file is missing or cannot be removed; the screen
                // then stays open and no result is set.
                if (!file.delete()) {
                    Toast.makeText(this, "Video not deleted", Toast.LENGTH_SHORT).show();
                    break;
                }
                refreshGallery(this, file);
                Toast.makeText(this, "Video Deleted", Toast.LENGTH_SHORT).show();

                // Returning the launch intent echoes its path and position extras, which the grid
                // checks before removing a row.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            }
            case R.id.btn_share: {
                // From N on, the file is shared as a content URI under the authority matching the
                // package name. The read-grant flag lets the chosen app open it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("video/mp4");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.brasalin.screenrecorderforgame", new File(path)));
                    // When no app can take the video, nothing happens.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, "Select an application"));
                    }
                } else {
                    // Before N the raw file URI is shared with a wildcard type, and the chooser
                    // starts without checking for a receiving app.
                    Uri videoUri = Uri.fromFile(new File(path));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(Intent.createChooser(shareIntent, "Select an application"));
                }

                break;
            }
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }
}
