/*
 * Shows a status screen while the recording service runs, with a back button and a stop button.
 * Stopping sets the public static flag stopcall to true, stops LBRT_RecordService and opens
 * LBRT_MainActivity. The flag is set back to false each time this screen is created.
 */
package com.brasalin.screenrecorderforgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;

public class LBRT_ServiceRunningActivity extends LBRT_BaseActivity implements View.OnClickListener {

    private Button btnBack, btnStopService;
    private TextView tvToolbarTitle;
    private LinearLayout ivToolbarBg;
    private ImageView ivBottom;
    /**
     * Public and static, so other classes can read it; it is true only between a tap on the stop
     * button and this screen's next onCreate.
     */
    public static boolean stopcall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lbrt_activity_service_running);

        initialize();
        stopcall=false;
    }

    private void initialize() {

        ivToolbarBg = findViewById(R.id.iv_toolbar_bg);
        btnBack = findViewById(R.id.btn_back);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        btnStopService = findViewById(R.id.btn_stop_service);
        ivBottom = findViewById(R.id.iv_bottom);

        tvToolbarTitle.setText("Service Running");

        // Sizes are given on the same scale as the main menu, with the toolbar and bottom image
        // spanning the full 1080 width.
        setLayoutOfView(this, ivToolbarBg, 1080, 150);
        setLayoutOfView(this, btnBack, 90, 90);
        setLayoutOfView(this, btnStopService, 301, 345);
        setLayoutOfView(this, ivBottom, 1080, 130);

        btnBack.setOnClickListener(this);
        btnStopService.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_back:
                // Calls the superclass's onBackPressed, not the override below, so this button
                // finishes the screen instead of launching a new main menu.
                super.onBackPressed();
                break;

            case R.id.btn_stop_service:
                // Set before stopService, so the flag is already true when the service is told to
                // stop.
                stopcall = true;
                stopService(new Intent(LBRT_ServiceRunningActivity.this, LBRT_RecordService.class));
                openActivity(LBRT_MainActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key starts LBRT_MainActivity without finishing this screen, so it stays
        // below the main menu in the task.
        startActivity(new Intent(getApplicationContext(), LBRT_MainActivity.class));
    }
}
