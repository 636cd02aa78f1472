/*
 * Contract that maps a holder kind to a view-type id and builds the matching view holder from an
 * inflated view.
 */
package com.by.smart.appkit.info.adpter;

import android.view.View;

import com.by.smart.appkit.info.adpter.viewholders.AbstractViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;

public interface TypeFactory {
    int type(InfoViewHolderTypeEnum holderTypeEnum);
    AbstractViewHolder createViewHolder(View v, int type);
}
