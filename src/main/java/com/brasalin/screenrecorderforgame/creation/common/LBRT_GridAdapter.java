/*
 * Shows a grid of images, one per LBRT_GridModel path, loaded with Glide and sized through
 * LBRT_BaseActivity.setLayoutOfView. The adapter keeps the caller's list object, so the caller
 * changes that list and then sends notify calls. Taps on an image go to the listener given to
 * setOnItemViewClickedListener, along with the item's adapter position.
 */
package com.brasalin.screenrecorderforgame.creation.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;

import java.util.ArrayList;

public class LBRT_GridAdapter extends RecyclerView.Adapter<LBRT_GridAdapter.GridViewHolder> {

    private Context context;
    /**
     * This is the caller's own list object, held by reference, so changes made elsewhere show up
     * after a notify call.
     */
    private ArrayList<LBRT_GridModel> gridModelArrayList;
    private LBRT_OnItemViewClickedListener onItemViewClickedListener;

    public LBRT_GridAdapter(Context context, ArrayList<LBRT_GridModel> gridModelArrayList) {

        this.context = context;
        this.gridModelArrayList = gridModelArrayList;
    }

    public void setOnItemViewClickedListener(LBRT_OnItemViewClickedListener onItemViewClickedListener) {

        this.onItemViewClickedListener = onItemViewClickedListener;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The parent is passed for layout params, with false because RecyclerView attaches the
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.lbrt_rv_grid, parent, false);

        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {

        // Every bind passes 478 by 563 to setLayoutOfView for the image.
        LBRT_BaseActivity.setLayoutOfView(context, holder.ivGridSingle, 478, 563);

        // Loading into the same ImageView replaces any Glide request still pending from the
        // holder's earlier item.
        Glide.with(context).load(gridModelArrayList.get(position).getPath()).into(holder.ivGridSingle);
    }

    @Override
    public int getItemCount() {

        return gridModelArrayList.size();
    }

    /**
     * The click handler is set once per holder, not per bind, so the position is read when the tap
     * happens.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivGridSingle;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);

            ivGridSingle = itemView.findViewById(R.id.iv_grid_single);
            // The listener must be set before the first tap, because a null listener throws here.
            // getAdapterPosition() gives -1 while the holder has no settled position, and such a
            // tap is dropped.
            ivGridSingle.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemViewClickedListener.onItemViewClicked(ivGridSingle, getAdapterPosition());
            });
        }
    }
}
