/*
 * Shows a bottom popup where the user types a name, fetches the matching users for one client from
 * the server, and lists them so one can be picked. Each change to the query text posts a
 * GET_AUTH_USER_LIST message to MyHandler, which sends the POST with the current key. The reply
 * comes back as a SUCCESS or FAIL message that fills or empties the list shared with
 * CommonSelectAdapter. A global layout listener, attached in showPopupWindow and removed in
 * dismiss, pads the list by the keyboard height and sizes the panel to fit below the action bar.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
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

import com.by.smart.appkit.Interface.ByOnEditClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ProjectAuthListBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * 通用下拉搜索列表选择---项目
 */
public class SearchCommonSelectOnePopup extends BasePopupWindow {

  private final static String TAG = "CommonUpSelectOnePopup";
  /**
   * Gap in dp kept between the action bar and the top of the panel; at density 3 it is 24 px.
   */
  private static final int TOP_SAFE_MARGIN_DP = 8;
  /**
   * The adapter shares this list, because setData stores this same list object. Clearing or
   * filling it changes what the adapter reports, so refreshAdapter must follow each change.
   */
  private List<ProjectAuthListBean.DataBean.UserListBean> mItemList;
  private CommonSelectAdapter mAdapter;
  /**
   * Handler() binds to the looper of the thread running the constructor, so every list and view
   * update made from its messages runs on that thread.
   */
  private MyHandler baseHandler = new MyHandler(this);

  /* 所有 Handler 消息的枚举 */
  private enum handler_key {
    /**
     * Each constant's ordinal is sent as Message.what and turned back into the constant in
     * onHandleMessage.
     */
    GET_AUTH_USER_LIST,
    GET_AUTH_USER_LIST_SUCCESS,
    GET_AUTH_USER_LIST_FAIL,
    MAX
  }

  /**
   * Sent as client_id in every request; it is 0 until the constructor sets it.
   */
  private int mClientId = 0;
  /**
   * Receives the picked user's real name and id; while it is null, item clicks do nothing.
   */
  private ByOnEditClickListener mChooseListener;
  private ImageView mIvClose;
  private SearchView mSearchView;
  /**
   * Panel whose height adjustPopupHeightForActionBar sets; the content view is used instead when
   * this is null.
   */
  private View mPopupPanel;
  private View mContentView;
  private TextView mTvEmptyTip;
  private RecyclerView mRecyclerView;
  /**
   * Built once in setupKeyboardAwareList, attached while the popup is shown and detached on
   * dismiss.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;
  /**
   * Bottom padding from the layout, read once so the keyboard inset is added to the original value
   * instead of stacking on a padding that is already enlarged.
   */
  private int mBaseRecyclerPaddingBottom;
  /**
   * Last inset applied, 0 when no keyboard is up; it lets repeated layout callbacks with the same
   * value be skipped.
   */
  private int mKeyboardInsetBottom;

  //记录输入框搜索关键词
  private String mSearchFilterKey = "";
  /**
   * Starts false, so messages queued by the constructor are handled even before the popup is first
   * shown.
   */
  private boolean mIsStop = false;

  /**
   * Builds and wires the view tree at once; a non-empty searchKey schedules a search 500 ms later,
   * even if the popup is not shown yet.
   */
  public SearchCommonSelectOnePopup(Context context, String searchKey, int clientId) {
    super(context);
    View popContentView = createPopupById(R.layout.common_up_select_popup);
    setContentView(popContentView);
    initData(context, searchKey, clientId);
  }

