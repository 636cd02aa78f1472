/*
 * Click callback that carries the clicked View plus its group and child positions.
 */
package com.by.smart.appkit.Interface;

import android.view.View;

public interface ByOnGroupItemClickListener {
    void onItemClick(View view, int groupPosition,int childPosition);
}
