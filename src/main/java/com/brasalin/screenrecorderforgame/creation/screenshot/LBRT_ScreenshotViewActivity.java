/*
 * Shows the image file named by the "path" extra, with delete and share buttons. A delete removes
 * the file, refreshes the gallery and returns the launch intent with RESULT_OK, so the caller gets
 * back its own "path" and "position" extras. A share sends the file through a FileProvider URI in
 * a chooser.
 */
package com.brasalin.screenrecorderforgame.creation.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;

import java.io.File;

public class LBRT_ScreenshotViewActivity extends LBRT_BaseActivity implements View.OnClickListener {

    private ImageView ivScreenshot;
    private Button btnDelete;
    private Button btnShare;
    private String path;
    public boolean initialLayoutComplete = false;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbrt_activity_screenshot_view);
        initialize();
    }

    private void initialize() {

        ivScreenshot = findViewById(R.id.iv_screenshot);
        btnDelete = findViewById(R.id.btn_delete);
        btnShare = findViewById(R.id.btn_share);

        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        // Both buttons get the same size, 156 by 194.
        setLayoutOfView(this, btnDelete, 156, 194);
        setLayoutOfView(this, btnShare, 156, 194);

        // The launcher must supply "path"; the image load, the delete and the share all use it.
        path = getIntent().getStringExtra("path");

        Glide.with(this).load(path).into(ivScreenshot);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_delete:
                File file = new File(path);
                // The toast and RESULT_OK follow only when the file is really gone.
                if (!file.delete()) {
                    Toast.makeText(this, "File not deleted", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The gallery is refreshed only after a successful delete.
                refreshGallery(this, file);
                Toast.makeText(this, "File Deleted", Toast.LENGTH_SHORT).show();
                // Returning the launch intent sends back the "path" and "position" the fragment
                // put in it.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
                break;
            case R.id.btn_share:

                // The type is always image/jpeg, whatever the file's extension; the authority
                // below must match a provider declared for the app, or getUriForFile throws.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // Other apps read the file through the FileProvider, with a read grant.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.brasalin.screenrecorderforgame", new File(path)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(share, "Select an application"));
                break;
        }
    }

    /**
     * Back sets no result, so the caller sees RESULT_CANCELED and keeps its list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
