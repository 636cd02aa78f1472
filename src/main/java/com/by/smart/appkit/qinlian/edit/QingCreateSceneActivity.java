/*
 * Lets the user build or edit a local scene made of trigger conditions (LaunchBean) and actions
 * (ActionListBean), loading an existing scene when a nonzero ql_scene_id extra arrives and posting
 * both lists back to the service on save. Each network request is started by a handler_key message
 * on baseHandler. Its callbacks post the matching _SUCCESS or _FAIL key, and that key's handler
 * updates the views. Conditions and actions are picked in other activities started for result with
 * codes 20086 and 20087, and onActivityResult merges what they return into mLaunchList,
 * mAddedLaunchList and mActionList. Those lists are handed to the list adapters and decide which
 * empty placeholders show and whether the save button is enabled.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.bean.GetQingSceneInfoByIdBean;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.bean.QlBackLightWakeupBean;
import com.by.smart.appkit.bean.XiaomiSceneTempListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.qinlian.QingActionMesh2EditMultiTypeAdapter;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.NoEndLineDecoration;
import com.by.smart.appkit.widget.SelectXiaomiScenePopup;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class QingCreateSceneActivity extends BYConfigModuleBaseActivity {
    private final static String TAG = "QingCreateSceneActivity";

    @BindView(R.id.rl_empty_condition)
    RelativeLayout mRlEmptyCondition;
    @BindView(R.id.tv_create_scene_condition)
    TextView mTvCreateCondition;
    @BindView(R.id.tv_tip_add_condition)
    TextView mTvTipCondition;
    @BindView(R.id.rv_condition_scene_list)
    SwipeRecyclerView mRvCondition;
    @BindView(R.id.rl_empty_action)
    RelativeLayout mRlEmptyAction;
    @BindView(R.id.tv_create_scene_action)
    TextView mTvCreateAction;
    @BindView(R.id.tv_tip_add_action)
    TextView mTvTipAction;
    @BindView(R.id.rv_action_scene_list)
    SwipeRecyclerView mRvAction;
    @BindView(R.id.btn_save_scene)
    Button mBtnSave;
    @BindView(R.id.rl_tip_delete)
    RelativeLayout mRlTipDelete;
    @BindView(R.id.iv_tip_dismiss)
    ImageView mIvTipDismiss;
    @BindView(R.id.tv_quick_create)
    TextView mTvQuickCreate;

    /**
     * Chooses between the two action modes: true uses mTimeActionAdapter with delay items and a
     * footer, false uses mActionAdapter. initData resets it to false, and every mesh2 branch in
     * this class reads it after that.
     */
    private boolean mIsMesh2 = false;
    private int mHouseTypeId, mQlSceneId;
    /**
     * mLaunchList holds every condition shown in the condition list. mAddedLaunchList holds only
     * conditions with a switch number above 0 that were picked since the action list last
     * returned, and is passed to it as new_launchs.
     */
    private List<LaunchBean> mLaunchList, mAddedLaunchList;
    private List<ActionListBean> mActionList;
    private QingEditOneSceneConditionAdapter mConditionAdapter;
    private QingEditOneSceneActionAdapter mActionAdapter;
    private QingActionMesh2EditMultiTypeAdapter mTimeActionAdapter;
    /**
     * Delay totals measured from the action adapter up to a chosen position just before the action
     * list activity opens; they are sent as extras only in mesh2 mode.
     */
    private int mCurrentTotalDelayTime, mCurrentShowDelayTime;
    /**
     * Set once the user leaves through onBackPrevious; onHandleMessage then drops every message,
     * so late network results do not touch a closing screen.
     */
    private boolean mIsStop = false;
    /**
     * Kept from onCreateOptionsMenu so the delete entry can be shown after a scene loads; it stays
     * null until the menu is created.
     */
    private MenuItem mDeleteMenuItem;
    private MenuItem mCopyXiaomiMenuItem;

    /**
     * Each request has a trio of keys: start, success, failure. Messages carry the ordinal as
     * msg.what and onHandleMessage maps it back with values(), so a what outside 0 to MAX would
     * throw there. MAX has no case in the switch.
     */
    private enum handler_key {
        GET_SCENE_INFO_BY_ID,
        GET_SCENE_INFO_BY_ID_SUCCESS,
        GET_SCENE_INFO_BY_ID_FAIL,

        DELETE_ONE_SCENE,
        DELETE_ONE_SCENE_SUCCESS,
        DELETE_ONE_SCENE_FAIL,

        SAVE_ONE_SCENE,
        SAVE_ONE_SCENE_SUCCESS,
        SAVE_ONE_SCENE_FAIL,

        CREATE_BACK_LIGHT_ON_SCENE,
        CREATE_BACK_LIGHT_ON_SCENE_SUCCESS,
        CREATE_BACK_LIGHT_ON_SCENE_FAIL,

        GET_XIAO_MI_SCENE_LIST,
        GET_XIAO_MI_SCENE_LIST_SUCCESS,
        GET_XIAO_MI_SCENE_LIST_FAIL,

        GET_TOB_SCENE_INFO,
        GET_TOB_SCENE_INFO_SUCCESS,
        GET_TOB_SCENE_INFO_FAIL,

        MAX
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; network
     * callbacks post here to get their results handled on that thread.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued or delayed messages do not keep a
     * finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QingCreateSceneActivity> mActivity;

        public MyHandler(QingCreateSceneActivity activity) {
            mActivity = new WeakReference<QingCreateSceneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Once the activity has been collected the message is dropped silently.
            QingCreateSceneActivity qingCreateSceneActivity = mActivity.get();
            if (qingCreateSceneActivity == null) {
                return;
            }

            qingCreateSceneActivity.onHandleMessage(msg);
        }
    }

    /**
     * Must run after ButterKnife.bind, since it configures bound views, and before initView and
     * initEvent, which use the adapters it creates. Any exception here is caught and only printed,
     * leaving later setup to face null adapters.
     */
    private void initData() {
        try {
            // Both ids default to 0 when the extra is missing; a scene id of 0 is what onCreate
            // treats as creating a new scene rather than editing one.
            mHouseTypeId = getIntent().getIntExtra("housetype_id", 0);
            mQlSceneId = getIntent().getIntExtra("ql_scene_id", 0);
            mIsMesh2 = false;

            //note:从当前界面新建条件和动作
            mLaunchList = new ArrayList<>();
            // All three lists start empty and are mutable, because conditions and actions are
            // added from this screen through onActivityResult.
            mAddedLaunchList = new ArrayList<>();
            mActionList = new ArrayList<>();

            //init condition
            SwipeMenuCreator conditionSwipeMenuCreator = new SwipeMenuCreator() {
                // Adds one full-height red delete button, 160 px wide, to the right side of every
                // condition row; the left menu stays empty.
                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                    //add delete button
                    SwipeMenuItem deleteItem = new SwipeMenuItem(QingCreateSceneActivity.this)
                            .setBackgroundColor(Color.parseColor("#F24018"))
                            .setText("删除")
                            .setWidth(160)
                            .setTextColor(Color.WHITE)
                            .setTextSize(16)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(deleteItem);
                }
            };

            // Swipe delete for a condition: drops the row and, when it was one of the newly picked
            // conditions, also forgets it in mAddedLaunchList.
            mRvCondition.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                    // Closes the swiped menu first so the row is not left open while the list
                    // changes beneath it.
                    menuBridge.closeMenu();
                    int direction = menuBridge.getDirection();
                    int menuPosition = menuBridge.getPosition();
                    ByLog.d(TAG, "initData launch swipe direction:" + direction + ", menuPosition:" + menuPosition + ",adapterPosition:" + adapterPosition);
                    ByLog.e(TAG, "initData launch remove condition in mLaunchList.size():" + mLaunchList.size());
                    //condition
                    try {
                        // adapterPosition indexes mLaunchList directly, so the adapter rows must
                        // be in the same order as the list; an out-of-range position throws and is
                        // swallowed by the catch below.
                        LaunchBean launchBean = mLaunchList.get(adapterPosition);
                        if (launchBean != null) {
                            // The pending entry is found by matching both house-type device id and
                            // by_sc_id; the first match is removed, and none is removed when
                            // nothing matches.
                            if (mAddedLaunchList.size() > 0) {
                                int alreadyPosition = -1;
                                for (int i = 0; i < mAddedLaunchList.size(); i++) {
                                    if ((launchBean.getHousetype_device_id() == mAddedLaunchList.get(i).getHousetype_device_id()) &&
                                            (launchBean.getBy_sc_id() == mAddedLaunchList.get(i).getBy_sc_id())) {
                                        alreadyPosition = i;
                                        break;
                                    }
                                }
                                if (alreadyPosition >= 0) {
                                    mAddedLaunchList.remove(alreadyPosition);
                                }
                            }
                            // The code itself does not remove the bean from mLaunchList here, so
                            // the size check that follows only reaches 0 if the adapter holds the
                            // same list object it was given through setData.
                            mConditionAdapter.deleteOneItem(adapterPosition);
                            ByLog.e(TAG, "initData remove condition out mLaunchList.size():" + mLaunchList.size());
                            // With the last condition gone the placeholder replaces the list and
                            // the tip is hidden, the same layout as a scene with no conditions.
                            if (mLaunchList.size() == 0) {
                                mRlEmptyCondition.setVisibility(View.VISIBLE);
                                mTvTipCondition.setVisibility(View.INVISIBLE);
                                mRvCondition.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mRvCondition.setSwipeItemMenuEnabled(true);
            mRvCondition.setSwipeMenuCreator(conditionSwipeMenuCreator);
            mRvCondition.setHasFixedSize(true);
            mRvCondition.setLayoutManager(new WrapContentLinearLayoutManager(this));
            mRvCondition.addItemDecoration(new NoEndLineDecoration(this, DividerItemDecoration.VERTICAL, false));

            mConditionAdapter = new QingEditOneSceneConditionAdapter(this);
            mRvCondition.setAdapter(mConditionAdapter);

            //action
            SwipeMenuCreator actionSwipeMenuCreator = new SwipeMenuCreator() {
                // Same full-height red delete button as the condition list, added to the right
                // side of every action row.
                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                    //add delete button
                    SwipeMenuItem deleteItem = new SwipeMenuItem(QingCreateSceneActivity.this)
                            .setBackgroundColor(Color.parseColor("#F24018"))
                            .setText("删除")
                            .setWidth(160)
                            .setTextColor(Color.WHITE)
                            .setTextSize(16)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(deleteItem);
                }
            };

            // Swipe delete for an action row; afterwards the empty state and the save button are
            // updated when no actions remain.
            mRvAction.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                    menuBridge.closeMenu();
                    int direction = menuBridge.getDirection();
                    int menuPosition = menuBridge.getPosition();
                    ByLog.d(TAG, "initData action swipe direction:" + direction + ", menuPosition:" + menuPosition + ",adapterPosition:" + adapterPosition);
                    ByLog.e(TAG, "initData action remove in mActionList.size():" + mActionList.size());
                    try {
                        // In mesh2 the adapter removes the row and returns the list that replaces
                        // mActionList, so the field follows the adapter's copy.
                        if (mIsMesh2) {
                            mActionList = mTimeActionAdapter.deleteOneItem(adapterPosition);
                        } else {
                            // A non-mesh row stands for one device, so every action with that
                            // device id is removed, not just one. Example: actions for devices [5,
                            // 5, 7] and the swiped row is device 5, leaving [7]. The iterator path
                            // does the same on versions below API 24, where removeIf is not
                            // available.
                            int houseTypeDeviceId = mActionAdapter.getHouseTypeDeviceId(adapterPosition);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                mActionList.removeIf(timeActionListBean -> timeActionListBean.getHousetype_device_id() == houseTypeDeviceId);
                            }else{
                                Iterator<ActionListBean> iterator = mActionList.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().getHousetype_device_id() == houseTypeDeviceId) {
                                        iterator.remove();
                                    }
                                }
                            }
                            mActionAdapter.deleteOneItem(adapterPosition);
                        }

                        // In mesh2 the placeholder appears only when the adapter has no rows left
                        // either, and the list view stays visible because initView attached the
                        // delay footer to it. The save button is disabled in both modes once no
                        // actions are left.
                        if (mActionList.size() == 0) {
                            if (mIsMesh2) {
                                if (mTimeActionAdapter.getItemCount() == 0) {
                                    mRlEmptyAction.setVisibility(View.VISIBLE);
                                    mTvTipAction.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                mRlEmptyAction.setVisibility(View.VISIBLE);
                                mTvTipAction.setVisibility(View.INVISIBLE);
                                mRvAction.setVisibility(View.GONE);
                            }
                            updateSaveButtonUI(false);
                        }
                        ByLog.e(TAG, "initData action remove condition out mActionList.size():" + mActionList.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mRvAction.setSwipeItemMenuEnabled(true);
            mRvAction.setSwipeMenuCreator(actionSwipeMenuCreator);
            mRvAction.setHasFixedSize(true);
            mRvAction.setLayoutManager(new WrapContentLinearLayoutManager(this));
            mRvAction.setNestedScrollingEnabled(false);
            // Picks the adapter for the action list. The mesh2 adapter gets a custom divider with
            // a transparent drawable, so only the spacing from getItemOffsets shows; the other
            // mode gets the end-free line divider and a background.
            if (mIsMesh2) {
                mTimeActionAdapter = new QingActionMesh2EditMultiTypeAdapter();
                DividerItemDecoration divider = new QlActionDividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                divider.setDrawable(new ColorDrawable(Color.TRANSPARENT));
                mRvAction.addItemDecoration(divider);
                mRvAction.setAdapter(mTimeActionAdapter);
            } else {
                mRvAction.addItemDecoration(new NoEndLineDecoration(this, DividerItemDecoration.VERTICAL, false));
                mRvAction.setBackgroundResource(R.drawable.btn_remote_by);
                mActionAdapter = new QingEditOneSceneActionAdapter(this);
                mRvAction.setAdapter(mActionAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divider whose drawable is set transparent by its caller, so its only visible effect is
     * spacing: rows of view type 1 get 12 dp above and below, every other row gets none.
     */
    public static class QlActionDividerItemDecoration extends DividerItemDecoration {

        public QlActionDividerItemDecoration(Context context, int orientation) {
            super(context, orientation);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The view type is read before the NO_POSITION check, so the adapter's getItemViewType
            // receives whatever position RecyclerView reports.
            int position = parent.getChildAdapterPosition(view);
            int type = parent.getAdapter().getItemViewType(position);
            if (position == RecyclerView.NO_POSITION) {
                /* 无效位置 */
                return;
            }
            //根据type判断是否需要设置item的上下margin
            if (type == 1) {
                // The initEvent item listener treats action type 1 as a delay item, which is the
                // row that gets spaced apart here.
                outRect.set(0, DensityUtil.dip2px(parent.getContext(), 12), 0, DensityUtil.dip2px(parent.getContext(), 12));
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Only in mesh2 mode: attaches a footer row to the action list that opens the delay input
     * popup in add mode.
     */
    private void initView() {
        if (mIsMesh2) {
            try {
                mRvAction.setVisibility(View.VISIBLE);
                View delayView = View.inflate(this, R.layout.qing_footer_delay_time_item, null);
                //add footView
                mRvAction.addFooterView(delayView);
                delayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ByLog.d(TAG, "initView delayView onClick");
                        // showInputPopup uses position only when modifying, so in add mode this
                        // last-item index does not change the result; the new delay is appended by
                        // the adapter.
                        int position = mTimeActionAdapter.getItemCount() - 1;
                        showInputPopup("", true, position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires clicks on placeholders, tips, list rows and buttons; it needs the adapters from
     * initData, and in mesh2 mode calls mTimeActionAdapter, so the adapter must match mIsMesh2.
     */
    private void initEvent() {
        // Both the empty placeholder and the tip text above a filled list open the same condition
        // picker.
        mRlEmptyCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mTvCreateCondition onClick");
                intentToAddConditionActivity();
            }
        });

        mTvTipCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mTvTipCondition onClick");
                intentToAddConditionActivity();
            }
        });

        mConditionAdapter.setItemListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects stale or out-of-range positions before indexing mLaunchList.
                if (position < 0 || mLaunchList.size() <= position) {
                    return;
                }

                LaunchBean launchBean = mLaunchList.get(position);
                intentToChoosePropActivity(launchBean.getSwitch_num(), launchBean.getName(), launchBean.getHousetype_device_id());
            }
        });

        // Before the action picker opens in mesh2 mode, the delay totals are measured at
        // itemCount, the end of the list, so a new action is placed after every existing delay; an
        // empty list starts from 0.
        mRlEmptyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mTvCreateAction onClick");
                if (mIsMesh2) {
                    int itemCount = mTimeActionAdapter.getItemCount();
                    if (itemCount == 0) {
                        mCurrentTotalDelayTime = 0;
                        mCurrentShowDelayTime = 0;
                    } else {
                        mCurrentTotalDelayTime = mTimeActionAdapter.getCurrentTotalDelayTime(itemCount);
                        mCurrentShowDelayTime = mTimeActionAdapter.getCurrentShowDelayTime(itemCount);
                        ByLog.d(TAG, "mCurrentShowDelayTime:" + mCurrentShowDelayTime);
                    }
                }
                intentToAddActionActivity();
            }
        });

        mTvTipAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mTvTipAction onClick");
                if (mIsMesh2) {
                    int itemCount = mTimeActionAdapter.getItemCount();
                    if (itemCount == 0) {
                        mCurrentTotalDelayTime = 0;
                        mCurrentShowDelayTime = 0;
                    } else {
                        mCurrentTotalDelayTime = mTimeActionAdapter.getCurrentTotalDelayTime(itemCount);
                        mCurrentShowDelayTime = mTimeActionAdapter.getCurrentShowDelayTime(itemCount);
                        ByLog.d(TAG, "mCurrentShowDelayTime:" + mCurrentShowDelayTime);
                    }
                }
                intentToAddActionActivity();
            }
        });

        // In mesh2 mode a row tap either edits a delay or opens the action picker positioned at
        // that row.
        if (mIsMesh2) {
            mTimeActionAdapter.setItemListener(new ByOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position < 0 || mTimeActionAdapter.getItemCount() <= position) {
                        return;
                    }

                    // getCurrentItem must return a non-null item here for any in-range position,
                    // or the call fails with a NullPointerException.
                    int itemType = mTimeActionAdapter.getCurrentItem(position).getActionType();
                    // 1 为延时项
                    if (itemType == 1) {
                        // The popup is prefilled with the delay as currently shown for that row
                        // and opens in modify mode for that position.
                        String delaySeconds = Integer.toString(mTimeActionAdapter.getCurrentShowDelayTime(position));
                        showInputPopup(delaySeconds, false, position);
                    } else {
                        // For an action row the delays are measured up to the tapped position, so
                        // the picker knows the delay in effect at that point.
                        mCurrentTotalDelayTime = mTimeActionAdapter.getCurrentTotalDelayTime(position);
                        mCurrentShowDelayTime = mTimeActionAdapter.getCurrentShowDelayTime(position);
                        ByLog.d(TAG, "onItemClick mCurrentShowDelayTime:" + mCurrentShowDelayTime);
                        intentToAddActionActivity();
                    }
                }
            });
        } else {
            // Outside mesh2 any row tap opens the action picker with the whole action list,
            // without using the position.
            mActionAdapter.setItemListener(new ByOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    intentToAddActionActivity();
                }
            });
        }

        // Saving goes through the handler rather than calling saveSceneInfo directly, so it is
        // skipped once mIsStop is set.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseHandler.sendEmptyMessage(handler_key.SAVE_ONE_SCENE.ordinal());
            }
        });

        mIvTipDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlTipDelete.setVisibility(View.GONE);
            }
        });

        // Asks for confirmation before creating the night-wake scene; only the create button posts
        // the request message.
        mTvQuickCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "onTvQuickCreate onClick");
                alertTwoButtonPopup(QingCreateSceneActivity.this,
                        "【起夜模式】",
                        "【起夜模式】支持在睡眠模式下(背光灯关)，任一开关自身背光唤醒时联动唤醒其他开关设备背光，默认5s熄灭。\n(设备默认为仅自身唤醒)",
                        "创建",
                        "取消",
                        new ByOnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ByLog.d(TAG, "onClick");
                                baseHandler.sendEmptyMessage(handler_key.CREATE_BACK_LIGHT_ON_SCENE.ordinal());
                            }
                        });
            }
        });
    }

    /**
     * Runs on the handler's looper for every key; each start key calls a request method and each
     * result key passes msg.obj to its success or failure handler.
     */
    private void onHandleMessage(Message msg) {
        // The ordinal sent as msg.what indexes back into the enum; this only holds because senders
        // and receiver use the same enum in the same process.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        // The key is logged before the stop check, so dropped messages still appear in the log.
        if (mIsStop) {
            return;
        }

        switch (key) {
            case GET_SCENE_INFO_BY_ID: {
                getSceneInfoById();
                break;
            }

            case GET_SCENE_INFO_BY_ID_SUCCESS: {
                getSceneInfoByIdSuccess(msg.obj);
                break;
            }

            case GET_SCENE_INFO_BY_ID_FAIL: {
                handleFailureEvent("获取场景详情失败", msg.obj);
                break;
            }

            case DELETE_ONE_SCENE: {
                deleteOneScene();
                break;
            }

            case DELETE_ONE_SCENE_SUCCESS: {
                MyToastUtils.showSuccessToast("删除成功");
                setResult(RESULT_OK);
                finish();
                break;
            }

            case DELETE_ONE_SCENE_FAIL: {
                handleFailureEvent("删除失败", msg.obj);
                break;
            }

            case SAVE_ONE_SCENE: {
                saveSceneInfo();
                break;
            }

            case SAVE_ONE_SCENE_SUCCESS: {
                saveSceneSuccess(msg.obj);
                break;
            }

            case SAVE_ONE_SCENE_FAIL: {
                handleFailureEvent("保存失败", msg.obj);
                break;
            }

            case CREATE_BACK_LIGHT_ON_SCENE: {
                createBackLightOnScene();
                break;
            }

            case CREATE_BACK_LIGHT_ON_SCENE_SUCCESS: {
                createBackLightOnSceneSuccess(msg.obj);
                break;
            }

            case CREATE_BACK_LIGHT_ON_SCENE_FAIL: {
                createBackLightOnSceneFail(msg.obj);
                break;
            }

            case GET_XIAO_MI_SCENE_LIST: {
                getXiaomiSceneTempList();
                break;
            }

            case GET_XIAO_MI_SCENE_LIST_SUCCESS: {
                getXiaomiSceneTempListSuccess(msg.obj);
                break;
            }

            case GET_XIAO_MI_SCENE_LIST_FAIL: {
                getXiaomiSceneTempListFail(msg.obj);
                break;
            }

            case GET_TOB_SCENE_INFO: {
                // msg.obj must be a boxed Integer, as showSceneTempPopup sends it; any other type
                // throws ClassCastException and null throws on unboxing.
                getTobSceneInfo((Integer) msg.obj);
                break;
            }

            case GET_TOB_SCENE_INFO_SUCCESS: {
                getTobSceneInfoSuccess(msg.obj);
                break;
            }

            case GET_TOB_SCENE_INFO_FAIL: {
                getTobSceneInfoFail(msg.obj);
                break;
            }
        }
    }

    /**
     * Loads the scene being edited, posting housetype_id and ql_scene_id as JSON; the body is
     * parsed as GetQingSceneInfoByIdBean and handed to the handler as the success or failure key.
     */
    private void getSceneInfoById() {
        ByLog.d(TAG, "getSceneInfoById");

        //准备json数据
        Map<String, Object> params = new HashMap<>();
        params.put("housetype_id", mHouseTypeId);
        params.put("ql_scene_id", mQlSceneId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);

        // The progress dialog is dismissed in both callbacks, so a request that never calls back
        // leaves it showing.
        ProgressUtil.showProgressDialog(this, "加载中");
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/sceneinfo", jsonStr);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object errReason) {
                        ByLog.w(TAG, "getSceneInfoById onFailure");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = errReason;
                        msg.what = handler_key.GET_SCENE_INFO_BY_ID_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getSceneInfoById onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_SCENE_INFO_BY_ID_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, GetQingSceneInfoByIdBean.class));
    }

    /**
     * Fills both sections from a loaded scene. The save button ends up enabled only when both the
     * condition list and the action list are non-empty.
     */
    private void getSceneInfoByIdSuccess(Object obj) {
        try {
            // Guarded because the delayed load can finish before onCreateOptionsMenu has stored
            // the menu item.
            if (mDeleteMenuItem != null) {
                mDeleteMenuItem.setVisible(true);
            }

            GetQingSceneInfoByIdBean bean = (GetQingSceneInfoByIdBean) obj;
            GetQingSceneInfoByIdBean.DataBean dataBean = bean.getData();
            // Set true by a non-empty condition list and forced false by an empty action list, so
            // conditions alone never enable saving.
            boolean canSave = false;
            //launch
            if ((dataBean.getLaunch() != null) && (dataBean.getLaunch().size() > 0)) {
                mRlEmptyCondition.setVisibility(View.GONE);
                mTvTipCondition.setVisibility(View.VISIBLE);
                mRvCondition.setVisibility(View.VISIBLE);
                // The field is replaced by the response's list, so later swipes, saves and intents
                // work on this new object rather than the one created in initData.
                mLaunchList = dataBean.getLaunch();
                mConditionAdapter.setData(mLaunchList);
                canSave = true;
            } else {
                mRlEmptyCondition.setVisibility(View.VISIBLE);
                mTvTipCondition.setVisibility(View.INVISIBLE);
                mRvCondition.setVisibility(View.GONE);
            }

            //action
            if ((dataBean.getAction_list() != null) && (dataBean.getAction_list().size() > 0)) {
                mRlEmptyAction.setVisibility(View.GONE);
                mTvTipAction.setVisibility(View.VISIBLE);
                mRvAction.setVisibility(View.VISIBLE);
                mActionList = dataBean.getAction_list();
                if (mIsMesh2) {
                    mTimeActionAdapter.setData(mActionList);
                } else {
                    mActionAdapter.setData(mActionList);
                }
            } else {
                // An empty action list shows the placeholder and hides the list view even in mesh2
                // mode, where initView had made it visible.
                mRlEmptyAction.setVisibility(View.VISIBLE);
                mTvTipAction.setVisibility(View.INVISIBLE);
                mRvAction.setVisibility(View.GONE);
                canSave = false;
            }

            updateSaveButtonUI(canSave);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the current scene by house type id and scene id; the success handler reports
     * RESULT_OK and closes the screen.
     */
    private void deleteOneScene() {
        ByLog.d(TAG, "deleteOneScene");

        //准备json数据
        Map<String, Object> params = new HashMap<>();
        params.put("housetype_id", mHouseTypeId);
        params.put("ql_scene_id", mQlSceneId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);

        ProgressUtil.showProgressDialog(this, "删除中");
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/scene/delete", jsonStr);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object errReason) {
                        ByLog.w(TAG, "deleteOneScene onFailure");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = errReason;
                        msg.what = handler_key.DELETE_ONE_SCENE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "deleteOneScene onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.DELETE_ONE_SCENE_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Posts the whole scene, including both lists as Gson-serialized JSON, under the current scene
     * id.
     */
    private void saveSceneInfo() {
        ByLog.d(TAG, "saveSceneInfo");
        // Checked again here even though the button is disabled for empty lists, because this also
        // guards against a save message posted before the lists changed.
        if (mLaunchList.isEmpty()) {
            MyToastUtils.showToast("请添加触发条件");
            return;
        }

        if (mActionList.isEmpty()) {
            MyToastUtils.showToast("请添加执行动作");
            return;
        }
        //准备json数据
        Map<String, Object> params = new HashMap<>();
        params.put("housetype_id", mHouseTypeId);
        params.put("ql_scene_id", mQlSceneId);

        // The list beans are serialized field by field by Gson, so their field names define the
        // keys the service receives.
        params.put("launch", mLaunchList);
        params.put("action_list", mActionList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);

        ProgressUtil.showProgressDialog(this, "保存中");
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/scene/edit", jsonStr);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object errReason) {
                        ByLog.w(TAG, "saveSceneInfo onFailure");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = errReason;
                        msg.what = handler_key.SAVE_ONE_SCENE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "saveSceneInfo onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.SAVE_ONE_SCENE_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    private void saveSceneSuccess(Object obj) {
        MyToastUtils.showSuccessToast("场景保存成功!");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Opens the condition picker with request code 20086. Both lists are sent as parcelable array
     * lists, so the fields must hold ArrayList instances or the cast throws.
     */
    private void intentToAddConditionActivity() {
        Intent intent = new Intent(this, QingAddConditionActivity.class);
        intent.putExtra("housetype_id", mHouseTypeId);
        intent.putExtra("ql_scene_id", mQlSceneId);

        Bundle bundle = new Bundle();
        ByLog.e(TAG, "intentToAddConditionActivity mLaunchList.size():" + mLaunchList.size());
        // The picker receives the current actions as well as the conditions, under the key
        // edited_actions.
        bundle.putParcelableArrayList("edited_launchs", (ArrayList<? extends Parcelable>) mLaunchList);
        bundle.putParcelableArrayList("edited_actions", (ArrayList<? extends Parcelable>) mActionList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 20086);
    }

    /**
     * Opens the property chooser for one condition, also with request code 20086, so its result is
     * merged by the same branch of onActivityResult as a newly picked condition.
     */
    private void intentToChoosePropActivity(int switchNum, String switchName, int houseTypeDeviceId) {
        Intent intent = new Intent(this, ChooseQingDeviceScenePropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("edited_launchs", (ArrayList<? extends Parcelable>) mLaunchList);
        bundle.putParcelableArrayList("edited_action_list", (ArrayList<? extends Parcelable>) mActionList);
        intent.putExtras(bundle);

        // The chooser gets the switch's count, name and device id plus is_edited true, identifying
        // which condition is being changed.
        intent.putExtra("key_total_num", switchNum);
        intent.putExtra("switch_name", switchName);
        intent.putExtra("ql_scene_id", mQlSceneId);
        intent.putExtra("is_edited", true);
        intent.putExtra("housetype_device_id", houseTypeDeviceId);
        intent.putExtra("is_mesh2", mIsMesh2);
        startActivityForResult(intent, 20086);
    }

    /**
     * Opens the action picker with request code 20087; it needs at least one condition and
     * otherwise only shows a toast.
     */
    private void intentToAddActionActivity() {
        if (mLaunchList.size() == 0) {
            MyToastUtils.showCustomToast("请先添加【触发条件】", 3, 1);
            return;
        }

        try {
            Intent intent = new Intent(this, QingActionListActivity.class);
            intent.putExtra("housetype_id", mHouseTypeId);
            intent.putExtra("is_mesh2", mIsMesh2);
            if (mIsMesh2) {
                // The delay totals are only meaningful for the mesh2 adapter and are sent only in
                // that mode.
                intent.putExtra("total_delay_time", mCurrentTotalDelayTime);
                intent.putExtra("show_delay_time", mCurrentShowDelayTime);
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("edited_actions", (ArrayList<? extends Parcelable>) mActionList);
            // Only conditions with a switch number above 0 are passed on. Example: conditions with
            // switch numbers [0, 2, 3] send two beans as edited_launchs.
            List<LaunchBean> tempLaunchList = new ArrayList<>();
            for (LaunchBean launchBean : mLaunchList) {
                if (launchBean.getSwitch_num() > 0) {
                    tempLaunchList.add(launchBean);
                }
            }
            bundle.putParcelableArrayList("edited_launchs", (ArrayList<? extends Parcelable>) tempLaunchList);
            // The conditions picked since the last action-list return go along separately;
            // onActivityResult clears this list when that activity comes back.
            bundle.putParcelableArrayList("new_launchs", (ArrayList<? extends Parcelable>) mAddedLaunchList);
            intent.putExtras(bundle);
            startActivityForResult(intent, 20087);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A disabled button is drawn at 20 percent opacity so it looks inactive as well as ignoring
     * taps.
     */
    private void updateSaveButtonUI(boolean enabled) {
        if (enabled) {
            mBtnSave.setAlpha(1.0f);
            mBtnSave.setEnabled(true);
        } else {
            mBtnSave.setAlpha(0.2f);
            mBtnSave.setEnabled(false);
        }
    }

    /**
     * Merges results from the condition pickers (20086) and the action picker (20087); results
     * with other codes, and 20086 results that are not RESULT_OK, go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);

        // Exceptions in this branch, such as a result with no extras, are caught and only printed,
        // leaving the lists as they were before the failing step.
        if (requestCode == 20086) {
            if (resultCode == RESULT_OK) {
                try {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        // The picked or edited condition comes back under new_prop; without it
                        // nothing changes apart from a warning log.
                        LaunchBean newLaunch = extras.getParcelable("new_prop");
                        if (newLaunch != null) {
                            ByLog.e(TAG, "onActivityResult 20086 RESULT_OK newLaunch:" + newLaunch.toString());
                            ByLog.e(TAG, "onActivityResult 20086 RESULT_OK in mLaunchList.size():" + mLaunchList.size());
                            // The first condition switches the section from placeholder to list
                            // and also shows the delete tip banner, then hands mLaunchList to the
                            // adapter.
                            if (mLaunchList.size() == 0) {
                                mRlEmptyCondition.setVisibility(View.GONE);
                                mRlTipDelete.setVisibility(View.VISIBLE);
                                mTvTipCondition.setVisibility(View.VISIBLE);
                                mRvCondition.setVisibility(View.VISIBLE);
                                mLaunchList.add(newLaunch);
                                mConditionAdapter.setData(mLaunchList);
                            } else {
                                // Finds an existing entry to replace. With a switch number above 0
                                // both device and switch must match, otherwise the device alone.
                                // Example: list has device 7 switch 1; device 7 switch 2 is
                                // appended, device 7 switch 0 replaces index 0.
                                int alreadyPosition = -1;
                                for (int i = 0; i < mLaunchList.size(); i++) {
                                    // The condition of the branch depends only on newLaunch, so
                                    // one matching rule applies to the whole scan.
                                    if (newLaunch.getSwitch_num() > 0) {
                                        // 有按键号时按设备和按键号匹配
                                        if ((mLaunchList.get(i).getHousetype_device_id() == newLaunch.getHousetype_device_id()) &&
                                                (mLaunchList.get(i).getSwitch_num() == newLaunch.getSwitch_num())) {
                                            alreadyPosition = i;
                                            break;
                                        }
                                    } else {
                                        // 否则只按设备匹配
                                        if (mLaunchList.get(i).getHousetype_device_id() == newLaunch.getHousetype_device_id()) {
                                            alreadyPosition = i;
                                            break;
                                        }
                                    }
                                }
                                ByLog.e(TAG, "onActivityResult 20086 RESULT_OK alreadyPosition:" + alreadyPosition);
                                if (alreadyPosition == -1) {
                                    mConditionAdapter.addOneItem(newLaunch);
                                } else {
                                    //modify
                                    mConditionAdapter.updateOneItem(newLaunch, alreadyPosition);
                                }
                                ByLog.e(TAG, "onActivityResult 20086 RESULT_OK out mLaunchList.size():" + mLaunchList.size());
                            }

                            // Only conditions with a switch number above 0 are tracked as new; an
                            // entry with the same device and switch number is replaced in place,
                            // so each pair appears at most once.
                            if (newLaunch.getSwitch_num() > 0) {
                                if (mAddedLaunchList.size() > 0) {
                                    int alreadyPosition = -1;
                                    for (int i = 0; i < mAddedLaunchList.size(); i++) {
                                        if ((mAddedLaunchList.get(i).getHousetype_device_id() == newLaunch.getHousetype_device_id()) &&
                                                (mAddedLaunchList.get(i).getSwitch_num() == newLaunch.getSwitch_num())) {
                                            alreadyPosition = i;
                                            break;
                                        }
                                    }
                                    if (alreadyPosition >= 0) {
                                        mAddedLaunchList.set(alreadyPosition, newLaunch);
                                    } else {
                                        mAddedLaunchList.add(newLaunch);
                                    }
                                } else {
                                    mAddedLaunchList.add(newLaunch);
                                }
                            }

                            // Saving needs both a condition and an action, so adding a condition
                            // alone leaves the button disabled.
                            if ((mLaunchList.size() > 0) && (mActionList.size() > 0)) {
                                updateSaveButtonUI(true);
                            } else {
                                updateSaveButtonUI(false);
                            }
                        } else {
                            ByLog.w(TAG, "onActivityResult 20086 RESULT_OK newLaunch is null!!!");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 20087) {
            // Cleared for every 20087 result, cancelled or not, so pending new conditions are
            // handed to the action picker at most once.
            mAddedLaunchList.clear();
            if (resultCode == RESULT_OK) {
                try {
                    if (data != null) {
                        // The returned selection replaces the whole action list rather than being
                        // merged into it.
                        mActionList = data.getParcelableArrayListExtra("select_actions");
                        ByLog.e(TAG, "onActivityResult 20087 RESULT_OK mActionList.size():" + mActionList.size());
                        // With actions present the section is shown, the adapter refreshed, and
                        // the save button enabled only if at least one condition exists; isEnabled
                        // is checked first to skip redundant updates.
                        if (mActionList.size() > 0) {
                            if (mRlEmptyAction.getVisibility() == View.VISIBLE) {
                                mRlEmptyAction.setVisibility(View.GONE);
                                mTvTipAction.setVisibility(View.VISIBLE);
                                mRvAction.setVisibility(View.VISIBLE);
                            }
                            if (mIsMesh2) {
                                mTimeActionAdapter.setData(mActionList);
                            } else {
                                mActionAdapter.setData(mActionList);
                            }
                            if (mLaunchList.size() > 0) {
                                if (!mBtnSave.isEnabled()) {
                                    updateSaveButtonUI(true);
                                }
                            } else {
                                if (mBtnSave.isEnabled()) {
                                    updateSaveButtonUI(false);
                                }
                            }
                        } else {
                            // An empty selection shows the placeholder; the list view is hidden
                            // only outside mesh2, where it does not carry the delay footer.
                            if (mRlEmptyAction.getVisibility() == View.GONE) {
                                mRlEmptyAction.setVisibility(View.VISIBLE);
                                mTvTipAction.setVisibility(View.INVISIBLE);
                                if (!mIsMesh2) {
                                    mRvAction.setVisibility(View.GONE);
                                }
                            }
                            if (mIsMesh2) {
                                mTimeActionAdapter.setData(mActionList);
                                // In mesh2 the adapter may still hold delay rows, and with more
                                // than 4 rows the list is scrolled to the last one.
                                if (mTimeActionAdapter.getItemCount() > 4) {
                                    mRvAction.scrollToPosition(mTimeActionAdapter.getItemCount() - 1);
                                }
                            } else {
                                mActionAdapter.setData(mActionList);
                            }
                            // No actions means nothing to save, whatever the conditions.
                            updateSaveButtonUI(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Leaving drops all queued and delayed messages, and mIsStop makes onHandleMessage ignore any
     * that network callbacks post afterwards.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        super.onBackPrevious();

        baseHandler.removeCallbacksAndMessages(null);
        mIsStop = true;
    }

    /**
     * Order matters: views are bound, then initData builds the lists and adapters, the title is
     * chosen from mQlSceneId, and initView and initEvent wire the prepared views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_create_scene);
        ButterKnife.bind(this);

        initData();
        if (mQlSceneId == 0) {
            setActionBar(true, true, "创建本地场景");
        } else {
            setActionBar(true, true, "编辑本地场景");
        }

        initView();
        initEvent();

        // Only an existing scene is loaded; the message is posted 300 ms later so it runs after
        // onCreate has returned, and its handler copes with the delete menu item not yet existing.
        if (mQlSceneId != 0) {
            baseHandler.sendEmptyMessageDelayed(handler_key.GET_SCENE_INFO_BY_ID.ordinal(), 300);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qinglian_delete_scene, menu);

        // The items are kept so code outside the menu callbacks can change them later.
        mDeleteMenuItem = menu.findItem(R.id.ql_delete_scene);
        mCopyXiaomiMenuItem = menu.findItem(R.id.ql_cp_xiaomi_scene);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delete asks for confirmation first; copy clears the current scene and then fetches the
     * template list.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ql_delete_scene: {
                handleAlert("deleteOneScene");
                return true;
            }

            case R.id.ql_cp_xiaomi_scene: {
                // The current lists are cleared in place before the template list is fetched, so
                // whatever the user had built is discarded even if the fetch then fails.
                if ((mActionList.size() > 0) || (mLaunchList.size() > 0)) {
                    clearCurrentInfo();
                }

                // The fetch is posted 300 ms after the menu tap, through the handler, so it is
                // dropped if the user has already left.
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_XIAO_MI_SCENE_LIST.ordinal(), 300);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * type selects the dialog text and the action; only deleteOneScene gets a title and message,
     * and any other value shows a dialog whose confirm does nothing.
     */
    private void handleAlert(String type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (type.equals("deleteOneScene")) {
            builder.title("删除");
            builder.content("确定删除场景？");
        }
        builder.negativeText("取消");

        builder.positiveText("确定");

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (type.equals("deleteOneScene")) {
                    baseHandler.sendEmptyMessage(handler_key.DELETE_ONE_SCENE.ordinal());
                }
            }
        });
        builder.build().show();
    }

    /**
     * Shows a number input for a delay in seconds, 1 to 240 inclusive. isAdd true appends a new
     * delay item; false changes the item at position and replaces mActionList with the list the
     * adapter returns.
     */
    private void showInputPopup(String content, boolean isAdd, int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_text_input, null);
        // Not cancelable, so the back key and taps outside do not close it; only the two buttons
        // in the layout do.
        AlertDialog dialog = new AlertDialog.Builder(this).
                setView(view).
                setCancelable(false).
                create();

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_input_title);
        tvTitle.setText("延时时间");

        TextView hint = (TextView) view.findViewById(R.id.tv_input_hint);
        hint.setText("范围1-240秒");
        hint.setVisibility(View.VISIBLE);

        EditText etContent = (EditText) view.findViewById(R.id.et_input_value);
        etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A prefilled value puts the cursor after the last digit so it can be corrected directly.
        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content);
            int lastIndex = content.length();
            etContent.setSelection(lastIndex);
        }
        view.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects empty input before parsing, with its own message.
                String lastStr = etContent.getText().toString().trim();
                ByLog.d(TAG, "showInputPopup lastStr:" + lastStr);
                if (TextUtils.isEmpty(lastStr)) {
                    MyToastUtils.showCustomToast("延时时间不能为空", 3, 1);
                    return;
                }

                ByLog.d(TAG, "showInputPopup lastStr:" + lastStr);
                try {
                    // A value too long for an int, such as 99999999999, makes parseInt throw, and
                    // the catch below reports it as not an integer.
                    int timeVal = Integer.parseInt(lastStr);
                    // Example: 0 and 241 are rejected and the dialog stays open; 1 and 240 are
                    // accepted.
                    if ((timeVal < 1) || (timeVal > 240)) {
                        MyToastUtils.showCustomToast("请输入1-240内范围整数", 3, 1);
                        return;
                    }
                    etContent.clearFocus();
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }

                    // Adding the first delay may need to switch the section from its placeholder
                    // to the list before the adapter appends the item.
                    if (isAdd) {
                        if (mRlEmptyAction.getVisibility() == View.VISIBLE) {
                            mRlEmptyAction.setVisibility(View.GONE);
                            mTvTipAction.setVisibility(View.VISIBLE);
                            mRvAction.setVisibility(View.VISIBLE);
                        }
                        mTimeActionAdapter.addDelayTimeItem(timeVal);
                    } else {
                        // Modifying keeps mActionList in step with the adapter by taking the list
                        // it returns.
                        mActionList = mTimeActionAdapter.modifyOneItem(position, timeVal);
                    }
                } catch (Exception e) {
                    // Catches more than parse errors: an exception from the adapter calls above
                    // also lands here, after the dialog has already been cancelled, with the same
                    // message.
                    MyToastUtils.showCustomToast("请输入整数", 3, 1);
                }
            }
        });

        view.findViewById(R.id.llNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
        // However the dialog closes, the soft keyboard opened below is hidden.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ByLog.d(TAG, "showInputPopup onDismiss");
                InputMethodManager imm = (InputMethodManager) QingCreateSceneActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                }
            }
        });
        dialog.show();
        // The window is adjusted after show, when it exists: transparent background so only the
        // layout's own shape shows, width the screen minus 100 dp, centered.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Drawable drawable = new ColorDrawable(0);
            window.setBackgroundDrawable(drawable);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 100);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // Focus and the keyboard are requested 200 ms later, after the dialog has been laid out
        // and shown.
        etContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                etContent.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etContent, 2);
            }
        }, 200);
    }

    /**
     * Requests the night-wake scene for this house type; the body carries only the id, under the
     * key house_type_id.
     */
    private void createBackLightOnScene() {
        ByLog.d(TAG, "createBackLightOnScene");
        //准备json数据
        Map<String, Object> params = new HashMap<>();
        params.put("house_type_id", mHouseTypeId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);

        ProgressUtil.showProgressDialog(this, "创建中");
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/nightwake", jsonStr);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object errReason) {
                        ByLog.w(TAG, "createBackLightOnScene onFailure");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = errReason;
                        msg.what = handler_key.CREATE_BACK_LIGHT_ON_SCENE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "createBackLightOnScene onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.CREATE_BACK_LIGHT_ON_SCENE_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, QlBackLightWakeupBean.class));
    }

    private void createBackLightOnSceneFail(Object obj) {
        ByLog.d(TAG, "createBackLightOnSceneFail");

        handleFailureEvent("创建起夜模式失败", obj);
    }

    /**
     * Fills both sections from the created scene the same way as a loaded one and hides the
     * quick-create entry. It runs outside a try block, so a response without data throws here.
     */
    private void createBackLightOnSceneSuccess(Object obj) {
        ByLog.d(TAG, "createBackLightOnSceneSuccess");
        mTvQuickCreate.setVisibility(View.GONE);
        QlBackLightWakeupBean backLightWakeupBean = (QlBackLightWakeupBean) obj;
        QlBackLightWakeupBean.DataBean dataBean = backLightWakeupBean.getData();
        // Save is enabled only when the response carries both conditions and actions.
        boolean canSave = false;
        if ((dataBean.getLaunch() != null) && (dataBean.getLaunch().size() > 0)) {
            canSave = true;
            mRlEmptyCondition.setVisibility(View.GONE);
            mTvTipCondition.setVisibility(View.VISIBLE);
            mRvCondition.setVisibility(View.VISIBLE);
            mLaunchList = dataBean.getLaunch();
            mConditionAdapter.setData(mLaunchList);
        } else {
            mRlEmptyCondition.setVisibility(View.VISIBLE);
            mTvTipCondition.setVisibility(View.INVISIBLE);
            mRvCondition.setVisibility(View.GONE);
        }

        if ((dataBean.getAction_list() != null) && (dataBean.getAction_list().size() > 0)) {
            mRlEmptyAction.setVisibility(View.GONE);
            mTvTipAction.setVisibility(View.VISIBLE);
            mRvAction.setVisibility(View.VISIBLE);
            mActionList = dataBean.getAction_list();
            if (mIsMesh2) {
                mTimeActionAdapter.setData(mActionList);
            } else {
                mActionAdapter.setData(mActionList);
            }
        } else {
            mRlEmptyAction.setVisibility(View.VISIBLE);
            mTvTipAction.setVisibility(View.INVISIBLE);
            mRvAction.setVisibility(View.GONE);
            canSave = false;
        }

        updateSaveButtonUI(canSave);
    }

    /**
     * Requests the scene template list for this house type and the project id read from spf under
     * ProjectId, 0 when absent.
     */
    private void getXiaomiSceneTempList() {
        ByLog.d(TAG, "getXiaomiSceneTempList");
        //准备json数据
        Map<String, Object> params = new HashMap<>();
        params.put("housetype_id", mHouseTypeId);
        params.put("project_id", spf.getInt("ProjectId", 0));

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);

        ProgressUtil.showProgressDialog(this, "加载中");
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/tobscenetmpllist", jsonStr);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object errReason) {
                        ByLog.w(TAG, "getXiaomiSceneTempList onFailure");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = errReason;
                        msg.what = handler_key.GET_XIAO_MI_SCENE_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getXiaomiSceneTempList onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_XIAO_MI_SCENE_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, XiaomiSceneTempListBean.class));
    }

    private void getXiaomiSceneTempListFail(Object obj) {
        handleFailureEvent("获取小米场景列表失败", obj);
    }

    /**
     * A null response, null data or an empty list only shows a toast; otherwise the list is shown
     * for picking.
     */
    private void getXiaomiSceneTempListSuccess(Object obj) {
        try {
            XiaomiSceneTempListBean xiaomiSceneTempListBean = (XiaomiSceneTempListBean) obj;
            if ((xiaomiSceneTempListBean == null)
                    || (xiaomiSceneTempListBean.getData() == null)
                    || (xiaomiSceneTempListBean.getData().size() <= 0)) {
                MyToastUtils.showToast("未发现场景列表");
                return;
            }

            showSceneTempPopup(xiaomiSceneTempListBean.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the templates for selection; picking one closes the popup and requests that template's
     * details.
     */
    private void showSceneTempPopup(List<XiaomiSceneTempListBean.DataBean> tempList) {
        SelectXiaomiScenePopup popup = new SelectXiaomiScenePopup(this, "复制小米场景");
        popup.setData(tempList, -1);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int sceneItemPosition) {
                popup.dismiss();

                // Ignores positions outside the list, such as a negative value for no selection.
                if ((sceneItemPosition < 0) || (sceneItemPosition >= tempList.size())) {
                    return;
                }

                int tobSceneId = tempList.get(sceneItemPosition).getId();
                Message msg = new Message();
                // The id is boxed into msg.obj as an Integer, which is the type onHandleMessage
                // casts it back to.
                msg.obj = tobSceneId;
                msg.what = handler_key.GET_TOB_SCENE_INFO.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Empties the current scene and resets the delay totals; save is disabled and both sections
     * show their placeholders.
     */
    private void clearCurrentInfo() {
        ByLog.d(TAG, "clearCurrentInfo");
        // The lists are cleared in place rather than replaced, so an adapter holding the same list
        // objects sees them empty. mAddedLaunchList is not cleared here.
        mLaunchList.clear();
        mActionList.clear();
        mCurrentTotalDelayTime = 0;
        mCurrentShowDelayTime = 0;
        mConditionAdapter.notifyDataSetChanged();
        if (mIsMesh2) {
            mTimeActionAdapter.notifyDataSetChanged();
            // The mesh2 adapter is also told to drop its own data, since it may hold delay rows
            // that are not in mActionList.
            mTimeActionAdapter.clearData();
        } else {
            mActionAdapter.notifyDataSetChanged();
        }

        mRlEmptyCondition.setVisibility(View.VISIBLE);
        mTvTipCondition.setVisibility(View.INVISIBLE);
        mRvCondition.setVisibility(View.GONE);

        mRlEmptyAction.setVisibility(View.VISIBLE);
        mTvTipAction.setVisibility(View.INVISIBLE);
        mRvAction.setVisibility(View.GONE);

        updateSaveButtonUI(false);
    }

    /**
     * Loads one template's conditions and actions by tob_scene_id into this scene. mQlSceneId is
     * not changed, so a later save sends the current scene id, or 0 for a new scene.
     */
    private void getTobSceneInfo(int tobSceneId) {
        ByLog.d(TAG, "getTobSceneInfo");

        //准备json数据
        Map<String, Object> params = new HashMap<>();
        params.put("housetype_id", mHouseTypeId);
        params.put("project_id", spf.getInt("ProjectId", 0));
        params.put("tob_scene_id", tobSceneId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);

        ProgressUtil.showProgressDialog(this, "加载中");
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/tobsceneinfo", jsonStr);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object errReason) {
                        ByLog.w(TAG, "getTobSceneInfo onFailure");
                        ProgressUtil.dismissProgressDialog();

                        // A failure whose result code is the string 9100 is still treated as
                        // success. Its body is serialized by Gson and read back as
                        // GetQingSceneInfoByIdBean, so only fields with matching JSON names carry
                        // over.
                        if ((errReason instanceof HttpStrResult) && ((HttpStrResult) errReason).getResult_code().equals("9100")) {
                            ByLog.d(TAG, "special 9001");
                            Gson gson = new Gson();
                            String bodyStr = gson.toJson(errReason);
                            GetQingSceneInfoByIdBean jsonObj = gson.fromJson(bodyStr, GetQingSceneInfoByIdBean.class);
                            Message msg = new Message();
                            msg.obj = jsonObj;
                            msg.what = handler_key.GET_TOB_SCENE_INFO_SUCCESS.ordinal();
                            baseHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.obj = errReason;
                            msg.what = handler_key.GET_TOB_SCENE_INFO_FAIL.ordinal();
                            baseHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getTobSceneInfo onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_TOB_SCENE_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, GetQingSceneInfoByIdBean.class));
    }

    private void getTobSceneInfoFail(Object obj) {
        handleFailureEvent("获取TOB场景失败", obj);
    }

    /**
     * Fills both sections from the template like a normal load, then shows the server's message in
     * an alert when the result code is 9100, and hides the quick-create entry.
     */
    private void getTobSceneInfoSuccess(Object obj) {
        ByLog.d(TAG, "getTobSceneInfoSuccess");
        try {
            GetQingSceneInfoByIdBean bean = (GetQingSceneInfoByIdBean) obj;
            GetQingSceneInfoByIdBean.DataBean dataBean = bean.getData();
            boolean canSave = false;
            //launch
            if ((dataBean.getLaunch() != null) && (dataBean.getLaunch().size() > 0)) {
                mRlEmptyCondition.setVisibility(View.GONE);
                mTvTipCondition.setVisibility(View.VISIBLE);
                mRvCondition.setVisibility(View.VISIBLE);
                mLaunchList = dataBean.getLaunch();
                mConditionAdapter.setData(mLaunchList);
                canSave = true;
            } else {
                mRlEmptyCondition.setVisibility(View.VISIBLE);
                mTvTipCondition.setVisibility(View.INVISIBLE);
                mRvCondition.setVisibility(View.GONE);
            }

            //action
            if ((dataBean.getAction_list() != null) && (dataBean.getAction_list().size() > 0)) {
                mRlEmptyAction.setVisibility(View.GONE);
                mTvTipAction.setVisibility(View.VISIBLE);
                mRvAction.setVisibility(View.VISIBLE);
                // As with a load, the response's list becomes mActionList and the adapter for the
                // current mode gets it.
                mActionList = dataBean.getAction_list();
                if (mIsMesh2) {
                    mTimeActionAdapter.setData(mActionList);
                } else {
                    mActionAdapter.setData(mActionList);
                }
            } else {
                mRlEmptyAction.setVisibility(View.VISIBLE);
                mTvTipAction.setVisibility(View.INVISIBLE);
                mRvAction.setVisibility(View.GONE);
                canSave = false;
            }
            updateSaveButtonUI(canSave);

            // The alert appears after the lists are shown, so the user sees the copied data behind
            // it; a null result code would throw here and skip the alert and the next line.
            if (bean.getResult_code().equals("9100")) {
                String noIdMessage = bean.getResult_message();
                noIDAlert(this, noIdMessage);
            }
            // Hidden only when no exception occurred earlier in this method, since an exception
            // jumps straight to the catch.
            mTvQuickCreate.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
