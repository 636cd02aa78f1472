/*
 * A classic SmartRefreshLayout load-more footer whose "no more data" text can be replaced at
 * runtime by updateNothingText, which sets the inherited mTextNothing field.
 */
package com.by.smart.appkit.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.footer.ClassicsFooter;

public class ProjectViewFooter extends ClassicsFooter {
    public ProjectViewFooter(Context context) {
        super(context);
    }

    public ProjectViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateNothingText(String atext){
        mTextNothing=atext;
    }

}
