package com.by.smart.appkit.qinlian.info;

import android.view.View;

import com.by.smart.appkit.qinlian.info.holder.AbstractViewHolder;

/**
 * Turns an item kind into a view-type id and builds the matching holder for each id.
 */
public interface QingTypeFactory {
    int type(QingInfoViewHolderTypeEnum viewHolderType);

    AbstractViewHolder createViewHolder(View view, int type);
}
