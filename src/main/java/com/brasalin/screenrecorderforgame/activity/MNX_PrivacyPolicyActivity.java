package com.brasalin.screenrecorderforgame.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasalin.screenrecorderforgame.R;

public class MNX_PrivacyPolicyActivity extends AppCompatActivity {

    Context context;
    ProgressBar pbar;
    WebView wv;
    private static String url = "https://www.google.com/";
    LinearLayout ivToolbarprivacy;
    TextView tvToolbarTitleprivacy;
    Button btnBackprivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mnx_activity_privacy_policy);
        context = this;

        pbar = findViewById(R.id.progress_bar);
        wv = findViewById(R.id.wv_privacy_policy);
        ivToolbarprivacy = findViewById(R.id.iv_toolbar_bg);
        btnBackprivacy = findViewById(R.id.btn_back);
        tvToolbarTitleprivacy = findViewById(R.id.tv_toolbar_title);

        tvToolbarTitleprivacy.setText("Privacy Policy");

        WebSettings webSettings = wv.getSettings();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Never serves from cache; each open fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(true);
        // Hardware layer from SDK 19 on, software layer below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        init();
        btnBackprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        LBRT_BaseActivity.setLayoutOfView(this, ivToolbarprivacy, 1080, 150);
        LBRT_BaseActivity.setLayoutOfView(this, btnBackprivacy, 90, 90);
    }

    public void init() {
        // The address comes from the privacy_link string resource. This local hides the static url
        // field.
        String url = this.getResources().getString(R.string.privacy_link);
        wv.loadUrl(url);
        wv.requestFocus();
        pbar.setVisibility(View.VISIBLE);

        // The spinner shown above stays until a page finishes. Hiding it again on later finishes
        // has no further effect.
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                try{
                    pbar.setVisibility(View.GONE);
                }catch(Exception exception){
                    exception.printStackTrace();
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, LBRT_MainActivity.class);
        startActivity(intent);
        finish();
    }
}
