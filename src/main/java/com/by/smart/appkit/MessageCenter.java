/*
 * Lazily created singleton that builds one BYDeploy and one BYSmartDeploy from the context it
 * first receives. getInstance uses no locking, and later calls ignore their context and return the
 * first instance.
 */
package com.by.smart.appkit;

import android.content.Context;

import com.by.smart.appkit.CommonModule.BYDeploy;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;

public class MessageCenter {
    private static MessageCenter mCenter;
    BYDeploy byDeploy;
    BYSmartDeploy bySmartDeploy;

    public static MessageCenter getInstance(Context context) {
        if (mCenter == null) {
            mCenter = new MessageCenter(context);
        }
        return mCenter;
    }

    private MessageCenter(Context context) {
        if (mCenter == null) {
            init(context);
        }
    }

    private void init(Context context) {
        this.byDeploy = new BYDeploy();
        this.bySmartDeploy = new BYSmartDeploy(context);
    }
}
