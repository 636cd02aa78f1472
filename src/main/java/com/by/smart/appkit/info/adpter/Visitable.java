/*
 * Items report their view type through a TypeFactory and accept string prop data.
 */
package com.by.smart.appkit.info.adpter;

public interface Visitable {
    int type(TypeFactory typeFactory);
    void setPropData(String propUpdateTime);
}
