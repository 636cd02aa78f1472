/*
 * Click callback that receives only the clicked View, with no position.
 */
package com.by.smart.appkit.Interface;

import android.view.View;

public interface ByOnClickListener {
    void onClick(View view);
}
