/*
 * Shows one row per remote key name, with a button for the name and two icons marking a passed or
 * failed check. setData builds a fresh entry list with every result set to unverified. The owner
 * then reports each check through updateVerifyResult, which redraws that row and calls the
 * MatchCompleteListener once every entry has passed. Taps on a name button go to the item click
 * listener along with the row's current adapter position.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控按键名称及验证结果列表
 */
public class AddRemoteAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Null until the first non-empty setData, so getItemCount reports 0 until then.
     */
    private List<RemoteEntry> mData;
    private ByOnItemClickListener mOnItemClickListener;
    private MatchCompleteListener mCompleteListener;

    public AddRemoteAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectViewHolder holder1 = (SelectViewHolder) holder;
        RemoteEntry entry = mData.get(position);
        holder1.mTextView.setText(entry.name);
        // Result 0 leaves both icons normal, 1 highlights the match icon, and 2 or any other value
        // highlights the unmatch icon.
        if(entry.result == 0) {
            holder1.mIvMatch.setImageResource(R.drawable.icn_right_normal);
            holder1.mIvUnMatch.setImageResource(R.drawable.icn_error_normal);
        }else if(entry.result == 1) {
            holder1.mIvMatch.setImageResource(R.drawable.icn_right_hl);
            holder1.mIvUnMatch.setImageResource(R.drawable.icn_error_normal);
        }else{
            holder1.mIvMatch.setImageResource(R.drawable.icn_right_normal);
            holder1.mIvUnMatch.setImageResource(R.drawable.icn_error_hl);
        }
        // A new listener is set on every bind, and both the position and the click listener are
        // read at click time. A row moved after binding therefore reports its current position,
        // and removeOnItemClickListener also silences rows already on screen.
        holder1.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    int adapterPosition = holder1.getAdapterPosition();
                    ByLog.d("AddRemoteAdapter", "onClick  adapterPosition:"+ adapterPosition);
                    mOnItemClickListener.onItemClick(holder1.itemView, adapterPosition);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.add_remote_item, parent, false);
        return new SelectViewHolder(view);
    }

    public void removeOnItemClickListener() {
        this.mOnItemClickListener = null;
    }

    public void setCompleteListener(MatchCompleteListener completeListener){
        mCompleteListener = completeListener;
    }

    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setData(List<String> data) {
        // Null or empty input returns before touching mData, so the previous rows stay and no
        // refresh is sent.
        if (data == null || data.size() == 0) {
            return;
        }
        ByLog.d("AddRemoteAdapter", "setData  data size:"+ data.size());
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }

        for (int i = 0; i < data.size(); i++){
            RemoteEntry entry = new RemoteEntry();
            entry.name = data.get(i);
            entry.result = 0;//0未认证，1，验证通过，2验证失败
            mData.add(entry);
        }
        ByLog.d("AddRemoteAdapter", "setData  mData size:"+ mData.size());
        notifyDataSetChanged();
    }

    /**
     * Must follow a non-empty setData, and index must lie within the list. Example: results
     * [1,1,2] send no callback; reporting true for index 2 gives [1,1,1] and fires completeMatch.
     * It fires again on any later call while all results stay 1.
     */
    public void updateVerifyResult(int index, boolean result){
        if(result) {
            mData.get(index).result = 1;
        }else{
            mData.get(index).result = 2;
        }
        notifyItemChanged(index);
        boolean complete = true;
        for (int i = 0; i < mData.size(); i++){
            if(mData.get(i).result != 1){
                complete = false;
                break;
            }
        }
        if(complete && mCompleteListener != null){
            mCompleteListener.completeMatch();
        }
    }

    class RemoteEntry {
        private String name;
        private int result;
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        public Button mTextView;
        public ImageView mIvMatch;
        public ImageView mIvUnMatch;

        public SelectViewHolder(View item) {
            super(item);
            mTextView = (Button) item.findViewById(R.id.tv_key_name);
            mIvMatch = (ImageView) item.findViewById(R.id.iv_match);
            mIvUnMatch = (ImageView) item.findViewById(R.id.iv_unmatch);
        }
    }

    public interface MatchCompleteListener{
        void completeMatch();
    }
}
