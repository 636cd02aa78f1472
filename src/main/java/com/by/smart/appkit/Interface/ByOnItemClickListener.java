/*
 * Click callback that carries the clicked View and its int position.
 */
package com.by.smart.appkit.Interface;

import android.view.View;

public interface ByOnItemClickListener {
    void onItemClick(View view, int position);
}
