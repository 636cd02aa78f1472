/*
 * Holds the header row's only TextView, which ButterKnife binds from the inflated view in the
 * constructor; the adapter writes the room name into it.
 */
package com.by.smart.appkit.patrol;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_gw_name)
    TextView tvGwName;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
