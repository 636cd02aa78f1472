/*
 * Click callback that passes the listener a hint string and an int.
 */
package com.by.smart.appkit.Interface;

public interface ByOnEditClickListener {
    void onItemClick(String hint,int t);
}
