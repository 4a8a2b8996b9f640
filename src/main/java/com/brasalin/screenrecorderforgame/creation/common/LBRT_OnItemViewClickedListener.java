/*
 * Callback that receives a tapped view and its adapter position.
 */
package com.brasalin.screenrecorderforgame.creation.common;

import android.view.View;

public interface LBRT_OnItemViewClickedListener {
    void onItemViewClicked(View view, int position);
}
