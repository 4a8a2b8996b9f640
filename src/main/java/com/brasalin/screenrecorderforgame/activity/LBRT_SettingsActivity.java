package com.brasalin.screenrecorderforgame.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brasalin.screenrecorderforgame.R;

/**
 * Settings screen for the audio toggle, recording quality and frame rate. All three are kept in
 * the private "screenRecorderPref" file, so a renamed key starts again from its default.
 */
public class LBRT_SettingsActivity extends LBRT_BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout ivToolbarBg;
    private TextView tvToolbarTitle;
    private Button btnBack,btnFHD,btn15fps,btn30fps,btn60fps,btnHD,btnSD, btn4K;
    private ToggleButton tbAudioSwitcher;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lbrt_activity_settings);

        initialize();
    }

    private void initialize() {
        sharedPreferences = getSharedPreferences("screenRecorderPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        ivToolbarBg = findViewById(R.id.iv_toolbar_bg);
        btnBack = findViewById(R.id.btn_back);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tbAudioSwitcher = findViewById(R.id.tb_audio_switcher);

        btnSD = findViewById(R.id.btn_sd);
        btnHD = findViewById(R.id.btn_hd);
        btnFHD = findViewById(R.id.btn_fhd);
        btn4K = findViewById(R.id.btn_4k);

        btn15fps = findViewById(R.id.btn_15fps);
        btn30fps = findViewById(R.id.btn_30fps);
        btn60fps = findViewById(R.id.btn_60fps);

        tvToolbarTitle.setText("Settings");

        LBRT_BaseActivity.setLayoutOfView(this, ivToolbarBg, 1080, 150);
        LBRT_BaseActivity.setLayoutOfView(this, btnBack, 90, 90);
        LBRT_BaseActivity.setLayoutOfView(this, tbAudioSwitcher, 165, 80);

        LBRT_BaseActivity.setLayoutOfView(this, btnSD, 234, 160);
        LBRT_BaseActivity.setLayoutOfView(this, btnHD, 234, 160);
        LBRT_BaseActivity.setLayoutOfView(this, btnFHD, 234, 160);
        LBRT_BaseActivity.setLayoutOfView(this, btn4K, 234, 160);

        LBRT_BaseActivity.setLayoutOfView(this, btn15fps, 234, 160);
        LBRT_BaseActivity.setLayoutOfView(this, btn30fps, 234, 160);
        LBRT_BaseActivity.setLayoutOfView(this, btn60fps, 234, 160);

        tbAudioSwitcher.setOnCheckedChangeListener(this);
        btnBack.setOnClickListener(this);
        btnSD.setOnClickListener(this);
        btnHD.setOnClickListener(this);
        btnFHD.setOnClickListener(this);
        btn4K.setOnClickListener(this);

        btn15fps.setOnClickListener(this);
        btn30fps.setOnClickListener(this);
        btn60fps.setOnClickListener(this);

        // The listener is attached above. A setChecked that changes the state therefore runs
        // onCheckedChanged, which writes the same value back and sets the same background.
        if (sharedPreferences.getBoolean("isAudioRecordEnabled", false)){
            tbAudioSwitcher.setChecked(true);
            tbAudioSwitcher.setBackgroundResource(R.drawable.on);
        }else {
            tbAudioSwitcher.setChecked(false);
            tbAudioSwitcher.setBackgroundResource(R.drawable.off);
        }

        // Quality is stored as a code: 1 SD, 2 HD, 3 FHD, 4 4K. The default is 1, and any other
        // stored value highlights no button.
        int videoResolution = sharedPreferences.getInt("recordingQuality",QUALITY_SD);
        switch (videoResolution){
            case QUALITY_SD:
                btnSD.setBackgroundResource(R.drawable.selection_bg);
                break;
            case QUALITY_HD:
                btnHD.setBackgroundResource(R.drawable.selection_bg);
                break;
            case QUALITY_FHD:
                btnFHD.setBackgroundResource(R.drawable.selection_bg);
                break;
            case QUALITY_4K:
                btn4K.setBackgroundResource(R.drawable.selection_bg);
                break;
        }

        // Frame rate is stored as the fps number itself, with a default of 15. Values other than
        // 15, 30 or 60 highlight nothing.
        int frameRate = sharedPreferences.getInt("frameRate",15);
        switch (frameRate){
            case 15:
                btn15fps.setBackgroundResource(R.drawable.selection_bg);
                break;
            case 30:
                btn30fps.setBackgroundResource(R.drawable.selection_bg);
                break;
            case 60:
                btn60fps.setBackgroundResource(R.drawable.selection_bg);
                break;
        }

        // Resolutions without a CamcorderProfile are disabled, but the stored choice is left as it
        // is. A disabled button can therefore still show the selection background.
        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            btnSD.setEnabled(false);
        }

        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            btnHD.setEnabled(false);
        }

        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            btnFHD.setEnabled(false);
        }

        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P)) {
            btn4K.setEnabled(false);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked){
            editor.putBoolean("isAudioRecordEnabled",true);
            tbAudioSwitcher.setBackgroundResource(R.drawable.on);
            editor.apply();
            editor.commit();
        }else {
            editor.putBoolean("isAudioRecordEnabled",false);
            tbAudioSwitcher.setBackgroundResource(R.drawable.off);
            editor.apply();
            editor.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the main screen is opened instead
        finish();
        openActivity(LBRT_MainActivity.class);
    }

    @Override
    public void onClick(View view) {
        Button btn = new Button(LBRT_SettingsActivity.this);
        btn.setBackgroundResource(R.drawable.btn_bg);
        switch (view.getId()){
            case R.id.btn_back:
                openActivity(LBRT_MainActivity.class);
                break;

            case R.id.btn_sd:
                btnSD.setBackgroundResource(R.drawable.selection_bg);
                btnHD.setBackground(btn.getBackground());
                btnFHD.setBackground(btn.getBackground());
                btn4K.setBackground(btn.getBackground());
                editor.putInt("recordingQuality",QUALITY_SD);
                break;
            case R.id.btn_hd:
                btnHD.setBackgroundResource(R.drawable.selection_bg);
                btnSD.setBackground(btn.getBackground());
                btnFHD.setBackground(btn.getBackground());
                btn4K.setBackground(btn.getBackground());
                editor.putInt("recordingQuality",QUALITY_HD);
                break;
            case R.id.btn_fhd:
                btnFHD.setBackgroundResource(R.drawable.selection_bg);
                btnHD.setBackground(btn.getBackground());
                btnSD.setBackground(btn.getBackground());
                btn4K.setBackground(btn.getBackground());
                editor.putInt("recordingQuality",QUALITY_FHD);
                break;
            case R.id.btn_4k:
                btn4K.setBackgroundResource(R.drawable.selection_bg);
                btnHD.setBackground(btn.getBackground());
                btnFHD.setBackground(btn.getBackground());
                btnSD.setBackground(btn.getBackground());
                editor.putInt("recordingQuality",QUALITY_4K);
                break;

            case R.id.btn_15fps:
                btn15fps.setBackgroundResource(R.drawable.selection_bg);
                btn30fps.setBackground(btn.getBackground());
                btn60fps.setBackground(btn.getBackground());
                editor.putInt("frameRate",15);
                break;
            case R.id.btn_30fps:
                btn30fps.setBackgroundResource(R.drawable.selection_bg);
                btn15fps.setBackground(btn.getBackground());
                btn60fps.setBackground(btn.getBackground());
                editor.putInt("frameRate",30);
                break;
            case R.id.btn_60fps:
                btn60fps.setBackgroundResource(R.drawable.selection_bg);
                btn15fps.setBackground(btn.getBackground());
                btn30fps.setBackground(btn.getBackground());
                editor.putInt("frameRate",60);
                break;
        }

        // This runs after every click, including back, even when nothing was put.
        editor.apply();
        editor.commit();
    }
}
