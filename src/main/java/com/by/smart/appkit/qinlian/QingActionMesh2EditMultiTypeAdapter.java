/*
 * Turns a flat list of timed actions into RecyclerView rows: delay rows (type 1) keep a step in
 * showDelayTime and a running total in delayTime, and device rows (type 0) group the actions that
 * run at one total by device id. setData builds the rows from the actions, and addDelayTimeItem
 * appends a step at the end. modifyOneItem and deleteOneItem change one row and shift the delay of
 * the rows after it and of their actions. The edit methods hand back the device rows' actions
 * flattened in row order, so the caller gets the new times after each change. All of them work on
 * mItemList and call notifyDataSetChanged, and row clicks go to the listener with the row's
 * position at click time.
 */
package com.by.smart.appkit.qinlian;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.bean.QingTimeActionBean;
import com.by.smart.appkit.qinlian.edit.holder.AbstractMesh2EditActionVH;
import com.by.smart.appkit.qinlian.edit.holder.DelayTimeViewHolder;
import com.by.smart.appkit.qinlian.edit.holder.QingTimeEditActionViewHolder;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QingActionMesh2EditMultiTypeAdapter extends RecyclerView.Adapter<AbstractMesh2EditActionVH> {

    private final static String TAG = "Mesh2EditMultiTypeAdapter";
    /**
     * Rows in display order. The list stays null until setData or addDelayTimeItem runs, which is
     * why getItemCount, clearData and onBindViewHolder test for null. A delay row's total includes
     * its own step.
     */
    private List<QingTimeActionBean> mItemList;

    /**
     * Read on each click rather than at bind time, so a listener set after rows are bound still
     * gets clicks.
     */
    private ByOnItemClickListener mListener;

    public QingActionMesh2EditMultiTypeAdapter() {
        ByLog.d(TAG, "Mesh2EditMultiTypeAdapter");
    }

    private Integer getHashMapKeyFromIndex(Map hash,int index){
        Integer key=null;
        int i=0;
        for(Map.Entry<Integer,List<ActionListBean>> entry : ((Map<Integer,List<ActionListBean>>)hash).entrySet()){
            if(index==i){
                key=entry.getKey();
            }
            i++;
        }
        return key;
    }

    /**
     * Appends one delay row whose step is deltaTime and whose total is the sum of all existing
     * steps plus deltaTime. For example, steps 3 and 2 with deltaTime 4 give a row with total 9
     * and step 4. No device row or action is touched.
     */
    public void addDelayTimeItem(int deltaTime) {

        ByLog.d(TAG, "addDelayTimeItem delayTime:" + deltaTime);

        if (mItemList == null) {
            mItemList = new ArrayList<>();
        }

        int position = mItemList.size();

        int totalDelayTime = getTotalDelayTime();
        totalDelayTime = totalDelayTime + deltaTime;
        ByLog.d(TAG, "addDelayTimeItem totalDelayTime:" + totalDelayTime);

        mItemList.add(new QingTimeActionBean(1, totalDelayTime, deltaTime));

        ByLog.d(TAG, "addDelayTimeItem - position: " + position + ", list size: " + mItemList.size());

        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and keeps the same instance; a list that was never created is
     * skipped, and the view is still refreshed.
     */
    public void clearData() {
        ByLog.d(TAG, "clearData");
        if (mItemList != null) {
            mItemList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the row at position and returns the actions left in device rows, in row order. Any
     * exception, such as a bad position, is printed and null is returned. Deleting a delay row
     * that is not last takes its step out of every later total. With rows delay(total 3, step 3),
     * device@3, delay(total 5, step 2), device@5, deleting index 2 moves the last device row and
     * its actions to 3.
     */
    public List<ActionListBean> deleteOneItem(int position) {
        try {
            if (mItemList.get(position).getActionType() == 1) {
                //遍历后面的项
                if (position < mItemList.size() - 1) {
                    int deltaTime = mItemList.get(position).getShowDelayTime();
                    ByLog.d(TAG, "deleteOneItem deltaTime:" + deltaTime);
                    // previousPosition is only used for logging.
                    int previousPosition = position - 1;
                    int nextPosition = position + 1;
                    if (previousPosition >= 0) {
                        ByLog.d(TAG, "deleteOneItem previousDelayTime:" + mItemList.get(previousPosition).getDelayTime());
                    }
                    if (nextPosition < mItemList.size()) {

                        // Later delay rows keep their own step and only their totals move. Device
                        // rows also move each action's delay_time, so the returned actions match
                        // the rows.
                        for (int i = nextPosition; i < mItemList.size(); i++) {
                            ByLog.d(TAG, "deleteOneItem [" + i + "] in delayTime:" + mItemList.get(i).getDelayTime());
                            mItemList.get(i).setDelayTime(mItemList.get(i).getDelayTime() - deltaTime);
                            if (mItemList.get(i).getActionType() == 0) {
                                for (int j = 0; j < mItemList.get(i).getActionList().size(); j++) {
                                    mItemList.get(i).getActionList().get(j).setDelay_time(mItemList.get(i).getActionList().get(j).getDelay_time() - deltaTime);
                                    ByLog.d(TAG, "deleteOneItem " + mItemList.get(i).getActionList().get(j).getDevice_name() + mItemList.get(i).getActionList().get(j).getName() + mItemList.get(i).getActionList().get(j).getBy_value_name() + ", delayTime:" + mItemList.get(i).getActionList().get(j).getDelay_time());

                                }
                            }
                            ByLog.d(TAG, "deleteOneItem [" + i + "] out delayTime:" + mItemList.get(i).getDelayTime());
                        }
                    }
                }
            }


            // The removal comes after the shift, so the indices used above still point at the rows
            // that followed the deleted one.
            mItemList.remove(position);
            notifyDataSetChanged();
            List<ActionListBean> actionListBeanList = new ArrayList<>();
            for (QingTimeActionBean qingTimeActionBean : mItemList) {
                if (qingTimeActionBean.getActionType() == 0) {
                    actionListBeanList.addAll(qingTimeActionBean.getActionList());
                }
            }
            return actionListBeanList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when position is at or past the end of the list.
     */
    public QingTimeActionBean getCurrentItem(int position) {
        if (mItemList.size() <= position) {
            return null;
        }

        return mItemList.get(position);
    }

    /**
     * Returns the step of the nearest delay row above position. It returns 0 when position is 0 or
     * less, when the list is empty, or when no delay row comes before it. With rows delay(step 3),
     * device, delay(step 2), device, position 3 gives 2.
     */
    public int getCurrentShowDelayTime(int position) {
        // 检查输入参数是否有效
        if (position <= 0 || mItemList == null || mItemList.isEmpty()) {
            return 0;
        }

        // 从当前位置向前遍历，寻找第一个 actionType == 1 的项
        for (int i = position - 1; i >= 0; i--) {
            QingTimeActionBean item = mItemList.get(i);

            // 找到 actionType 为 1 的项，返回其 showDelayTime
            if (item.getActionType() == 1) {
                ByLog.d(TAG, String.format("Found delay item at position %d with delay: %d",
                        i, item.getShowDelayTime()));
                return item.getShowDelayTime();
            }
        }

        return 0;
    }

    /**
     * Sums the steps of the delay rows before position, which is the delay in effect at that row.
     * Position may be as large as the list size, and that value gives the same sum as
     * getTotalDelayTime.
     */
    public int getCurrentTotalDelayTime(int position) {

        ByLog.d(TAG, "getCurrentTotalDelayTime position:" + position);
        int totalDelayTime = 0;
        for (int i = 0; i < position; i++) {
            QingTimeActionBean qingTimeActionBean = mItemList.get(i);
            if (qingTimeActionBean.getActionType() == 1) {
                totalDelayTime = totalDelayTime + qingTimeActionBean.getShowDelayTime();
            }
        }

        return totalDelayTime;
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * The action type is also the view type, so onCreateViewHolder gets 0 for device rows and
     * another value for delay rows.
     */
    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).getActionType();
    }

    /**
     * Sums the steps of all delay rows. This matches the last delay row's total while each total
     * was built from the steps before it.
     */
    public int getTotalDelayTime() {
        int totalDelayTime = 0;
        for (QingTimeActionBean qingTimeActionBean : mItemList) {
            if (qingTimeActionBean.getActionType() == 1) {
                totalDelayTime = totalDelayTime + qingTimeActionBean.getShowDelayTime();
            }
        }
        ByLog.d(TAG, "getTotalDelayTime totalDelayTime:" + totalDelayTime);
        return totalDelayTime;
    }

    /**
     * Sets the step of the row at position to deltaTime and moves that row's own total by the
     * change. For a delay row, every later row and its actions shift by the same change. Changing
     * a step from 3 to 5 gives +2, so a later device row at 5 moves to 7. Returns the flattened
     * device actions, or null if an exception was caught.
     */
    public List<ActionListBean> modifyOneItem(int position, int deltaTime) {
        try {
            QingTimeActionBean qingTimeActionBean = mItemList.get(position);
            // The old step is read before the setter, so the change is the new value minus the old
            // one.
            int showDelayTime = mItemList.get(position).getShowDelayTime();
            mItemList.get(position).setShowDelayTime(deltaTime);
            int changeDeltaTime = deltaTime - showDelayTime;
            ByLog.d(TAG, "changeDeltaTime:" + changeDeltaTime);
            mItemList.get(position).setDelayTime(mItemList.get(position).getDelayTime() + changeDeltaTime);
            if (qingTimeActionBean.getActionType() == 1) {
                //遍历后面的项
                if (position < mItemList.size() - 1) {
                    ByLog.d(TAG, "modifyOneItem deltaTime:" + mItemList.get(position).getShowDelayTime());
                    int nextPosition = position + 1;
                    if (nextPosition < mItemList.size()) {

                        for (int i = nextPosition; i < mItemList.size(); i++) {
                            ByLog.d(TAG, "modifyOneItem [" + i + "] in delayTime:" + mItemList.get(i).getDelayTime());
                            mItemList.get(i).setDelayTime(mItemList.get(i).getDelayTime() + changeDeltaTime);
                            if (mItemList.get(i).getActionType() == 0) {
                                for (int j = 0; j < mItemList.get(i).getActionList().size(); j++) {
                                    mItemList.get(i).getActionList().get(j).setDelay_time(mItemList.get(i).getActionList().get(j).getDelay_time() + changeDeltaTime);
                                    ByLog.d(TAG, "modifyOneItem " + mItemList.get(i).getActionList().get(j).getDevice_name() + mItemList.get(i).getActionList().get(j).getName() + mItemList.get(i).getActionList().get(j).getBy_value_name() + ", delayTime:" + mItemList.get(i).getActionList().get(j).getDelay_time());
                                }
                            }
                            ByLog.d(TAG, "modifyOneItem [" + i + "] out delayTime:" + mItemList.get(i).getDelayTime());
                        }
                    }
                }
            }

            notifyDataSetChanged();
            List<ActionListBean> actionListBeanList = new ArrayList<>();
            for (QingTimeActionBean itemActionBean : mItemList) {
                if (itemActionBean.getActionType() == 0) {
                    actionListBeanList.addAll(itemActionBean.getActionList());
                }
            }
            return actionListBeanList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds all rows from actions and sorts actionList in place by its natural order. The old
     * list is cleared, but its last delay row is copied first, so a trailing delay that has no
     * actions after it lives through the rebuild.
     */
    public void setData(List<ActionListBean> actionList) {
        QingTimeActionBean lastDelayTimeItem = null;
        if (mItemList == null) {
            mItemList = new ArrayList<>();
        } else {
            int itemSize = mItemList.size();
            if (itemSize > 0) {
                List<Integer> indexList = new ArrayList<>();
                // Walks backwards, so index 0 of indexList is the last delay row and index 1 is
                // the delay row before it.
                for (int i = itemSize - 1; i >= 0; i--) {
                    if (mItemList.get(i).getActionType() == 1) {
                        indexList.add(i);
                    }
                }
                if (indexList.size() > 0) {
                    QingTimeActionBean temp = mItemList.get(indexList.get(0));
                    ByLog.d(TAG, "temp.getDelayTime() " + temp.getDelayTime());
                    lastDelayTimeItem = new QingTimeActionBean(temp.getActionType(), temp.getDelayTime(), temp.getShowDelayTime());
                    // With two or more delay rows, the copy's step becomes the sum of the last two
                    // steps; steps 3 and 2 give 5. It is set again from the rebuilt rows before the
                    // copy is added.
                    if (indexList.size() > 1) {
                        temp = mItemList.get(indexList.get(1));
                        lastDelayTimeItem.setShowDelayTime(lastDelayTimeItem.getShowDelayTime() + temp.getShowDelayTime());
                    }
                    ByLog.d(TAG, "setData lastDelayTimeItem getDelayTime:" + lastDelayTimeItem.getDelayTime() + ", getShowDelayTime" + lastDelayTimeItem.getShowDelayTime());
                }
            }
            mItemList.clear();
        }


        // Groups actions by delay_time in the order each value first appears after the sort. Each
        // key becomes one delay row followed by its device rows.
        LinkedHashMap<Integer, List<ActionListBean>> linkedHashMap = new LinkedHashMap<>();

        Collections.sort(actionList);

        for (ActionListBean actionListBean : actionList) {
            int delayTime = actionListBean.getDelay_time();
            ByLog.d(TAG, "setData " + actionListBean.getDevice_name() + actionListBean.getName() + actionListBean.getBy_value_name() + ", delayTime:" + delayTime);
            List<ActionListBean> list = linkedHashMap.get(delayTime);
            if (list == null) {
                list = new ArrayList<>();
                linkedHashMap.put(delayTime, list);
            }
            list.add(actionListBean);
        }
        for (Integer totalDelayTime : linkedHashMap.keySet()) {
            List<ActionListBean> actionListBeans = linkedHashMap.get(totalDelayTime);
            ByLog.d(TAG, "setData totalDelayTime key:" + totalDelayTime);

            // The step is the key minus the steps of the delay rows already added for other keys.
            // With keys 0, 3 and 5, the delay rows get steps 3 and 2.
            int showDelayTime = totalDelayTime;

            //获取之前的 delayItem的数据
            for (QingTimeActionBean itemQingTimeActionBean : mItemList) {
                if (itemQingTimeActionBean.getActionType() == 1) {
                    if (itemQingTimeActionBean.getDelayTime() != totalDelayTime) {
                        showDelayTime = showDelayTime - itemQingTimeActionBean.getShowDelayTime();
                    }
                }
            }

            ByLog.d(TAG, "setData showDelayTime:" + showDelayTime);

            // A group at delay 0 gets no delay row, so its device rows have no delay above them.
            if (totalDelayTime != 0) {
                ByLog.d(TAG, "setData add delayTimeItem:" + totalDelayTime);
                mItemList.add(new QingTimeActionBean(1, totalDelayTime, showDelayTime));
            }

            if (actionListBeans.isEmpty()) {
                continue;
            }

            // Inside one delay, actions are split into one device row per housetype_device_id, in
            // first-seen order. Each device row stores the group's total delay.
            LinkedHashMap<Integer, List<ActionListBean>> hashMap = new LinkedHashMap<>();

            Collections.sort(actionListBeans);
            for (ActionListBean action : actionListBeans) {
                int deviceId = action.getHousetype_device_id();
                List<ActionListBean> list = hashMap.get(deviceId);
                if (list == null) {
                    list = new ArrayList<>();
                    hashMap.put(deviceId, list);
                }
                list.add(action);
            }
            for (Integer deviceId : hashMap.keySet()) {
                List<ActionListBean> deviceActions = hashMap.get(deviceId);
                ByLog.d(TAG, "setData add tripleItem:" + deviceId);
                mItemList.add(new QingTimeActionBean(0, deviceActions, totalDelayTime));
            }
        }

        // The copied delay is dropped when the last rebuilt row already has its total, because
        // actions now sit at that delay. Otherwise its step becomes its total minus the rebuilt
        // steps, so a total of 8 after steps summing to 5 gives 3. The copy is then appended last.
        if (lastDelayTimeItem != null) {

            boolean isAdd = true;
            if (mItemList.size() > 0) {
                QingTimeActionBean tempItem = mItemList.get(mItemList.size() - 1);
                if (tempItem.getDelayTime() == lastDelayTimeItem.getDelayTime()) {
                    isAdd = false;
                    ByLog.d(TAG, "setData ignore lastDelayTimeItem, include device");
                }
            }
            if (isAdd) {
                lastDelayTimeItem.setShowDelayTime(lastDelayTimeItem.getDelayTime() - getTotalDelayTime());
                mItemList.add(lastDelayTimeItem);
                ByLog.d(TAG, "setData add lastDelayTimeItem");
            }

        }

        notifyDataSetChanged();
    }

    public void setItemListener(ByOnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Rebinds that one row from mItemList as it stands; no data is changed here.
     */
    public void updateOneItem(int position) {
        ByLog.d(TAG, "updateOneItem");
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(AbstractMesh2EditActionVH holder, final int position) {
        ByLog.e(TAG, "onBindViewHolder position:" + position);
        if (mItemList == null) {
            return;
        }
        // Device rows bind their action list and delay rows bind their step, which matches the
        // holder that onCreateViewHolder picked for the same type.
        if (mItemList.get(position).getActionType() == 0) {
            holder.bind(mItemList.get(position).getActionList());
        } else {
            holder.bind(mItemList.get(position).getShowDelayTime());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because delete and rebuild move rows, so the
                // position captured at bind time can be out of date. A negative value means the
                // holder has no adapter position, and the click is ignored.
                int bindingPosition = holder.getBindingAdapterPosition();
                ByLog.d(TAG, "onClick position:" + position + ", bindingPosition:" + bindingPosition);

                if (bindingPosition < 0) {
                    return;
                }
                if (mListener != null) {
                    mListener.onItemClick(view, bindingPosition);
                }
            }
        });
    }

    /**
     * Type 0 inflates the device action layout; any other type inflates the delay layout.
     */
    @Override
    public AbstractMesh2EditActionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        ByLog.d(TAG, "onCreateViewHolder viewType:" + viewType);
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_mesh2_edit_scene_action_item, parent, false);
            return new QingTimeEditActionViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_mesh2_action_time_item, parent, false);
        return new DelayTimeViewHolder(view);
    }

}