  /**
   * mContentView is set here before setupKeyboardAwareList runs, because that method only builds
   * its listener when the content view exists.
   */
  private void initData(Context context, String searchKey, int clientId) {
    TextView titleTV = findViewById(R.id.tv_select_title);
    titleTV.setText("分配项目");
    mContentView = getContentView();
    mClientId = clientId;

    mSearchFilterKey = searchKey;
    mItemList = new ArrayList<>();
    mIvClose = findViewById(R.id.iv_close_popup);
    mSearchView = findViewById(R.id.sv_search);

    mPopupPanel = findViewById(R.id.ll_popup_panel);

    mTvEmptyTip = findViewById(R.id.tv_empty_tip);
    mRecyclerView = findViewById(R.id.rv_current_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    mAdapter = new CommonSelectAdapter(context);
    mRecyclerView.setAdapter(mAdapter);
    // With clipping off, rows scroll into the bottom padding instead of being cut at it. The
    // keyboard inset added below then gives the list extra room at its end rather than hiding
    // rows.
    mRecyclerView.setClipToPadding(false);
    mBaseRecyclerPaddingBottom = mRecyclerView.getPaddingBottom();

    setOutSideTouchable(false);
    // With outside dismiss off, a tap outside the panel does not close it.
    setOutSideDismiss(false);

    setFitSize(true);
    setPopupGravity(Gravity.BOTTOM);
    // Only builds the keyboard listener; showPopupWindow attaches it.
    setupKeyboardAwareList();

    //收起键盘
    mSearchView.clearFocus();

    // The SearchView's clear button, found by its appcompat id.
    View searchBtn = mSearchView.findViewById(R.id.search_close_btn);

    // Clearing empties the key and the list directly and sends no request; the empty tip keeps
    // whatever visibility it had.
    searchBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ByLog.d(TAG, "searchView closeBtn onClick");
        mSearchView.setQuery("", false);
        mSearchFilterKey = "";
        mItemList.clear();
        refreshAdapter();
      }
    });

    View sourceView = mSearchView.findViewById(R.id.search_src_text);
    sourceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    mSearchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });

    initEvent();
    // A preset key fills the box and schedules one request after 500 ms. The handler reads
    // mSearchFilterKey when the message runs, so any typing before then decides the key sent.
    if (!TextUtils.isEmpty(mSearchFilterKey)) {
      mSearchView.setQuery(mSearchFilterKey, false);
      baseHandler.sendEmptyMessageDelayed(handler_key.GET_AUTH_USER_LIST.ordinal(), 500);
    }
  }

  private void initEvent() {
    mIvClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // onDismiss runs first, then dismiss drops the queued messages and the keyboard listener.
        onDismiss();
        dismiss();
      }
    });
    mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
      @Override
      public void onItemClick(View v, int pos) {

        if (mChooseListener != null) {
          // getItem returns null for a position outside the current list, for example a row tapped
          // after the list was cleared, and the tap is then ignored.
          ProjectAuthListBean.DataBean.UserListBean item = mAdapter.getItem(pos);
          if (item == null) {
            return;
          }

          mChooseListener.onItemClick(item.getReal_name(), item.getId());
        }
      }

    });

    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; only text changes
        // start requests here.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Trimmed, so a query of only spaces counts as empty and clears the list without a
        // request.
        String key = newText == null ? "" : newText.trim();
        ByLog.e(TAG, "mSearchView onQueryTextChange newText:" + key);
        mSearchFilterKey = key;
        if (TextUtils.isEmpty(mSearchFilterKey)) {
          mItemList.clear();
          refreshAdapter();
        } else {
          // Every text change sends its own request. A reply for a key that is no longer the
          // current one is dropped.
          baseHandler.sendEmptyMessage(handler_key.GET_AUTH_USER_LIST.ordinal());
        }
        return true;
      }
    });
  }

  /**
   * The listener receives the picked user's name and id, not a list position.
   */
  public void setOnItemClickListener(ByOnEditClickListener clickListener) {
    mChooseListener = clickListener;
  }

  public void removeOnItemClickListener() {
    mChooseListener = null;
  }

  /**
   * Passes the same shared list again and calls notifyDataSetChanged, so every row is rebound.
   */
  private void refreshAdapter() {
    ByLog.d(TAG, "refreshAdapter");
    mAdapter.setData(mItemList);
  }

  /**
   * The listener treats the part of the root view below the visible frame as keyboard. Example:
   * root 2400 px, visible bottom 1500 gives 900 px, which passes the 100 dp threshold (300 px at
   * density 3), so the inset is 900. A 126 px navigation bar stays under the threshold and gives
   * 0.
   */
  private void setupKeyboardAwareList() {
    if (mContentView != null && mKeyboardLayoutListener == null) {
      mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (mContentView == null || mRecyclerView == null) {
            return;
          }

          Rect visibleFrame = new Rect();
          mContentView.getWindowVisibleDisplayFrame(visibleFrame);

          int rootHeight = mContentView.getRootView().getHeight();
          // Clamped at 0 for a visible frame that reaches past the root height.
          int keyboardBottom = Math.max(0, rootHeight - visibleFrame.bottom);
          int threshold = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                  getContext().getResources().getDisplayMetrics());
          int insetBottom = keyboardBottom > threshold ? keyboardBottom : 0;
          updateRecyclerKeyboardInset(insetBottom);
        }
      };
    }
  }

  /**
   * The isAlive check matters because adding a listener to a ViewTreeObserver that is no longer
   * alive throws.
   */
  private void attachKeyboardAwareList() {
    if (mContentView == null || mKeyboardLayoutListener == null) {
      return;
    }

    ViewTreeObserver observer = mContentView.getViewTreeObserver();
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
   * Returns early when the inset has not changed, so the layout pass caused by setPadding and the
   * resize does not start another update. Example: base padding 16 and inset 900 give bottom
   * padding 916; when the keyboard hides, the inset goes to 0 and the padding back to 16.
   */
  private void updateRecyclerKeyboardInset(int insetBottom) {
    if (mRecyclerView == null || mKeyboardInsetBottom == insetBottom) {
      return;
    }

    mKeyboardInsetBottom = insetBottom;
    mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
            mRecyclerView.getPaddingTop(),
            mRecyclerView.getPaddingRight(),
            mBaseRecyclerPaddingBottom + mKeyboardInsetBottom);
    // The panel height is applied again after each inset change.
    adjustPopupHeightForActionBar(getContext());
  }

  /**
   * Runs in dismiss while the listener is still attached, so the next show starts from the base
   * padding.
   */
  private void resetRecyclerKeyboardInset() {
    updateRecyclerKeyboardInset(0);
  }

  /**
   * The height is computed now but set in a posted Runnable, so it runs after the current layout
   * pass and can read the heights that pass produced. Example at density 3: screen 2400, status
   * bar 72, action bar 168, margin 24 give 2136 px. A zero or negative result leaves the sizes
   * unchanged.
   */
  private void adjustPopupHeightForActionBar(final Context context) {
    // Uses the inner panel first, then the stored content view, then the popup's current content
    // view.
    View targetView = mPopupPanel != null ? mPopupPanel : mContentView;
    if (targetView == null) {
      targetView = getContentView();
    }
    if (targetView == null) {
      return;
    }

    final View finalTargetView = targetView;
    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    int statusBarHeight = getStatusBarHeight(context);
    int actionBarHeight = getActionBarHeight(context);
    int safetyMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            TOP_SAFE_MARGIN_DP,
            context.getResources().getDisplayMetrics());
    final int targetHeight = screenHeight - statusBarHeight - actionBarHeight - safetyMargin;
    if (targetHeight <= 0) {
      return;
    }

    finalTargetView.post(new Runnable() {
      @Override
      public void run() {
        ViewGroup.LayoutParams lp = finalTargetView.getLayoutParams();
        if (lp == null) {
          // A view with no layout params gets MATCH_PARENT width and the target height.
          lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
        } else {
          lp.height = targetHeight;
        }
        finalTargetView.setLayoutParams(lp);

        if (mRecyclerView != null) {
          // contentExtra is the panel's height minus the list's height from the last layout,
          // meaning the title and search area. Example: panel 2128, list 1800 → 328, so the list
          // stays 2128 − 328 = 1800 px; the keyboard inset is covered by its bottom padding.
          int contentExtra = Math.max(0, finalTargetView.getHeight() - mRecyclerView.getHeight());
          int baseListHeight = Math.max(0, targetHeight - contentExtra);
          ViewGroup.LayoutParams listLp = mRecyclerView.getLayoutParams();
          // The list's params are written only when the height differs, and not at all when the
          // list has no params.
          if (listLp != null && listLp.height != baseListHeight) {
            listLp.height = baseListHeight;
            mRecyclerView.setLayoutParams(listLp);
          }
        }
      }
    });
  }

  /**
   * Uses the theme's actionBarSize, or 56 dp when the theme does not resolve it.
   */
  private int getActionBarHeight(Context context) {
    TypedValue tv = new TypedValue();
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
    }
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
            context.getResources().getDisplayMetrics());
  }

  /**
   * Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
   * found, so the target height then leaves out the status bar.
   */
  private int getStatusBarHeight(Context context) {
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return context.getResources().getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  /**
   * 获取用户列表
   */
  private void getUserAuthList(String name) {
    ByLog.d(TAG, "getUserAuthList");
    // The body is the JSON of client_id and real_name. name is captured so each reply can be
    // checked against the key that is current when the reply arrives.
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("client_id", mClientId);
    params.put("real_name", name);

    CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/authuser/list",
            new Gson().toJson(params)),
            new DisposeDataHandle(new DisposeDataListener() {
              @Override
              public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getUserAuthList onSuccess");
                // Only when the keys are equal does the reply match the text now in the box and
                // get handed to the handler.
                if (!name.equals(mSearchFilterKey)) {
                  return;
                }
                // The response object travels in Message.obj and is cast back in
                // getUserAuthListSuccess.
                Message login_message = new Message();
                login_message.obj = responseObj;
                login_message.what = handler_key.GET_AUTH_USER_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(login_message);
              }

              @Override
              public void onFailure(Object responseObj) {
                ByLog.w(TAG, "getUserAuthList onFailure");
                if (!name.equals(mSearchFilterKey)) {
                  return;
                }
                Message login_message = new Message();
                login_message.obj = responseObj;
                login_message.what = handler_key.GET_AUTH_USER_LIST_FAIL.ordinal();
                baseHandler.sendMessage(login_message);
              }
            }, ProjectAuthListBean.class));
  }

  /**
   * 获取用户列表成功
   */
  private void getUserAuthListSuccess(Object msg) {
    // No data, a null user_list or an empty user_list shows the empty tip and clears the list.
    // Otherwise the tip is hidden and the list is replaced by the reply. An obj that is not a
    // ProjectAuthListBean lands in the catch and leaves the list and tip as they were.
    try {
      ProjectAuthListBean bean = (ProjectAuthListBean) msg;
      if (bean == null || bean.getData() == null || bean.getData().getUser_list() == null
              || bean.getData().getUser_list().size() <= 0) {
        mTvEmptyTip.setVisibility(View.VISIBLE);
        mItemList.clear();
        refreshAdapter();
        return;
      }

      mTvEmptyTip.setVisibility(View.GONE);
      mItemList.clear();
      mItemList.addAll(bean.getData().getUser_list());
      refreshAdapter();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The failure object is not read, so a failed request looks the same as an empty result.
   */
  private void getUserAuthListFail(Object msg) {
    mTvEmptyTip.setVisibility(View.VISIBLE);
    mItemList.clear();
    refreshAdapter();
  }

  /*
   * Handler消息处理
   */
  private static class MyHandler extends Handler {
    /**
     * A weak reference, so pending messages do not keep a discarded popup reachable; once it is
     * collected, its messages are ignored.
     */
    private WeakReference<SearchCommonSelectOnePopup> mActivity;

    public MyHandler(SearchCommonSelectOnePopup activity) {
      mActivity = new WeakReference<SearchCommonSelectOnePopup>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      SearchCommonSelectOnePopup activity = mActivity.get();
      if (activity == null) {
        return;
      }
      activity.onHandleMessage(msg);
    }
  }

  public void onHandleMessage(Message msg) {
    // msg.what must be an ordinal of handler_key; any other value throws here, before the mIsStop
    // check.
    handler_key key = handler_key.values()[msg.what];
    // Set in dismiss and cleared on show. Network callbacks that post after dismiss has cleared the
    // queue still arrive, and this check drops them while the popup is dismissed.
    if (mIsStop) {
      return;
    }

    switch (key) {
      case GET_AUTH_USER_LIST:
        // Uses the key current when the message is handled, not the key when it was queued.
        getUserAuthList(mSearchFilterKey);
        break;
      case GET_AUTH_USER_LIST_SUCCESS:
        getUserAuthListSuccess(msg.obj);
        break;
      case GET_AUTH_USER_LIST_FAIL:
        getUserAuthListFail(msg.obj);
      default:
        break;
    }
  }

  @Override
  protected Animation onCreateShowAnimation() {
    return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow();
  }

  @Override
  protected Animation onCreateDismissAnimation() {
    return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
  }

  @Override
  public void showPopupWindow() {
    // Cleared first, so messages sent from here on are handled again.
    mIsStop = false;
    super.showPopupWindow();
    // The listener is attached once the window is shown, and the height is set straight away;
    // later inset changes set it again.
    attachKeyboardAwareList();
    adjustPopupHeightForActionBar(getContext());
  }

  /**
   * 清除
   */
  @Override
  public void dismiss() {
    // Drops queued requests and replies, including the delayed initial search.
    baseHandler.removeCallbacksAndMessages(null);
    resetRecyclerKeyboardInset();
    detachKeyboardAwareList();
    mIsStop = true;
    super.dismiss();
  }

  /**
   * Non-static inner class, so it can use the outer TAG; it keeps the list passed to setData, not
   * a copy.
   */
  public class CommonSelectAdapter extends RecyclerView.Adapter {
    private List<ProjectAuthListBean.DataBean.UserListBean> mData;
    private ByOnItemClickListener mOnItemClickListener;
    private LayoutInflater inflater;
    private Context mContext;

    public CommonSelectAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      mContext = context;
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
      this.mOnItemClickListener = listener;
    }

    public void setData(List<ProjectAuthListBean.DataBean.UserListBean> list) {
      ByLog.d(TAG, "setData");
      this.mData = list;
      notifyDataSetChanged();
    }

    public ProjectAuthListBean.DataBean.UserListBean getItem(int pos) {
      if (mData != null && pos >= 0 && pos < mData.size()) {
        return mData.get(pos);
      }

      return null;
    }

    @Override
    public int getItemCount() {
      return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      // A bind past the end of the data only logs.
      if (mData != null && mData.size() > position) {
        final CommonSelectViewHolder viewHolder = (CommonSelectViewHolder) holder;
        String reckonShowStr = mData.get(position).getReal_name();
        ByLog.d(TAG, "onBindViewHolder position:" + position + ", shownInfo:" + reckonShowStr);
        viewHolder.mTextView.setText(reckonShowStr);
        // Every row is drawn gray with its selection icon hidden; this adapter keeps no selected
        // state.
        viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        viewHolder.mImageView.setVisibility(View.GONE);

        // A click listener is set only if one was registered before binding. The position is fixed
        // at bind time, and notifyDataSetChanged rebinds all rows after each list change.
        if (mOnItemClickListener != null) {
          holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (mOnItemClickListener != null) {
                ByLog.d("CommonSelectAdapter", "onClick  position:" + position);
                mOnItemClickListener.onItemClick(viewHolder.itemView, position);
              }
            }
          });
        }
      } else {
        ByLog.d(TAG, "onBindViewHolder data null");
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Row layout with a text view and an icon view, which CommonSelectViewHolder looks up.
      View view = inflater.inflate(R.layout.select_house_type_item, parent, false);
      CommonSelectViewHolder holder = new CommonSelectViewHolder(view);
      return holder;
    }

    /*
     * removeOnItemClickListener
     */
    public void removeOnItemClickListener() {
      // Rows already bound keep their click listeners, but these check this field and then do
      // nothing.
      mOnItemClickListener = null;
    }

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
}
