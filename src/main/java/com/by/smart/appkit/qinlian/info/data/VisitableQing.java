/*
 * Lets each list item name its own view type by calling back into a QingTypeFactory.
 */
package com.by.smart.appkit.qinlian.info.data;

import com.by.smart.appkit.qinlian.info.QingTypeFactory;

public interface VisitableQing {
    int type(QingTypeFactory typeFactory);
}
