/*
 * Translates holder kinds into layout resource ids and back into view holders, so a layout id
 * serves as the RecyclerView view type. type runs first, when the adapter asks for an item's view
 * type. The adapter then inflates that id, and createViewHolder switches on the same id to choose
 * the holder class. The two switches must stay paired: a kind added to type without a matching
 * case in createViewHolder makes creation throw. The class holds no state.
 */
package com.by.smart.appkit.info.adpter;

import android.view.View;

import com.by.smart.appkit.R;
import com.by.smart.appkit.info.adpter.exception.TypeNotSupportedException;
import com.by.smart.appkit.info.adpter.viewholders.AbstractViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.ActionViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.ColorViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.CountViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.DatePickerViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.DefaultViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.FirmwareViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.GroupViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;
import com.by.smart.appkit.info.adpter.viewholders.InputAnyViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.InputTextViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.InputViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.InvalidViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.MoreChooseOneViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.ProgressViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.ResetSwitchViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.SwitchViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.TextViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.TitlesViewHolder;
import com.by.smart.appkit.utils.ByLog;

public class TypeFactoryForList implements TypeFactory {
    private static final String TAG = "TypeFactoryForList";

    @Override
    public int type(InfoViewHolderTypeEnum holderTypeEnum) {
        // Starts at the invalid layout, so InvalidViewHolder and any kind without a case below
        // both resolve to it.
        int typeLayout = R.layout.invalid_view_item;

        // holderTypeEnum must not be null, since switching on a null enum throws
        // NullPointerException.
        switch (holderTypeEnum) {
            case InvalidViewHolder:
                break;
            case DefaultViewHolder:
                typeLayout = R.layout.default_view_item;
                break;
            case SwitchViewHolder:
                typeLayout = R.layout.switch_view_item;
                break;
            case ProgressViewHolder:
                typeLayout = R.layout.progress_view_item;
                break;
            case CountViewHolder:
                typeLayout = R.layout.count_view_item;
                break;
            case FirmwareViewHolder:
                typeLayout = R.layout.firmware_view_item;
                break;
            case ResetSwitchViewHolder:
                typeLayout = R.layout.reset_switch_view_item;
                break;
            case TextViewHolder:
                typeLayout = R.layout.text_view_item;
                break;
            // The names differ here: the TitleViewHolder kind maps to titles_view_item, which
            // createViewHolder turns into a TitlesViewHolder.
            case TitleViewHolder:
                typeLayout = R.layout.titles_view_item;
                break;
            case GroupViewHolder:
                typeLayout = R.layout.group_view_item;
                break;
            case ColorViewHolder:
                typeLayout = R.layout.color_view_item;
                break;
            case InputViewHolder:
                typeLayout = R.layout.input_view_item;
                break;
            case MoreChooseOneViewHolder:
                typeLayout = R.layout.more_choose_view_item;
                break;
            case ActionViewHolder:
                typeLayout = R.layout.action_view_item;
                break;
            case InputTextViewHolder:
                typeLayout = R.layout.input_text_view_item;
                break;
            case InputAnyViewHolder:
                typeLayout = R.layout.input_any_view_item;
                break;
            case DatePickerViewHolder:
                typeLayout = R.layout.date_picker_info_item;
                break;
            // Unlisted kinds land here and keep the invalid layout, so they render as invalid
            // items rather than failing.
            default:
                break;
        }

        return typeLayout;
    }

    @Override
    public AbstractViewHolder createViewHolder(View v, int type) {
        AbstractViewHolder abstractViewHolder;

        // Cases are the same R.layout ids that type returns, and every id type can return has a
        // case here.
        switch (type) {
            case R.layout.invalid_view_item:
                abstractViewHolder = new InvalidViewHolder(v);
                break;
            case R.layout.default_view_item:
                ByLog.d(TAG, "to create DefaultViewHolder");
                abstractViewHolder = new DefaultViewHolder(v);
                break;
            case R.layout.switch_view_item:
                abstractViewHolder = new SwitchViewHolder(v);
                break;
            case R.layout.progress_view_item:
                abstractViewHolder = new ProgressViewHolder(v);
                break;
            case R.layout.count_view_item:
                abstractViewHolder = new CountViewHolder(v);
                break;
            case R.layout.firmware_view_item:
                abstractViewHolder = new FirmwareViewHolder(v);
                break;
            case R.layout.reset_switch_view_item:
                abstractViewHolder = new ResetSwitchViewHolder(v);
                break;
            case R.layout.text_view_item:
                abstractViewHolder = new TextViewHolder(v);
                break;
            case R.layout.titles_view_item:
                abstractViewHolder = new TitlesViewHolder(v);
                break;
            case R.layout.group_view_item:
                abstractViewHolder = new GroupViewHolder(v);
                break;
            case R.layout.color_view_item:
                abstractViewHolder = new ColorViewHolder(v);
                break;
            case R.layout.input_view_item:
                abstractViewHolder = new InputViewHolder(v);
                break;
            case R.layout.more_choose_view_item:
                abstractViewHolder = new MoreChooseOneViewHolder(v);
                break;
            case R.layout.action_view_item:
                abstractViewHolder = new ActionViewHolder(v);
                break;
            case R.layout.input_text_view_item:
                abstractViewHolder = new InputTextViewHolder(v);
                break;
            case R.layout.input_any_view_item:
                abstractViewHolder = new InputAnyViewHolder(v);
                break;
            case R.layout.date_picker_info_item:
                abstractViewHolder = new DatePickerViewHolder(v);
                break;
            // Reached only for ids that type never returns, such as a view type from some other
            // source; the message carries the numeric id.
            default:
                throw TypeNotSupportedException.create(String.format("LayoutType: %d", type));
        }

        return abstractViewHolder;
    }
}
