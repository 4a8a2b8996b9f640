/*
 * Full-screen exit confirmation screen. onCreate shows the layout, shows the ad area only when a
 * network is connected, sizes the confirm button and the bottom bar from a 1080x1920 design, and
 * ends the task's activities when the button is tapped. Private helpers widen a grid to fit its
 * items, test whether a package is installed, and filter a JSON list down to entries whose
 * packages are absent.
 */
package com.brasalin.screenrecorderforgame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalin.screenrecorderforgame.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBRT_ConfirmationActivity extends Activity {

    LinearLayout llb;
    RelativeLayout rrad;
    private GridView gridViewapps;
    private FrameLayout flNativeAds;
    ImageView yes, no;
    TextView text;
    private LinearLayout add_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before the content is set, so the window opens without the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_confirmation);
        // getAppIcons looks up views, so it must run after setContentView.
        getAppIcons();

        yes = findViewById(R.id.ivok);
        llb = findViewById(R.id.llb);

        // The button is 467x158 on the 1080x1920 design. On a 720x1280 screen it becomes
        // 720*467/1080 = 311 by 1280*158/1920 = 105.
        RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 467 / 1080, getResources().getDisplayMetrics().heightPixels * 158 / 1920);
        yesParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        yes.setLayoutParams(yesParams);

        // Full screen width and 200/1920 of the height, pinned to the bottom.
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 200 / 1920);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llb.setLayoutParams(bottomBarParams);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets the grid width to the item count times the first item's width, taking all items as
     * equally wide; five items at 200 px give 1000 px. measure(0, 0) is UNSPECIFIED in both
     * directions, so the item takes its natural size.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter mGridAdapter = gridView.getAdapter();
        if (mGridAdapter == null) {
            return;
        }
        int items = mGridAdapter.getCount();
        View view = mGridAdapter.getView(0, null, gridView);
        view.measure(0, 0);
        int gridViewWidth = view.getMeasuredWidth() * items;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = gridViewWidth;
        gridView.setLayoutParams(params);
    }

    private boolean checkPackageExist(String packageName) {
        boolean status = false;
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws for a package that cannot be found, and the catch turns that
            // into false.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            status = true;
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    // Keeps only the entries whose package (the part before '_') isn't installed
    private ArrayList<String> getUninstalledApps(String jsonStr) {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            // Expects an object shaped like data.posts[]. A JSON error, such as a missing key,
            // returns whatever was collected so far, which may be empty.
            JSONObject parent = new JSONObject(jsonStr);
            JSONObject jsonObject = parent.getJSONObject("data");
            if (jsonObject != null) {

                arrayList.clear();
                JSONArray rows = jsonObject.getJSONArray("posts");
                for (int i = 0; i < rows.length(); i++) {
                    try {
                        // Only the text before the first '_' is checked, so "a.b_c" tests package
                        // a.b; an entry with no '_' is used whole. A failing entry is skipped and
                        // the loop goes on.
                        boolean status = checkPackageExist(rows.getString(i).split("_")[0]);
                        if (!status) {
                            arrayList.add(rows.getString(i));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (JSONException e) {
        }
        return arrayList;
    }

    private void getAppIcons() {
        add_scroll = findViewById(R.id.add_scroll1);
        // The ad area starts hidden, so only a connected network makes it visible; offline, rrad
        // is hidden as well.
        add_scroll.setVisibility(View.GONE);
        gridViewapps = findViewById(R.id.gridView);
        rrad = findViewById(R.id.rrad);

        if (isNetworkAvailable()) {
            add_scroll.setVisibility(View.VISIBLE);
        } else {
            add_scroll.setVisibility(View.GONE);
            rrad.setVisibility(View.GONE);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network and counts as offline.
        NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
