/*
 * Shows a list of log strings in a RecyclerView, one TextView row per string. The constructor
 * takes the inflater and initial list, onCreateViewHolder inflates a row and finds its text view,
 * and onBindViewHolder writes the string at that position.
 */
package com.by.smart.appkit.DropDown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;

import java.util.ArrayList;

public class LogAdapter extends RecyclerView.Adapter {
    private static final String TAG = "LogAdapter";
    private LayoutInflater inflater;
    private ArrayList<String> listEvent;

    public LogAdapter(Context mContext, ArrayList<String> listEventTemp) {
        //获取LayoutInflater对象
        inflater = LayoutInflater.from(mContext);
        listEvent = listEventTemp;
    }

    @Override
    public int getItemCount() {
         // A null list yields zero rows, so nothing is bound.
         return listEvent == null? 0 : listEvent.size();
    }

    /**
     * The cast holds because onCreateViewHolder only makes LogViewHolder instances. Unlike
     * getItemCount, this reads the list without a null check.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((LogViewHolder)holder).Text.setText(listEvent.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
         // Inflated with attachToRoot false so the RecyclerView attaches the row.
         return new LogViewHolder(inflater.inflate(R.layout.log_list_cell,viewGroup,false));
    }

    class LogViewHolder extends RecyclerView.ViewHolder {
        private TextView Text;
        public LogViewHolder(View itemView) {
            super(itemView);
            Text = (TextView) itemView.findViewById(R.id.tv_log_info);
        }
    }

    /**
     * Only swaps the list reference; a notify call on the adapter is still needed before rows
     * redraw.
     */
    public void setData(ArrayList<String> lst) {
        listEvent = lst;
    }
}
