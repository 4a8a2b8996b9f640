/*
 * Lists the recordings folder as a two-column grid and keeps it in step with deletions made in the
 * player. onStart resolves the folder into the static file and starts LoadVideoFilesAsyncTask.
 * That task reaches the fragment only through the static videoFragment set in onCreateView, and
 * reads the folder off the main thread. It then swaps the results into the adapter's list and
 * toggles the progress and empty views. Tapping a cell opens LBRT_VideoPlayActivity with the path
 * and position. A RESULT_OK reply removes that row.
 */
package com.brasalin.screenrecorderforgame.creation.video;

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

public class LBRT_VideoFragment extends Fragment implements LBRT_OnItemViewClickedListener {
    /**
     * Matched in onActivityResult so that only replies from the player launched in
     * onItemViewClicked are handled.
     */
    private final int VIDEO_REQUEST_CODE = 1;
    private FrameLayout flProgressBar;
    private TextView tvOnEmpty;
    private RecyclerView rvGrid;
    /**
     * Folder the scan reads; rebuilt on every onStart before the task starts, so doInBackground
     * always sees the current path.
     */
    public static File file;
    /**
     * Assigned in onCreateView; the static task reads the list, adapter and views through this
     * reference.
     */
    public static LBRT_VideoFragment videoFragment;
    /**
     * Changes only when a scan returns a readable folder, so an unreadable folder keeps the
     * previous value (false on first load).
     */
    private boolean isFileFound;

    /**
     * The adapter is built over this list, and the task refills it in place with clear and addAll
     * rather than assigning a new list.
     */
    private ArrayList<LBRT_GridModel> gridModelArrayList = new ArrayList<>();
    private LBRT_GridAdapter gridAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lbrt_fragment_grid, container, false);


        flProgressBar = view.findViewById(R.id.fl_progress_bar);
        tvOnEmpty = view.findViewById(R.id.tv_on_empty);
        rvGrid = view.findViewById(R.id.rv_grid);

        videoFragment = this;

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // A fresh list and adapter are paired each time the view is created, so they always refer
        // to the same list.
        gridModelArrayList = new ArrayList<>();
        gridAdapter = new LBRT_GridAdapter(getContext(), gridModelArrayList);
        gridAdapter.setOnItemViewClickedListener(this);
        rvGrid.setAdapter(gridAdapter);
        rvGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));

    }

    @Override
    public void onStart() {
        // The path string comes from Help.createDirs with the root and recording folder names.
        file = new File(Help.createDirs(videoFragment.getContext(), Help.ROOT_DIR, Help.SCREENRECORDING_DIR));
        // A new scan runs on every start, so coming back from the player or another app reloads
        // the grid.
        new LoadVideoFilesAsyncTask().execute();
        super.onStart();
    }

    @Override
    public void onItemViewClicked(View v, int position) {
        Intent intent = new Intent(getContext(), LBRT_VideoPlayActivity.class);
        // Both extras travel to the player, which hands its launch intent back as the result so
        // onActivityResult can check them.
        intent.putExtra("path", gridModelArrayList.get(position).getPath());
        intent.putExtra("position", position);
        startActivityForResult(intent, VIDEO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // This is the position sent in onItemViewClicked, echoed back by the player; -1 means
            // the extra is missing. A rescan may have changed the list, so the row goes only while
            // it still holds the deleted file.
            int pos = data.getIntExtra("position", -1);
            if(pos != -1 && pos < gridModelArrayList.size()
                    && gridModelArrayList.get(pos).getPath().equals(data.getStringExtra("path"))){
                gridModelArrayList.remove(pos);
                // Only that row is notified; rows after it shift down one position, e.g. removing
                // 2 of 5 moves old 3 and 4 to 2 and 3.
                gridAdapter.notifyItemRemoved(pos);
                // Removing the last row, e.g. position 0 of a one-item list, leaves size 0 and
                // brings back the empty text.
                if(gridModelArrayList.size() == 0){
                    tvOnEmpty.setVisibility(View.VISIBLE);
                    tvOnEmpty.setText("No recordings.\nPlease record some.");
                }
            }
        }
    }

    // Loads the recordings directory into the shared fragment instance's grid.
    public static class LoadVideoFilesAsyncTask extends AsyncTask<Void, Void, Void> {

        // The scan's items, built off the main thread and handed to the adapter's list only in
        // onPostExecute; null when the directory could not be read.
        private ArrayList<LBRT_GridModel> scanned;

        /**
         * Returns early when no fragment has been created. listFiles gives null when the path is
         * not a readable folder, which leaves scanned null. Otherwise every entry, with no filter
         * on type, becomes a model holding its absolute path, in the order listFiles returns.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if(videoFragment == null){
                return null;
            }

            File[] files = file.listFiles();
            if(files != null){
                scanned = new ArrayList<>();
                // Inside the loop, file is the entry and shadows the static folder field.
                for (File file : files) {
                    LBRT_GridModel model = new LBRT_GridModel();
                    model.setPath(file.getAbsolutePath());
                    scanned.add(model);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A fragment that was left before the scan ended has no context for the toast.
            if(videoFragment == null || videoFragment.getContext() == null){
                return;
            }

            // A null scan leaves the shown list untouched; an empty one clears it.
            if(scanned != null){
                videoFragment.gridModelArrayList.clear();
                videoFragment.gridModelArrayList.addAll(scanned);
                videoFragment.gridAdapter.notifyDataSetChanged();
                // Three files give true; an empty folder gives false and leads to the toast below.
                videoFragment.isFileFound = !scanned.isEmpty();
            }
            // The progress overlay is hidden whatever the scan found.
            videoFragment.flProgressBar.setVisibility(View.GONE);
            if(videoFragment.isFileFound){
                videoFragment.tvOnEmpty.setVisibility(View.GONE);
            }else{
                videoFragment.tvOnEmpty.setVisibility(View.VISIBLE);
                videoFragment.tvOnEmpty.setText("No recordings.\nPlease record some.");
                Toast.makeText(videoFragment.getContext(), "No video files found", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
