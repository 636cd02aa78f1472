/*
 * Shows a bottom-anchored popup with a title, a search box and a single-choice list of strings.
 * setData copies the caller's list into mOriginData, and refreshAdapterWithFilter rebuilds the
 * visible list from it, with the selected row found by name, and hands that list to the inner
 * adapter. A row click goes from the adapter's row handler to the listener set in initEvent, which
 * records the chosen name and passes the row's index in the unfiltered list, found by
 * getOriginIndex, to the caller's listener. showPopupWindow attaches a global-layout listener that
 * pads the list's bottom by the keyboard height and caps the panel height below the status bar and
 * action bar. dismiss removes that padding and then the listener.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class CommonUpSelectOnePopup extends BasePopupWindow {
    private static final String TAG = "CommonUpSelectOnePopup";
    /**
     * Extra gap in dp subtracted from the screen height, on top of the status bar and action bar,
     * when capping the panel height.
     */
    private static final int TOP_SAFE_MARGIN_DP = 8;

    private ImageView mIvClose;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    private View mPopupPanel;
    private View mContentView;

    private CommonSelectAdapter mAdapter;

    /**
     * Trimmed search text; empty means every non-empty item is shown.
     */
    private String mSearchFilterKey = "";
    /**
     * The selection is kept by name rather than index so it survives filtering and new data; empty
     * means nothing is selected.
     */
    private String mSelectedItemName = "";
    /**
     * Index of the selected row in the filtered list, or RecyclerView.NO_POSITION when the
     * selected name is filtered out.
     */
    private int mSelectedPosition;
    /**
     * The list's own bottom padding, read once in initData, so the keyboard inset is added to this
     * base instead of piling up on earlier insets.
     */
    private int mBaseRecyclerPaddingBottom;
    /**
     * Keyboard inset last applied as padding; updateRecyclerKeyboardInset compares against it to
     * skip repeated work.
     */
    private int mKeyboardInsetBottom;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;
    /**
     * Private copy of the caller's list; the indexes passed to the outer listener refer to this
     * list.
     */
    private final List<String> mOriginData = new ArrayList<>();
    private ByOnItemClickListener mOnItemClickListener;

    public CommonUpSelectOnePopup(Context context, String title) {
        super(context);
        setContentView(createPopupById(R.layout.common_up_select_popup));
        initData(context, title);
    }

    /**
     * The cap is screen height minus status bar, action bar and the safe margin. For example, a
     * 2400 px screen at 3x density with a 72 px status bar, a 168 px action bar and a 24 px margin
     * gives 2136 px. The panel is preferred as target, then the stored content view.
     */
    private void adjustPopupHeightForActionBar(Context context) {
        View targetView = mContentView != null ? mContentView : getContentView();
        if (mPopupPanel != null) {
            targetView = mPopupPanel;
        }
        if (targetView == null) {
            return;
        }

        int availableHeight = context.getResources().getDisplayMetrics().heightPixels
                - getStatusBarHeight(context)
                - getActionBarHeight(context)
                - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                TOP_SAFE_MARGIN_DP,
                context.getResources().getDisplayMetrics()
        );
        // On a very short screen the cap would be zero or negative, so the layout is left
        // untouched.
        if (availableHeight <= 0) {
            return;
        }

        final View finalTargetView = targetView;
        final int maxPopupHeight = availableHeight;
        // Posted so the panel and list heights read below come from a finished layout pass.
        finalTargetView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = finalTargetView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            maxPopupHeight
                    );
                } else {
                    layoutParams.height = maxPopupHeight;
                }
                finalTargetView.setLayoutParams(layoutParams);

                if (mRecyclerView != null) {
                    // Everything in the panel except the list. The list then gets what remains of
                    // the cap; the keyboard inset is covered by its bottom padding.
                    int nonListHeight = Math.max(0, finalTargetView.getHeight() - mRecyclerView.getHeight());
                    // For example, a 1800 px panel holding a 1500 px list leaves 300 px of other
                    // views, so with a 2136 px cap the list gets 1836 px.
                    int listMaxHeight = Math.max(0, maxPopupHeight - nonListHeight);
                    ViewGroup.LayoutParams listLayoutParams = mRecyclerView.getLayoutParams();
                    // Skipping setLayoutParams when the height already matches avoids asking for
                    // another layout, which would fire the global-layout listener again.
                    if (listLayoutParams != null && listLayoutParams.height != listMaxHeight) {
                        listLayoutParams.height = listMaxHeight;
                        mRecyclerView.setLayoutParams(listLayoutParams);
                    }
                }
            }
        });
    }

    private void attachKeyboardAwareList() {
        if (mContentView == null || mKeyboardLayoutListener == null) {
            return;
        }
        ViewTreeObserver observer = mContentView.getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws IllegalStateException when listeners
        // are added or removed, hence the check here and in detach.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(mKeyboardLayoutListener);
        }
    }

    private void detachKeyboardAwareList() {
        if (mContentView == null || mKeyboardLayoutListener == null) {
            return;
        }
        ViewTreeObserver observer = mContentView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        }
    }

    /**
     * Uses the theme's actionBarSize attribute, falling back to 56dp when the theme does not
     * define it.
     */
    private int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(
                    typedValue.data,
                    context.getResources().getDisplayMetrics()
            );
        }
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                56,
                context.getResources().getDisplayMetrics()
        );
    }

    private int getStatusBarHeight(Context context) {
        // Reads the framework's status_bar_height dimension; 0 is used when the resource is not
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private void initData(Context context, String title) {
        ((TextView) findViewById(R.id.tv_select_title)).setText(title);
        mContentView = getContentView();
        mIvClose = (ImageView) findViewById(R.id.iv_close_popup);
        mSearchView = (SearchView) findViewById(R.id.sv_search);
        mPopupPanel = findViewById(R.id.ll_popup_panel);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_current_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new CommonSelectAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        // Taken before any keyboard inset is applied, so it records the layout's own padding.
        mBaseRecyclerPaddingBottom = mRecyclerView.getPaddingBottom();

        // Taps outside do not close the popup; the close icon is the way out.
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setFitSize(true);
        setPopupGravity(Gravity.BOTTOM);
        // Only builds the keyboard listener; it is attached in showPopupWindow and removed in
        // dismiss.
        setupKeyboardAwareList();

        mSearchView.clearFocus();
        // Clearing the query also resets the filter key and rebuilds the full list right away.
        mSearchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "searchView closeBtn onClick");
                mSearchView.setQuery("", false);
                mSearchFilterKey = "";
                refreshAdapterWithFilter();
            }
        });
        mSearchView.findViewById(R.id.search_src_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initEvent();
    }


    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
                dismiss();
            }
        });
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is an index into the filtered list shown by the adapter.
                mSelectedPosition = position;
                // The name is read from the filtered list, and the outer listener gets its index
                // in the setData list, with or without a search.
                mSelectedItemName = mAdapter.getItem(position);
                if (mOnItemClickListener != null) {
                    // Duplicate names are matched by their order, so the Nth copy in the filtered
                    // list maps to the Nth copy in mOriginData.
                    mOnItemClickListener.onItemClick(view, getOriginIndex(position));
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A null query counts as empty, and surrounding spaces are ignored.
                String keyword = newText == null ? "" : newText.trim();
                ByLog.e(TAG, "mSearchView onQueryTextChange newText:" + keyword);
                mSearchFilterKey = keyword;
                refreshAdapterWithFilter();
                return true;
            }
        });


    }

    /**
     * Counts earlier copies of the same name in the filtered list, then returns the matching copy
     * in mOriginData. For origin ["A","B","A"] with no filter, position 2 gives name "A" with 1
     * earlier copy; the scan passes index 0 and returns 2. Returns -1 when no copy matches.
     */
    private int getOriginIndex(int filteredPosition) {
        String name = mAdapter.getItem(filteredPosition);
        int occurrence = 0;
        for (int i = 0; i < filteredPosition; i++) {
            if (name.equals(mAdapter.getItem(i))) {
                occurrence++;
            }
        }
        for (int i = 0; i < mOriginData.size(); i++) {
            if (name.equals(mOriginData.get(i)) && occurrence-- == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Skips empty items and keeps those that contain the key, with a case-sensitive match. If the
     * selected name occurs more than once, the last visible copy is the one highlighted.
     */
    private void refreshAdapterWithFilter() {
        List<String> filteredData = new ArrayList<>();
        int newSelectedPosition = RecyclerView.NO_POSITION;
        for (String item : mOriginData) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if (!TextUtils.isEmpty(mSearchFilterKey) && !item.contains(mSearchFilterKey)) {
                continue;
            }
            filteredData.add(item);
            if (!TextUtils.isEmpty(mSelectedItemName) && mSelectedItemName.equals(item)) {
                newSelectedPosition = filteredData.size() - 1;
            }
        }

        // Recomputed on every refresh, so a selected item hidden by the search leaves no row
        // highlighted until it shows again.
        mSelectedPosition = newSelectedPosition;
        mAdapter.setData(filteredData, mSelectedPosition);
    }

    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        // The listener is attached only after the popup is shown, and the height cap is posted so
        // it runs after layout.
        attachKeyboardAwareList();
        adjustPopupHeightForActionBar(getContext());
    }

    @Override
    public void dismiss() {
        // The padding is reset before the listener is removed so a later show starts from the base
        // padding.
        resetRecyclerKeyboardInset();
        detachKeyboardAwareList();
        super.dismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides the popup up from the bottom on show, and down on dismiss below.
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }

    /**
     * Holds the filtered list and the highlighted index, separate from the popup's own selection
     * fields.
     */
    public class CommonSelectAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private LayoutInflater inflater;
        private List<String> mData;
        private int mSelectedPosition;
        private ByOnItemClickListener mOnItemClickListener;

        public CommonSelectAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            mContext = context;
        }

        /**
         * Returns an empty string for a missing list or an out-of-range position instead of
         * throwing.
         */
        public String getItem(int position) {
            if (mData == null || position < 0 || position >= mData.size()) {
                return "";
            }
            return mData.get(position);
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CommonSelectViewHolder commonSelectViewHolder = (CommonSelectViewHolder) holder;
            // mData is not null here because getItemCount returns 0 while it is unset.
            String item = mData.get(position);
            commonSelectViewHolder.mTextView.setText(item);
            if (position == mSelectedPosition) {
                commonSelectViewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.sample_deploy));
                commonSelectViewHolder.mImageView.setVisibility(View.VISIBLE);
            } else {
                commonSelectViewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                commonSelectViewHolder.mImageView.setVisibility(View.GONE);
            }
            // 触发点击时，将对应的RecyclerView的位置传递出去
            if (mOnItemClickListener != null) {
                // Rows bound while no listener is set get no click handler.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // position is the one captured at bind time; notifyDataSetChanged
                            // rebinds every row so the highlight moves to the clicked row.
                            mSelectedPosition = position;
                            notifyDataSetChanged();
                            ByLog.d("SelectCurrentAdapter", "onClick  position:" + position);
                            mOnItemClickListener.onItemClick(holder.itemView, position);
                        }
                    }
                });
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.select_house_type_item, parent, false);
            CommonSelectViewHolder mCommonSelectViewHolder = new CommonSelectViewHolder(itemView);
            return mCommonSelectViewHolder;
        }


        //将自定义的 OnItemClickListener 依附到每个RecyclerView上
        public void setOnItemClickListener(ByOnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * 将之前的点击事件listener去除掉
         */
        public void removeOnItemClickListener() {
            mOnItemClickListener = null;
        }

        public void setData(List<String> list, int selectedPosition) {
            // Keeps the list reference; refreshAdapterWithFilter passes a new list on each call.
            this.mData = list;
            this.mSelectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        /**
         * 每个Item项目的子控件
         */
        class CommonSelectViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;

            public CommonSelectViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv_select_floor_item);
                mImageView = (ImageView) itemView.findViewById(R.id.iv_selected_item);
            }

        }

    }

    private void setupKeyboardAwareList() {
        // Builds the listener at most once; a second call keeps the existing one.
        if (mContentView == null || mKeyboardLayoutListener != null) {
            return;
        }
        mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mContentView == null || mRecyclerView == null) {
                    return;
                }
                Rect visibleFrame = new Rect();
                mContentView.getWindowVisibleDisplayFrame(visibleFrame);
                // Height of the root view hidden below the visible frame. For example, a 2400 px
                // root with the visible frame ending at 1500 px gives 900 px.
                int bottomInset = Math.max(0, mContentView.getRootView().getHeight() - visibleFrame.bottom);
                int threshold = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        100,
                        getContext().getResources().getDisplayMetrics()
                );
                // Insets of 100dp or less count as no keyboard. At 3x density the threshold is 300
                // px, so 900 px is applied but 144 px becomes 0.
                int keyboardInset = bottomInset > threshold ? bottomInset : 0;
                updateRecyclerKeyboardInset(keyboardInset);
            }
        };
    }

    private void updateRecyclerKeyboardInset(int keyboardInset) {
        // Returning when the inset is unchanged keeps repeated layout callbacks from resetting
        // padding and heights again.
        if (mRecyclerView == null || mKeyboardInsetBottom == keyboardInset) {
            return;
        }
        mKeyboardInsetBottom = keyboardInset;
        mRecyclerView.setPadding(
                mRecyclerView.getPaddingLeft(),
                mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(),
                mBaseRecyclerPaddingBottom + mKeyboardInsetBottom
        );
        // The height cap is worked out again after the padding change.
        adjustPopupHeightForActionBar(getContext());
    }

    private void resetRecyclerKeyboardInset() {
        updateRecyclerKeyboardInset(0);
    }

    /**
     * A valid selectedPosition sets the selected name. Otherwise the earlier name is kept if the
     * new data still contains it, and cleared if not. For example, an earlier "B" with new data
     * ["A","B"] and position -1 stays selected at row 1.
     */
    public void setData(List<String> data, int selectedPosition) {
        mOriginData.clear();
        if (data != null) {
            mOriginData.addAll(data);
        }

        if (selectedPosition >= 0 && selectedPosition < mOriginData.size()) {
            mSelectedItemName = mOriginData.get(selectedPosition);
        } else if (!mOriginData.contains(mSelectedItemName)) {
            mSelectedItemName = "";
        }
        // The current search text still applies, so new data is shown already filtered.
        refreshAdapterWithFilter();
    }
}
