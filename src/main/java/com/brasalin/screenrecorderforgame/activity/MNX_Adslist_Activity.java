package com.brasalin.screenrecorderforgame.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brasalin.screenrecorderforgame.R;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a shuffled grid built from the shared list MNX_P_util.packArr2. The start button leads on
 * to the main screen.
 */
public class MNX_Adslist_Activity extends AppCompatActivity {

    private GridView gridViewapps;
    private LinearLayout add_scroll;
    private MNX_SimpleAdapter2 adapter;
    private PowerManager.WakeLock wl;
    RelativeLayout rrad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.cnxa_activity_adslist);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,

                "DoNjfdhotDimScreen");

        add_scroll = findViewById(R.id.add_scroll1);

        ImageView start=findViewById(R.id.start);
        RelativeLayout rrad=findViewById(R.id.rl);
        // widthPixels*1080/1080 is just the width. A 1080 px wide screen gets a fixed height of
        // 350. Other screens scale 350 from a 1920 design height, e.g. 2340 px high:
        // (2340-60)*350/1920 = 415; 1280 px: 1280*350/1920 = 233.
        int width = getResources().getDisplayMetrics().widthPixels*1080/1080;
        if(width==1080)
        {
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1080/1080,350);
            rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rrad.setLayoutParams(rparams);
        }
        else
        {
            if(getResources().getDisplayMetrics().heightPixels>1280)
            {
                RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1080/1080,
                        (getResources().getDisplayMetrics().heightPixels-60)*350/1920);
                rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rrad.setLayoutParams(rparams);
            }
            else
            {
                RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1080/1080,
                        getResources().getDisplayMetrics().heightPixels*350/1920);
                rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rrad.setLayoutParams(rparams);
            }

        }

        // Integer division makes this 284 only at a width of exactly 1080. Elsewhere the same
        // scaling applies, e.g. 720 wide: 720*284/1080 = 189, and 2340 high: (2340-60)*139/1920 =
        // 165.
        int wid = getResources().getDisplayMetrics().widthPixels*284/1080;
        if(wid==284)
        {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*284/1080,139);
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.rightMargin=40;
            start.setLayoutParams(rp);
        }
        else
        {
            if(getResources().getDisplayMetrics().heightPixels>1280)
            {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*284/1080,
                        (getResources().getDisplayMetrics().heightPixels-60)*139/1920);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp.rightMargin=40;
                start.setLayoutParams(rp);
            }
            else
            {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*284/1080,
                        getResources().getDisplayMetrics().heightPixels*139/1920);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp.rightMargin=40;
                start.setLayoutParams(rp);
            }

        }
        // Opens the main screen without finishing this one.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent im = new Intent(MNX_Adslist_Activity.this,LBRT_MainActivity.class);
                MNX_Adslist_Activity.this.startActivity(im);
            }
        });

        gridViewapps = findViewById(R.id.gridView);

        // When load is set, the cached list is reused with no network call. The shuffle reorders
        // that shared list in place on every visit. Any failure is swallowed and leaves the grid
        // empty.
        if (MNX_P_util.load) {
            try {
                adapter = new MNX_SimpleAdapter2(this);
                Collections.shuffle(MNX_P_util.packArr2);
                gridViewapps.setAdapter(adapter);
            } catch (Exception e) {

            }
        } else {
            getAppIcons();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Without a network, the strip is hidden and a toast is shown; nothing retries later.
     */
    private void getAppIcons() {
        if (isNetworkAvailable()) {
            add_scroll.setVisibility(View.VISIBLE);

            try {
                new GetImageBannerIcon().execute(getResources().getString(R.string.app_name));
            } catch (Exception e) {

            }
        } else {
            add_scroll.setVisibility(View.GONE);
            Toast.makeText(MNX_Adslist_Activity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null)
            return;
        int totalWidth = 0;
        int items = gridViewAdapter.getCount();
        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth();
        totalWidth *= items;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    /**
     * An installed package is detected by getPackageInfo succeeding. Any exception counts as not
     * installed.
     */
    private boolean checkPackageExist(String uri) {
        PackageManager pm = this.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Expects {"data":{"posts":[{"file_name":...}]}}. The package name is the text before the
     * first "_", e.g. "com.a.b_x.png" gives "com.a.b"; a name with no "_" is used whole. Installed
     * packages and malformed posts are skipped, and a top-level JSON error returns an empty list.
     */
    private ArrayList<String> getUninstalledApps(String jsonStr) {
        ArrayList<String> appList = new ArrayList<String>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject jsoncontent = jsonObj.getJSONObject("data");
            if (jsoncontent != null) {
                appList.clear();
                JSONArray arr;
                arr = jsoncontent.getJSONArray("posts");
                JSONObject post = null;
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        post = arr.getJSONObject(i);
                        String filename = post.getString("file_name");
                        // skip apps that are already installed
                        if (!checkPackageExist(filename.split("_")[0])) {
                            appList.add(filename);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } catch (JSONException e) {

        }
        return appList;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread. The result list
     * goes into the shared static field, not into this activity.
     */
    public class GetImageBannerIcon extends AsyncTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String... appName) {
            try {
                // A null or empty app name skips the request and leaves an empty list.
                if (appName[0] != null && !appName[0].equalsIgnoreCase("")) {

                    OkHttpClient client = new OkHttpClient();
                    RequestBody formBody = new FormBody.Builder()
                            .add("package", "com.brasalin.screenrecorderforgame")
                            .add("password", "YOUR_PASSWORD")
                            .build();
                    Request request = new Request.Builder()
                            .url("http://api.example/getvideostatusfortest.php")
                            .post(formBody)
                            .build();
                    // A fresh empty list is set before the request, so a failure leaves it empty
                    // rather than holding the previous contents.
                    MNX_P_util.packArr2 = new ArrayList<String>();
                    // try-with-resources closes the response. A non-2xx reply throws and is only
                    // logged.
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) throw new Exception("Unexpected code " + response);
                        String re = response.body().string();
                        MNX_P_util.packArr2 = getUninstalledApps(re);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MNX_P_util.packArr2 = new ArrayList<String>();
                }
                return MNX_P_util.packArr2.size() > 0;

            } catch (Exception e) {

                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The adapter is rebuilt whether the fetch returned true or false.
            try {
                adapter = new MNX_SimpleAdapter2(MNX_Adslist_Activity.this);
                Collections.shuffle(MNX_P_util.packArr2);
                gridViewapps.setAdapter(adapter);
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {

        }

    }
}
