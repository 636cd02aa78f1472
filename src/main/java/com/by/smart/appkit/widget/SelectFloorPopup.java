/*
 * Bottom-sheet picker that walks a building, unit and floor hierarchy in one RecyclerView, whose
 * rows are rebuilt from the shared nameList each time the level changes. mType records which level
 * is listed. Tapping a building or unit row fills the next level and advances mType, while tapping
 * a floor row dismisses the popup and reports all three indices through FloorListener. The three
 * title tabs jump back to a level through onClickTitleEvent and reset the titles below it. The
 * caller's starting indices are kept apart from the in-progress ones, so the original choice is
 * re-highlighted only along the same path.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.SelectFloorAdapter;
import com.by.smart.appkit.bean.FloorNav;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class SelectFloorPopup extends BasePopupWindow {
    static final String TAG = "SelectFloorPopup";

    /**
     * Grey used for the text of a title tab that cannot be chosen yet; DEFAULT_VIEW_COLOR is the
     * matching underline colour.
     */
    static final String DEFAULT_TEXT_COLOR = "#8A8A8F";
    static final String DEFAULT_VIEW_COLOR = "#F5F5F5";

    private RecyclerView mRecyclerView;
    private ImageView mIvClose;
    private TextView mTvBuildName, mTvUnitName, mTvFloorName, mSelectedInfo;
    private View mViewUnit, mViewFloor;
    /**
     * Full hierarchy from the caller; every index in this class points into its levels: building
     * position, then unit within that building, then floor within that unit.
     */
    private List<FloorNav.DataBean.FloorNavBean> buildList;
    /**
     * Row labels now shown; it is cleared and refilled for each level, so its positions match the
     * level named by mType.
     */
    private ArrayList<String> nameList;
    private SelectFloorAdapter mSelectAdapter;
    private Button mBtnClear;
    private FloorListener mFloorListener;//条目点击接口监听器
    private ByOnClickListener mOnClickListener;

    private int mType;//弹窗内展示的内容 0楼号 1单元 2楼层

    /**
     * Indices passed to the constructor; they only decide which row is highlighted when the list
     * comes back along the caller's original path.
     */
    private int mBuildIndex, mUnitIndex, mFloorIndex;

    /**
     * Building and unit chosen so far in this session, -1 when none; the unit and floor tabs check
     * these before they open their level.
     */
    private int mBuildSelectingIndex, mUnitSelectingIndex;

    /**
     * 设置条目点击接口监听器
     *
     * @param listener 接口监听器
     */
    public void setItemListener(FloorListener listener) {
        mFloorListener = listener;
    }

    /**
     * Called after the popup dismisses when the clear button is tapped, with that button as the
     * view.
     */
    public void setOnBtnClickListener(ByOnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * 楼号、单元、楼层数据集，弹窗将会根据传入的下标回显已选中的层级。
     *
     * @param buildList  楼号、单元、楼层数据集
     * @param buildIndex 楼号下标
     * @param unitIndex  单元下标
     * @param floorIndex 楼层下标
     */
    public SelectFloorPopup(Context context, List<FloorNav.DataBean.FloorNavBean> buildList, int buildIndex, int unitIndex, int floorIndex) {
        super(context);
        // The content view must be set before initData, because initData looks up every child view
        // by id.
        setContentView(createPopupById(R.layout.select_floor_popup));
        this.buildList = buildList;
        mBuildIndex = buildIndex;
        mUnitIndex = unitIndex;
        mFloorIndex = floorIndex;
        // The pending choice starts at the caller's indices, so the unit tab opens at once when
        // buildIndex is 0 or more.
        mBuildSelectingIndex = buildIndex;
        mUnitSelectingIndex = unitIndex;
        mType = 0;//弹窗默认展示内容为楼号
        initData();
    }

    private void initData() {
        mRecyclerView = findViewById(R.id.rv_floor_list);
        mIvClose = findViewById(R.id.iv_close_popup);
        mTvBuildName = findViewById(R.id.tv_building_no);
        mTvUnitName = findViewById(R.id.tv_unit_no);
        mTvFloorName = findViewById(R.id.tv_floor_no);
        mViewUnit = findViewById(R.id.view_unit);
        mViewFloor = findViewById(R.id.view_floor);

        mSelectedInfo = findViewById(R.id.tv_select_name);
        mBtnClear = findViewById(R.id.btn_clear_all);
        mSelectAdapter = new SelectFloorAdapter(getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mSelectAdapter);

        nameList = new ArrayList<>();
        // The first list is the building level, each label being the building name plus a suffix,
        // with the caller's building highlighted.
        for (int i = 0; i < buildList.size(); i++) {
            nameList.add(buildList.get(i).getBuild_name() + "-号楼");
        }
        mSelectAdapter.setData(nameList, mBuildIndex);

        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);

        initEvent();
    }

    private void initEvent() {
        //点击关闭
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "Icon close");
                dismiss();
            }
        });

        //楼号点击
        mTvBuildName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back to buildings puts placeholder titles on all three tabs, greys the
                // unit and floor tabs and drops the chosen unit, so the floor tab stays locked
                // until a unit is picked again; the chosen building is kept for highlighting.
                mTvBuildName.setText("楼号");
                mTvUnitName.setText("单元");
                mTvUnitName.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
                mUnitSelectingIndex = -1;
                mTvFloorName.setText("楼层");
                mTvFloorName.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
                mViewUnit.setBackgroundColor(Color.parseColor(DEFAULT_VIEW_COLOR));
                mViewFloor.setBackgroundColor(Color.parseColor(DEFAULT_VIEW_COLOR));
                onClickTitleEvent(0);
            }
        });
        //单元点击
        mTvUnitName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unit level needs a building; -1 reaches this check when the caller passed a
                // negative buildIndex and no building row has been tapped yet.
                if (mBuildSelectingIndex < 0) {
                    MyToastUtils.showToast("请先选择楼号！");
                    return;
                }
                // The chosen unit index is kept so onClickTitleEvent can highlight it; only the
                // titles and the floor tab are reset.
                mTvUnitName.setText("单元");
                mTvFloorName.setText("楼层");
                mTvFloorName.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
                mViewFloor.setBackgroundColor(Color.parseColor(DEFAULT_VIEW_COLOR));
                onClickTitleEvent(1);
            }
        });
        //楼层点击
        mTvFloorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked while no unit is chosen, as after the building tab is tapped or a
                // different building is picked.
                if (mUnitSelectingIndex < 0) {
                    MyToastUtils.showToast("请先选择单元！");
                    return;
                }
                mTvFloorName.setText("楼层");
                onClickTitleEvent(2);
            }
        });

        //重置
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing comes before the callback, so the listener runs with the popup
                // already closing.
                dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });

        //列表选项点击
        mSelectAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG, "onItemClick position:" + position + ",mType:" + mType);
                try {
                    // mType decides what the tapped position means: a building, a unit of
                    // mBuildSelectingIndex, or a floor of the chosen unit.
                    if (mType == 0) {//点击楼号
                        updateBuildName(nameList.get(position));
                       List<FloorNav.DataBean.FloorNavBean.UnitListBean> ulist = buildList.get(position).getUnit_list();
                        if (ulist != null) {
                            nameList.clear();
                            for (int i = 0; i < ulist.size(); i++) {
                                nameList.add(ulist.get(i).getUnit_name() + "-单元");
                            }
                            // Tapping the building already chosen keeps its unit highlighted,
                            // while another building clears the pending unit. Example: opened with
                            // building 1 and unit 3, tapping building 1 first shows its units with
                            // row 3 highlighted, and tapping building 0 shows none highlighted.
                            if (position == mBuildSelectingIndex) {
                                mSelectAdapter.setData(nameList, mUnitSelectingIndex);
                            } else {
                                mUnitSelectingIndex = -1;
                                mSelectAdapter.setData(nameList, -1);
                            }
                            mType = 1;//可查看单元
                        } else {
                            // With no unit list the rows stay on buildings and mType stays 0, but
                            // the pending unit is still cleared.
                            mUnitSelectingIndex = -1;
                        }
                        // This is set even when the unit list is null. In that case the view stays
                        // on buildings, and with no unit chosen the floor tab stays blocked.
                        mBuildSelectingIndex = position;
                    } else if (mType == 1) {//点击单元
                        updateUnitName(nameList.get(position));
                        // mBuildSelectingIndex was set by the building tap that led here, so the
                        // units listed belong to that building.
                        List<FloorNav.DataBean.FloorNavBean.UnitListBean.FloorListBean> fList = buildList.get(mBuildSelectingIndex).getUnit_list().get(position).getFloor_list();
                        if (fList != null) {
                            nameList.clear();
                            for (int i = 0; i < fList.size(); i++) {
                                nameList.add(fList.get(i).getFloor_name() + "-层");
                            }
                            // Floors are highlighted only on the caller's original path. Example:
                            // built with (2, 1, 5), picking building 2 then unit 1 highlights
                            // floor row 5, while unit 0 highlights nothing.
                            if (mBuildIndex == mBuildSelectingIndex && mUnitIndex == position) {
                                mSelectAdapter.setData(nameList, mFloorIndex);
                            } else {
                                mSelectAdapter.setData(nameList, -1);
                            }
                            mType = 2;
                        }
                        // Stored even when the floor list is null, so the floor tab unlocks
                        // although the rows stay on units.
                        mUnitSelectingIndex = position;
                    } else {//楼层点击事件
                        // A floor tap ends the picker: the popup dismisses, then the listener gets
                        // the chosen building and unit with the floor position.
                        dismiss();

                        if (mFloorListener != null) {
                            mFloorListener.onItemClick(mBuildSelectingIndex, mUnitSelectingIndex, position);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refills nameList for the tab's level and re-highlights the current choice. As with list
     * clicks, when that level's list is null the shown level and mType stay as they were.
     */
    private void onClickTitleEvent(int type) {
        switch (type) {
            case 0:
                nameList.clear();
                for (int i = 0; i < buildList.size(); i++) {
                    nameList.add(buildList.get(i).getBuild_name() + "-号楼");
                }
                mSelectAdapter.setData(nameList, mBuildSelectingIndex);
                break;
            case 1:
                //单元点击
                List<FloorNav.DataBean.FloorNavBean.UnitListBean> u1s = buildList.get(mBuildSelectingIndex).getUnit_list();
                if (u1s != null) {
                    nameList.clear();
                    for (int i = 0; i < u1s.size(); i++) {
                        nameList.add(u1s.get(i).getUnit_name() + "-单元");
                    }
                    mSelectAdapter.setData(nameList, mUnitSelectingIndex);
                } else {
                    return;
                }

                break;
            case 2:
                // The floor tab guard ensures mUnitSelectingIndex is 0 or more here, and the floor
                // highlight follows the same original-path rule as a unit tap.
                List<FloorNav.DataBean.FloorNavBean.UnitListBean.FloorListBean> f1s = buildList.get(mBuildSelectingIndex).getUnit_list().get(mUnitSelectingIndex).getFloor_list();
                if (f1s != null) {
                    nameList.clear();
                    for (int i = 0; i < f1s.size(); i++) {
                        nameList.add(f1s.get(i).getFloor_name() + "-层");
                    }
                    if (mBuildIndex == mBuildSelectingIndex && mUnitIndex == mUnitSelectingIndex) {
                        mSelectAdapter.setData(nameList, mFloorIndex);
                    } else {
                        mSelectAdapter.setData(nameList, -1);
                    }
                } else {
                    return;
                }
                break;
        }
        mType = type;
    }

    /**
     * After a building is picked, this shows its label on the building tab, colours the unit tab
     * as the next step and greys the floor tab, with both of those tabs in the normal typeface.
     */
    private void updateBuildName(String name) {
        mTvBuildName.setText(name);
        mTvUnitName.setTextColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mViewUnit.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mTvUnitName.setTypeface(Typeface.DEFAULT);
        mTvFloorName.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
        mViewFloor.setBackgroundColor(Color.parseColor(DEFAULT_VIEW_COLOR));
        mTvFloorName.setTypeface(Typeface.DEFAULT);
    }

    /**
     * After a unit is picked, this shows it in bold on the unit tab and colours the floor tab as
     * the next step.
     */
    private void updateUnitName(String name) {
        mTvUnitName.setText(name);
        mTvUnitName.setTextColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mViewUnit.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mTvUnitName.setTypeface(Typeface.DEFAULT_BOLD);
        mTvFloorName.setTextColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mViewFloor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mTvFloorName.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Shows a floor label in bold on the floor tab and gives the floor tab the active colour.
     */
    public void updateRoomName(String name) {
        mTvFloorName.setText(name);
        mTvFloorName.setTextColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mViewFloor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sample_deploy));
        mTvFloorName.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Fills the popup_selected_name string resource with info for the summary line.
     */
    public void updateSelectedInfo(String info) {
        mSelectedInfo.setText(getContext().getString(R.string.popup_selected_name,info));
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides in from the bottom edge; the dismiss animation slides back out the same way.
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

    public interface FloorListener {
        /**
         * 点击某个条目
         *
         * @param build 楼栋下标
         * @param unit  单元下标
         * @param floor 楼层下标
         */
        void onItemClick(int build, int unit, int floor);
    }
}
