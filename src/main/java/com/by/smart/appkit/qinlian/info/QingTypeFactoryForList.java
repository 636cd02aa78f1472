/*
 * Links the two ends of the list: type() turns an item kind into a layout resource id, and
 * createViewHolder turns that id back into a holder class. The two switches must stay in step,
 * because the adapter inflates the id from type() and then passes it to createViewHolder. For
 * example, a SwitchData item gives SwitchViewHolder, which maps to switch_view_item; that layout
 * is inflated and a SwitchViewHolder wraps it.
 */
package com.by.smart.appkit.qinlian.info;

import android.view.View;

import com.by.smart.appkit.R;
import com.by.smart.appkit.qinlian.info.holder.AbstractViewHolder;
import com.by.smart.appkit.qinlian.info.holder.ActionViewHolder;
import com.by.smart.appkit.qinlian.info.holder.ColorViewHolder;
import com.by.smart.appkit.qinlian.info.holder.CountViewHolder;
import com.by.smart.appkit.qinlian.info.holder.DefaultViewHolder;
import com.by.smart.appkit.qinlian.info.holder.FirmwareViewHolder;
import com.by.smart.appkit.qinlian.info.holder.GroupViewHolder;
import com.by.smart.appkit.qinlian.info.holder.InputTextViewHolder;
import com.by.smart.appkit.qinlian.info.holder.InputViewHolder;
import com.by.smart.appkit.qinlian.info.holder.InvalidViewHolder;
import com.by.smart.appkit.qinlian.info.holder.MoreChooseOneViewHolder;
import com.by.smart.appkit.qinlian.info.holder.ProgressViewHolder;
import com.by.smart.appkit.qinlian.info.holder.SwitchViewHolder;
import com.by.smart.appkit.qinlian.info.holder.TextViewHolder;
import com.by.smart.appkit.qinlian.info.holder.TitlesViewHolder;

public class QingTypeFactoryForList implements QingTypeFactory {

    private static final String TAG = "TypeFactoryForList";

    /**
     * Receives the already inflated view and the layout id it came from. It chooses the holder by
     * that id alone and never looks at the item itself.
     */
    @Override
    public AbstractViewHolder createViewHolder(View view, int viewType) {
        AbstractViewHolder holder;
        // Thirteen layout ids have their own holder. Each one pairs with exactly one of the
        // thirteen explicit cases in type() below.
        switch (viewType) {
            case R.layout.color_view_item:
                holder = new ColorViewHolder(view);
                break;
            case R.layout.count_view_item:
                holder = new CountViewHolder(view);
                break;
            case R.layout.firmware_view_item:
                holder = new FirmwareViewHolder(view);
                break;
            case R.layout.input_text_view_item:
                holder = new InputTextViewHolder(view);
                break;
            case R.layout.group_view_item:
                holder = new GroupViewHolder(view);
                break;
            case R.layout.input_view_item:
                holder = new InputViewHolder(view);
                break;
            case R.layout.invalid_view_item:
                holder = new InvalidViewHolder(view);
                break;
            case R.layout.action_view_item:
                holder = new ActionViewHolder(view);
                break;
            case R.layout.progress_view_item:
                holder = new ProgressViewHolder(view);
                break;
            case R.layout.switch_view_item:
                holder = new SwitchViewHolder(view);
                break;
            case R.layout.text_view_item:
                holder = new TextViewHolder(view);
                break;
            case R.layout.titles_view_item:
                holder = new TitlesViewHolder(view);
                break;
            case R.layout.more_choose_view_item:
                holder = new MoreChooseOneViewHolder(view);
                break;
            // Catches default_view_item and any id with no case above. Such rows get a
            // DefaultViewHolder rather than an error.
            default:
                holder = new DefaultViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Called from each item's type() override. The result is used both as the RecyclerView view
     * type and as the layout to inflate.
     */
    @Override
    public int type(QingInfoViewHolderTypeEnum viewHolderType) {
        int type;
        // A null argument would throw NullPointerException here, since switching on an enum
        // dereferences it. The TitleViewHolder kind maps to titles_view_item, which
        // createViewHolder pairs with TitlesViewHolder.
        switch (viewHolderType) {
            case SwitchViewHolder:
                type = R.layout.switch_view_item;
                break;
            case InvalidViewHolder:
                type = R.layout.invalid_view_item;
                break;
            case TitleViewHolder:
                type = R.layout.titles_view_item;
                break;
            case TextViewHolder:
                type = R.layout.text_view_item;
                break;
            case FirmwareViewHolder:
                type = R.layout.firmware_view_item;
                break;
            case CountViewHolder:
                type = R.layout.count_view_item;
                break;
            case ProgressViewHolder:
                type = R.layout.progress_view_item;
                break;
            case GroupViewHolder:
                type = R.layout.group_view_item;
                break;
            case ColorViewHolder:
                type = R.layout.color_view_item;
                break;
            case InputViewHolder:
                type = R.layout.input_view_item;
                break;
            case ActionViewHolder:
                type = R.layout.action_view_item;
                break;
            case InputTextViewHolder:
                type = R.layout.input_text_view_item;
                break;
            case MoreChooseOneViewHolder:
                type = R.layout.more_choose_view_item;
                break;
            // Only the DefaultViewHolder kind lands here, because every other enum constant has
            // its own case. It yields default_view_item, which createViewHolder handles in its own
            // default branch.
            default:
                type = R.layout.default_view_item;
                break;
        }
        return type;
    }
}
