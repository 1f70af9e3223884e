/*
 * Callback for a list row's tap and long press, given the row view and its position.
 */
package com.garlevan.pictureit;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
