/*
 * Lists the files in the app's screenshot folder in a two-column grid, opens a tapped one in
 * LBRT_ScreenshotViewActivity, and drops its row when the viewer reports a deletion. onCreateView
 * stores the fragment in the static screenshotFragment, which the static scan task reads.
 * onViewCreated builds an empty list and the adapter that shares it. Each onStart starts a fresh
 * scan, whose onPostExecute refills that list in place on the main thread.
 */
package com.brasalin.screenrecorderforgame.creation.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.Utils.Help;
import com.brasalin.screenrecorderforgame.creation.common.LBRT_GridAdapter;
import com.brasalin.screenrecorderforgame.creation.common.LBRT_GridModel;
import com.brasalin.screenrecorderforgame.creation.common.LBRT_OnItemViewClickedListener;

import java.io.File;
import java.util.ArrayList;

public class LBRT_ScreenshotFragment extends Fragment implements LBRT_OnItemViewClickedListener {

    /**
     * Links the viewer launch to the check in onActivityResult.
     */
    private final int SCREENSHOT_REQUEST_CODE = 2;
    /**
     * Set each time onCreateView runs, so the scan task works on the most recently created
     * fragment.
     */
    public static LBRT_ScreenshotFragment screenshotFragment;
    private FrameLayout flProgressBar;
    private TextView tvOnEmpty;
    private RecyclerView rvGrid;
    private LBRT_GridAdapter gridAdapter;
    private ArrayList<LBRT_GridModel> gridModelArrayList;
    /**
     * Starts false and changes only when a scan reads the folder, so a failed read keeps the
     * previous value.
     */
    private boolean isFileFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lbrt_fragment_grid, container, false);
        flProgressBar = view.findViewById(R.id.fl_progress_bar);
        tvOnEmpty = view.findViewById(R.id.tv_on_empty);
        rvGrid = view.findViewById(R.id.rv_grid);

        screenshotFragment = this;

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter shares this list object, so later updates change it in place rather than
        // replacing it.
        gridModelArrayList = new ArrayList<>();
        gridAdapter = new LBRT_GridAdapter(getContext(), gridModelArrayList);
        gridAdapter.setOnItemViewClickedListener(this);
        rvGrid.setAdapter(gridAdapter);
        rvGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    @Override
    public void onStart() {

        // Runs on every start, so returning from the viewer or from another screen rescans the
        // folder.
        new LoadScreenshotsAsyncTask().execute();
        super.onStart();
    }

    @Override
    public void onItemViewClicked(View view, int position) {

        Intent intent = new Intent(getContext(), LBRT_ScreenshotViewActivity.class);
        // The viewer returns its own launch intent, so these two extras come back in
        // onActivityResult's data.
        intent.putExtra("path", gridModelArrayList.get(position).getPath());
        intent.putExtra("position", position);
        startActivityForResult(intent, SCREENSHOT_REQUEST_CODE);
    }

    /**
     * Static, so it holds no hidden reference to a fragment; it reaches one only through
     * screenshotFragment.
     */
    public static class LoadScreenshotsAsyncTask extends AsyncTask<Void, Void, Void> {

        // The scan's items, built off the main thread and handed to the adapter's list only in
        // onPostExecute; null when the folder could not be read.
        private ArrayList<LBRT_GridModel> scanned;

        @Override
        protected Void doInBackground(Void... voids) {

            // With no fragment yet, scanned stays null and the post step changes no list.
            if (screenshotFragment == null)
                return null;

            File fileMedia = new File(Help.createDirs(screenshotFragment.getContext(), Help.ROOT_DIR, Help.SCREENSHOTS_DIR));

            // listFiles gives null when the path is not a readable directory.
            File[] files = fileMedia.listFiles();

            if (files != null) {
                scanned = new ArrayList<>();

                // Every entry in the folder becomes an item, with no filter on type, in the order
                // listFiles returns.
                for (File file : files) {
                    LBRT_GridModel model = new LBRT_GridModel();
                    model.setPath(file.getAbsolutePath());

                    scanned.add(model);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // A fragment that was left before the scan ended has no context for the toast.
            if (screenshotFragment == null || screenshotFragment.getContext() == null)
                return;

            if (scanned != null) {
                // clear and addAll keep the list object the adapter holds.
                screenshotFragment.gridModelArrayList.clear();
                screenshotFragment.gridModelArrayList.addAll(scanned);
                screenshotFragment.gridAdapter.notifyDataSetChanged();
                // Three files give true and an empty folder gives false.
                screenshotFragment.isFileFound = !scanned.isEmpty();
            }
            // The spinner is hidden even when the folder could not be read.
            screenshotFragment.flProgressBar.setVisibility(View.GONE);

            // An empty result shows the empty text and a toast.
            if (screenshotFragment.isFileFound) {
                screenshotFragment.tvOnEmpty.setVisibility(View.GONE);
            } else {
                screenshotFragment.tvOnEmpty.setVisibility(View.VISIBLE);
                screenshotFragment.tvOnEmpty.setText("No screenshots.\nPlease snap some.");

                Toast.makeText(screenshotFragment.getContext(), "No screenshots found", Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The viewer returns RESULT_OK only from its delete button. The row that was opened is
        // removed only while it still holds the deleted file, as a rescan may have changed the list.
        if (requestCode == SCREENSHOT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // -1 stands for a missing extra and leaves the list unchanged.
            int position = data.getIntExtra("position", -1);
            // If the viewer was opened at position 4 but the list now has 3 items, nothing is
            // removed.
            if (position != -1 && position < gridModelArrayList.size()
                    && gridModelArrayList.get(position).getPath().equals(data.getStringExtra("path"))) {
                gridModelArrayList.remove(position);
                gridAdapter.notifyItemRemoved(position);
                // Emptying the list this way shows the empty text but no toast.
                if (gridModelArrayList.size() == 0) {
                    tvOnEmpty.setVisibility(View.VISIBLE);
                    tvOnEmpty.setText("No screenshots.\nPlease snap some.");
                }
            }
        }
    }
}
