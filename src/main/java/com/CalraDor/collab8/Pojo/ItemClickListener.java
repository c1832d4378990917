/*
 * Callback that receives the clicked view, its position and whether the click was a long press.
 */
package com.CalraDor.collab8.Pojo;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
