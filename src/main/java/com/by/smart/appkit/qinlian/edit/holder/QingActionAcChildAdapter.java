/*
 * Shows the editable properties of one action as a RecyclerView list, each row holding a name and
 * a value. The value is rendered by its value_type and, when value_map is set, replaced by the
 * matching entry name from value_list. Tapping an editable row goes through showSelectPopup, which
 * picks a choice list, a stepped range list or a text input dialog by ui_type. Each editor writes
 * the new value into the ValueGroupBean handed in through setData and rebinds that row. On close
 * it reports the row view and position to the listener from setItemClickListener.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.widget.QingActionSelectOnePopup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class QingActionAcChildAdapter extends RecyclerView.Adapter<QingActionAcChildAdapter.ViewHolder> {
    private static final String TAG = "QingActionAcChildAdapter";
    /**
     * Holds the caller's list by reference, so edits made in the popups change the caller's beans
     * in place. Null means no rows.
     */
    private List<ActionListBean.ValueGroupBean> mItemList;
    /**
     * When null, tapping a row opens no editor and closing an editor notifies no one.
     */
    private ByOnItemClickListener mListener;
    /**
     * Every value conversion goes through this instance. A value is written to JSON and read back
     * as the class that value_type names, whatever type the bean holds it as.
     */
    private Gson mGson = new Gson();

    public QingActionAcChildAdapter() {
        ByLog.d(TAG,"QingActionAcChildAdapter");

    }


    @Override
    public QingActionAcChildAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached, because
        // RecyclerView adds it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_action_ac_child_item, parent, false);
        return new QingActionAcChildAdapter.ViewHolder(itemView);
    }

    /**
     * Its two text views are filled by ButterKnife.bind through the generated binding class.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_qing_prop_name)
        TextView tvPropName;
        @BindView(R.id.tv_qing_prop_value)
        TextView tvPropValue;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            //点击事件是使用的时候设置的
        }
    }



    @Override
    public int getItemCount() {
        // With no data set, or with null passed to setData, the list shows zero rows.
        return mItemList == null ? 0 : mItemList.size();
    }


    /**
     * Replaces the whole list and redraws every row.
     */
    public void setData(List<ActionListBean.ValueGroupBean> itemlist) {
        this.mItemList = itemlist;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ByOnItemClickListener onItemOnClickListener) {//设置item点击事件
        mListener = onItemOnClickListener;
    }

    /**
     * childPosition must be a valid index into the current list. The row is rebound from its bean,
     * so it shows any value changed there.
     */
    public void updateOneItem(int childPosition) {
        ByLog.d(TAG,"updateOneItem");
        notifyItemChanged(childPosition);
    }

    @Override
    public void onBindViewHolder(QingActionAcChildAdapter.ViewHolder holder, int position) {
        // Returning here leaves the holder untouched, so a recycled row keeps the texts it showed
        // last.
        if (mItemList == null) {
            return;
        }
        ActionListBean.ValueGroupBean valueGroupItem = mItemList.get(position);
        if(valueGroupItem == null) {
            return;
        }
        holder.tvPropName.setText(valueGroupItem.getProp_name());
        ByLog.e(TAG,"onBindViewHolder name:"+valueGroupItem.getProp_name());
        // Any exception below is caught, such as a null value_type or a value that will not parse
        // as the declared type. The value text and click listener are then cleared by this bind.
        try {
            String valueType = valueGroupItem.getValue_type();
            ByLog.d(TAG,"onBindViewHolder valueType:"+valueType);
            // The JSON text of the current value is parsed again below as Integer, String, Boolean
            // or Float, according to valueType.
            String jsonValue = mGson.toJson(valueGroupItem.getValue());
            String showValue = "";
            boolean typeError = false;
            // Example: value 2 with value_map set and entries Low=1 and High=2 shows "High".
            // Without value_map it shows "2". When no entry matches, showValue stays empty.
            if(valueType.equals("int")) {
                int intValue = mGson.fromJson(jsonValue, Integer.class);
                // -1 is treated as having no reading: the text stays empty and the unit mark is
                // not appended below.
                if(intValue == -1) {
                    typeError = true;
                } else {
                    if(valueGroupItem.isValue_map()) {
                        for (ActionListBean.ValueGroupBean.ValueListBean itemValue : valueGroupItem.getValue_list()) {
                            int valueInt = mGson.fromJson(mGson.toJson(itemValue.getValue()), Integer.class);
                            if (valueInt == intValue) {
                                showValue = itemValue.getName();
                                break;
                            }
                        }
                    } else {
                        showValue = Integer.toString(intValue);
                    }
                }
            } else if(valueType.equals("string")) {
                String strValue = mGson.fromJson(jsonValue, String.class);
                // As with int, a mapped string shows the name of the first entry whose value is
                // equal, or nothing if none is.
                if(valueGroupItem.isValue_map()) {
                    for (ActionListBean.ValueGroupBean.ValueListBean itemValue : valueGroupItem.getValue_list()) {
                        String valueStr = mGson.fromJson(mGson.toJson(itemValue.getValue()), String.class);
                        if (valueStr.equals(strValue)) {
                            showValue = itemValue.getName();
                            break;
                        }
                    }
                } else {
                    showValue = strValue;
                }
            } else if(valueType.equals("bool")) {
                Boolean boolValue = mGson.fromJson(jsonValue, Boolean.class);
                if(valueGroupItem.isValue_map()) {
                    for (ActionListBean.ValueGroupBean.ValueListBean itemValue : valueGroupItem.getValue_list()) {
                        Boolean valueBool = mGson.fromJson(mGson.toJson(itemValue.getValue()), Boolean.class);
                        if (valueBool.equals(boolValue)) {
                            showValue = itemValue.getName();
                            break;
                        }
                    }
                } else {
                    showValue = Boolean.toString(boolValue);
                }
            } else if(valueType.equals("float")) {
                float floatValue = mGson.fromJson(jsonValue, Float.class);
                if(valueGroupItem.isValue_map()) {
                    for (ActionListBean.ValueGroupBean.ValueListBean itemValue : valueGroupItem.getValue_list()) {
                        float valueFloat = mGson.fromJson(mGson.toJson(itemValue.getValue()), Float.class);
                        // Floats match within 0.1, taking the first entry in list order: a value
                        // of 25.0 selects an entry of 25.05 but not one of 25.2.
                        if (Math.abs(floatValue - valueFloat) < 0.1) {
                            showValue = itemValue.getName();
                            break;
                        }
                    }
                } else {
                    showValue = Float.toString(floatValue);
                }
            } else {
                // Any other value_type is shown as the raw JSON text of the value.
                showValue = mGson.toJson(valueGroupItem.getValue());
            }
            // The unit mark is added only to editable rows (un_edit 0), and not when the int -1
            // case fired. For example, 50 with unit mark "%" shows "50%".
            if(valueGroupItem.getUn_edit() == 0 && typeError == false) {
                showValue = showValue + valueGroupItem.getUnit_mark();
            }
            holder.tvPropValue.setText(showValue);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyToastUtils.showToast("position:"+position);
                }
            });

            // An editor opens only when a listener is registered and the row is editable. The bean
            // and position come from this bind. An exception while building the editor is printed
            // and dropped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null && valueGroupItem.getUn_edit() == 0) {
                        try {
                            showSelectPopup(holder.itemView,valueGroupItem,position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            holder.tvPropValue.setText("");
            // Clearing the click handler stops a recycled row from opening an editor for the item
            // it showed before.
            holder.itemView.setOnClickListener(null);
        }
    }



    /**
     * ui_type 1 picks from value_list names and 2 picks from a Min/Max/Step grid. 3 opens text
     * input, except for bool values, which reuse the name list. Any other ui_type only shows a
     * toast.
     */
    private void showSelectPopup(View itemView, ActionListBean.ValueGroupBean valueGroupItem, int childPosition) {
        int uiType = valueGroupItem.getUi_type();
        if(uiType == 1) {
            showActionMultiModePopup(itemView, valueGroupItem,childPosition);
        } else if(uiType == 2) {
            showActionStepPopup(itemView, valueGroupItem,childPosition);
        } else if(uiType == 3) {
            if(valueGroupItem.getValue_type().equals("bool")) {
                showActionMultiModePopup(itemView, valueGroupItem,childPosition);
            } else {
                showActionInputPopup(itemView, valueGroupItem,childPosition);
            }
        } else {
            MyToastUtils.showCustomToast("不支持uiType"+uiType,3,1);
        }
    }

    private void showActionMultiModePopup(View itemView, ActionListBean.ValueGroupBean valueGroupItem,int childPosition) {
        ByLog.d(TAG,"showActionMultiModePopup");
        QingActionSelectOnePopup selectOnePopup = new QingActionSelectOnePopup(itemView.getContext(),valueGroupItem.getProp_name());
        selectOnePopup.showPopupWindow();

        String valueType = valueGroupItem.getValue_type();
        String jsonValue = mGson.toJson(valueGroupItem.getValue());
        // The labels are the value_list names in list order. showPosition becomes the index of the
        // first entry whose value equals the current one.
        List<String> nameList = new ArrayList<>();
        int showPosition = -1;
        for(int i=0;i<valueGroupItem.getValue_list().size();i++) {
            nameList.add(valueGroupItem.getValue_list().get(i).getName());
            // After a match, later entries are still added as labels but are no longer compared.
            if(showPosition <0) {
                // Only int, bool and float values are compared. For string values showPosition
                // stays -1.
                if (valueType.equals("int")) {
                    int itemValue = mGson.fromJson(mGson.toJson(valueGroupItem.getValue_list().get(i).getValue()), Integer.class);
                    int showValue = mGson.fromJson(jsonValue, Integer.class);
                    if(itemValue == showValue) {
                        showPosition = i;
                    }
                } else if (valueType.equals("bool")) {
                    Boolean itemValue = mGson.fromJson(mGson.toJson(valueGroupItem.getValue_list().get(i).getValue()), Boolean.class);
                    Boolean showValue = mGson.fromJson(jsonValue, Boolean.class);
                    if(itemValue.equals(showValue)) {
                        showPosition = i;
                    }
                } else if(valueType.equals("float")) {
                    float itemValue = mGson.fromJson(mGson.toJson(valueGroupItem.getValue_list().get(i).getValue()), Float.class);
                    float showValue = mGson.fromJson(jsonValue, Float.class);
                    // Here floats match within 1.0: a current 25.0 selects whichever of 24.5 or
                    // 25.5 comes first.
                    if(Math.abs(showValue - itemValue) < 1.0) {
                        showPosition = i;
                    }
                }
            }
        }
        selectOnePopup.setData(nameList,showPosition);
        selectOnePopup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG,"onItemClick position:"+position);
                try {
                    // The popup position indexes value_list directly, and the chosen entry's raw
                    // value is copied into the bean. If that fails, the error is printed and the
                    // popup still closes.
                    valueGroupItem.setValue(valueGroupItem.getValue_list().get(position).getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectOnePopup.dismiss();
                // Rebinding the row makes its text show the new value through onBindViewHolder.
                notifyItemChanged(childPosition);
            }
        });
        selectOnePopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs when the popup closes, whether or not a choice was made, so mListener
                // hears of the row either way.
                if(mListener != null) {
                    mListener.onItemClick(itemView,childPosition);
                }
            }
        });

        selectOnePopup.showPopupWindow();
    }


    /**
     * Lists every value from Min to Max in Step increments, read from the value_list entries
     * marked Min, Max and Step. Missing marks leave min and max at 0 and step at 1.
     */
    private void showActionStepPopup(View itemView, ActionListBean.ValueGroupBean valueGroupItem,int childPosition) {
        ByLog.d(TAG,"showActionStepPopup");
        QingActionSelectOnePopup selectOnePopup = new QingActionSelectOnePopup(itemView.getContext(),valueGroupItem.getProp_name());
        selectOnePopup.showPopupWindow();
        String valueType = valueGroupItem.getValue_type();
        String jsonValue = mGson.toJson(valueGroupItem.getValue());
        List<String> nameList = new ArrayList<>();
        if (valueType.equals("int")) {
            int minInt = 0;
            int maxInt = 0;
            int stepInt = 1;
            for(ActionListBean.ValueGroupBean.ValueListBean itemValue:valueGroupItem.getValue_list()){
                if(itemValue.getMark().equals("Min")){
                    minInt = mGson.fromJson(mGson.toJson(itemValue.getValue()), Integer.class);
                }else if(itemValue.getMark().equals("Max")){
                    maxInt = mGson.fromJson(mGson.toJson(itemValue.getValue()), Integer.class);
                }else if(itemValue.getMark().equals("Step")){
                    stepInt = mGson.fromJson(mGson.toJson(itemValue.getValue()), Integer.class);
                }
            }
            int showValue = mGson.fromJson(jsonValue, Integer.class);
            int showPosition = -1;
            // When Max does not exceed Min, the list stays empty and nothing is preselected.
            if(maxInt > minInt) {
                int n = 0;
                int itemValue;
                // Example: Min 16, Max 31, Step 2 gives 15 / 2 + 1 = 8 entries, 16 through 30.
                // Integer division drops a top value that falls off the step grid.
                int totalNum = (maxInt - minInt) / stepInt + 1;
                ByLog.d(TAG,"setData total:"+totalNum);
                while (n < totalNum) {
                    itemValue = minInt + (stepInt * n);
                    nameList.add(Integer.toString(itemValue));
                    // Only an exact match preselects an entry. A current value off the grid, such
                    // as 17 above, leaves showPosition at -1.
                    if(showPosition < 0 && itemValue == showValue) {
                        showPosition = n;
                    }
                    n++;
                }
            }
            selectOnePopup.setData(nameList,showPosition);
        } else if (valueType.equals("float")) {
            float minFloat = 0.0f;
            float maxFloat = 0.0f;
            float stepFloat = 1.0f;
            for(ActionListBean.ValueGroupBean.ValueListBean itemValue:valueGroupItem.getValue_list()){
                if(itemValue.getMark().equals("Min")){
                    minFloat = mGson.fromJson(mGson.toJson(itemValue.getValue()), Float.class);
                }else if(itemValue.getMark().equals("Max")){
                    maxFloat = mGson.fromJson(mGson.toJson(itemValue.getValue()), Float.class);
                }else if(itemValue.getMark().equals("Step")){
                    stepFloat = mGson.fromJson(mGson.toJson(itemValue.getValue()), Float.class);
                }
            }
            float showValue = mGson.fromJson(jsonValue, Float.class);
            int showPosition = -1;
            if(maxFloat > minFloat) {
                int n = 0;
                float itemValue;
                // Example: Min 0.5, Max 2.0, Step 0.5 gives 1.5 / 0.5 + 1 = 4 entries: 0.5, 1.0,
                // 1.5 and 2.0. The int cast truncates any fraction.
                int totalNum = (int)((maxFloat - minFloat) / stepFloat + 1);
                ByLog.d(TAG,"setData total:"+totalNum);
                while (n < totalNum) {
                    itemValue = minFloat + (stepFloat * n);
                    nameList.add(Float.toString(itemValue));
                    // The first entry less than one step away is preselected. With the grid above,
                    // 1.2 is 0.7 from 0.5 and 0.2 from 1.0, so index 1 is chosen.
                    if(showPosition < 0 && Math.abs(itemValue - showValue) < stepFloat) {
                        showPosition = n;
                    }
                    n++;
                }
            }
            selectOnePopup.setData(nameList,showPosition);
        } else {
            // Other value types get no data on the popup, so the list is empty.
            ByLog.w(TAG,"setData valueType invalid");
        }

        selectOnePopup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG,"onItemClick position:"+position);
                try {
                    if (valueGroupItem.getValue_type().equals("int")) {
                        // The chosen label is parsed back to the number it was printed from, so
                        // the bean stores exactly the grid value shown.
                        int updateValue = mGson.fromJson(nameList.get(position), Integer.class);
                        ByLog.e(TAG,"onItemClick updateValue:"+updateValue);
                        valueGroupItem.setValue(updateValue);
                    } else if (valueGroupItem.getValue_type().equals("float")) {
                        float updateValue = mGson.fromJson(nameList.get(position), Float.class);
                        ByLog.e(TAG,"onItemClick updateValue:"+updateValue);
                        valueGroupItem.setValue(updateValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectOnePopup.dismiss();
                notifyItemChanged(childPosition);
            }
        });

        selectOnePopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ByLog.d(TAG,"onDismiss");
                if(mListener != null) {
                    mListener.onItemClick(itemView,childPosition);
                }
            }
        });
        selectOnePopup.showPopupWindow();
    }


    /**
     * Opens a text entry dialog that shows the allowed range and prop_desc and is prefilled with
     * the current value. Back and outside touches do not close it, so only its buttons do.
     */
    private void showActionInputPopup(View itemView, ActionListBean.ValueGroupBean valueGroupItem, int childPosition) {
        ByLog.d(TAG,"showActionInputPopup valueGroupItem:"+valueGroupItem.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.alert_action_input, null);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = view.findViewById(R.id.tv_action_title);
        tvTitle.setText(valueGroupItem.getProp_name());

        TextView tvContent = view.findViewById(R.id.tv_action_content);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        EditText editText = view.findViewById(R.id.et_action_iput);

        String valueType = valueGroupItem.getValue_type();
        String jsonValue = mGson.toJson(valueGroupItem.getValue());

        if (valueType.equals("int")) {
            int minInt = 0;
            int maxInt = 0;
            // Only the Min and Max marks are read for input; a Step entry is ignored. A missing
            // mark leaves its bound at 0.
            for(ActionListBean.ValueGroupBean.ValueListBean itemValue:valueGroupItem.getValue_list()){
                if(itemValue.getMark().equals("Min")){
                    minInt = mGson.fromJson(mGson.toJson(itemValue.getValue()), Integer.class);
                }else if(itemValue.getMark().equals("Max")){
                    maxInt = mGson.fromJson(mGson.toJson(itemValue.getValue()), Integer.class);
                }
            }
            // The hint shows min-max followed by the unit mark in brackets, and prop_desc is
            // appended on a new line when it is not empty.
            String tipInfo = "范围："+minInt+"-"+maxInt+"("+valueGroupItem.getUnit_mark()+")";
            tvContent.setText(tipInfo);
            String prop_desc = valueGroupItem.getProp_desc();
            if(prop_desc != null && !TextUtils.isEmpty(prop_desc)) {
                tvContent.append(System.getProperty("line.separator")+prop_desc);
            }
            int showValue = mGson.fromJson(jsonValue, Integer.class);
            String showString = Integer.toString(showValue);
            editText.setText(showString);
            // Puts the cursor after the prefilled text.
            editText.setSelection(showString.length());

            // These copies exist because the anonymous listener can only capture effectively final
            // locals.
            int finalMaxInt = maxInt;
            int finalMinInt = minInt;
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(editText.getText() != null){
                        String updateString = editText.getText().toString().trim();
                        ByLog.d(TAG,"showActionInputPopup int inputText:"+updateString);
                        try {
                            int updateValue = Integer.parseInt(updateString);
                            // The bounds are inclusive. With Min 16 and Max 30, both 16 and 30 are
                            // stored, while 31 shows the out-of-range toast.
                            if(updateValue <= finalMaxInt && updateValue >= finalMinInt) {
                                ByLog.e(TAG,"showActionInputPopup int updateValue:"+updateValue);
                                valueGroupItem.setValue(updateValue);
                                notifyItemChanged(childPosition);
                            } else {
                                MyToastUtils.showCustomToast("超范围，请重新输入！",3,1);
                                // Returning skips the cancel below, so the dialog stays open for
                                // another try.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToastUtils.showToast("输入数据格式异常");
                        }
                    }
                    if(dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        } else if (valueType.equals("float")) {
            float minFloat = 0.0f;
            float maxFloat = 0.0f;
            for(ActionListBean.ValueGroupBean.ValueListBean itemValue:valueGroupItem.getValue_list()){
                if(itemValue.getMark().equals("Min")){
                    minFloat = mGson.fromJson(mGson.toJson(itemValue.getValue()), Float.class);
                }else if(itemValue.getMark().equals("Max")){
                    maxFloat = mGson.fromJson(mGson.toJson(itemValue.getValue()), Float.class);
                }
            }
            float showValue = mGson.fromJson(jsonValue, Float.class);
            String tipInfo = "范围："+minFloat+"-"+maxFloat+"("+valueGroupItem.getUnit_mark()+")";
            tvContent.setText(tipInfo);
            String prop_desc = valueGroupItem.getProp_desc();
            if(prop_desc != null && !TextUtils.isEmpty(prop_desc)) {
                tvContent.append(System.getProperty("line.separator")+prop_desc);
            }
            String showString = Float.toString(showValue);
            editText.setText(showString);
            editText.setSelection(showString.length());

            float finalMaxFloat = maxFloat;
            float finalMinFloat = minFloat;
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(editText.getText() != null){
                        String updateString = editText.getText().toString().trim();
                        ByLog.d(TAG,"showActionInputPopup float inputText:"+updateString);

                        try {
                            float updateValue = Float.parseFloat(updateString);
                            // This is the same inclusive range test as the int branch, written as
                            // the negation of the out-of-range test.
                            if(!(updateValue > finalMaxFloat || updateValue < finalMinFloat)) {
                                ByLog.e(TAG,"showActionInputPopup float updateValue:"+updateValue);
                                valueGroupItem.setValue(updateValue);
                                notifyItemChanged(childPosition);
                            } else {
                                MyToastUtils.showCustomToast("超范围，请重新输入！",3,1);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToastUtils.showToast("输入数据格式异常");
                        }
                    }
                    if(dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        } else if (valueType.equals("string")) {
            String minString = "";
            String maxString = "";
            for(ActionListBean.ValueGroupBean.ValueListBean itemValue:valueGroupItem.getValue_list()){
                if(itemValue.getMark().equals("Min")){
                    minString = mGson.fromJson(mGson.toJson(itemValue.getValue()), String.class);
                }else if(itemValue.getMark().equals("Max")){
                    maxString = mGson.fromJson(mGson.toJson(itemValue.getValue()), String.class);
                }
            }
            String showValue = mGson.fromJson(jsonValue, String.class);
            String tipInfo = "范围："+minString+"-"+maxString+"("+valueGroupItem.getUnit_mark()+")";
            tvContent.setText(tipInfo);
            String prop_desc = valueGroupItem.getProp_desc();
            if(prop_desc != null && !TextUtils.isEmpty(prop_desc)) {
                tvContent.append(System.getProperty("line.separator")+prop_desc);
            }
            editText.setText(showValue);
            editText.setSelection(showValue.length());

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(editText.getText() != null){
                        String updateString = editText.getText().toString().trim();
                        ByLog.d(TAG,"showActionInputPopup string inputText:"+updateString);
                            // The trimmed text is stored as typed. The Min and Max strings appear
                            // only in the hint and are not compared.
                            valueGroupItem.setValue(updateString);
                            notifyItemChanged(childPosition);
                    }
                    if(dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        } else {
            // An unsupported type shows a message, and confirm only closes the dialog.
            ByLog.w(TAG,"showActionInputPopup invalid valueType:"+valueType);
            tvContent.setText("不支持"+valueType+"格式,请检查配置的数据格式！");
            editText.setText("");
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel writes nothing, but the dismiss listener below still runs.
                dialog.cancel();
            }
        });
        // Every close, from confirm or cancel, reaches this listener, so mListener hears of the
        // row whether or not its value changed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(mListener != null) {
                    mListener.onItemClick(itemView,childPosition);
                }
            }
        });

        dialog.show();
        editText.requestFocus();
        // Posting delays the keyboard toggle until after the dialog is shown and focus is
        // requested. With the keyboard hidden, toggleSoftInput shows it.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // 打开输入法
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // These window settings come after show(), once the dialog's window exists. The background
        // becomes transparent, and the width is the app screen width minus dip2px of 60.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ScreenUtils.getAppScreenWidth()- DensityUtil.dip2px(itemView.getContext(),60), ViewGroup.LayoutParams.WRAP_CONTENT);

    }



}
