/*
 * Holds one timed action: an action type, a delay, a separate display delay and an optional list
 * of ActionListBean entries. Every instance is built through one of two constructors, since no
 * no-argument constructor exists.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class QingTimeActionBean {
    private int actionType;
    private List<ActionListBean> actionList;
    private int delayTime;
    private int showDelayTime;

    /**
     * Leaves showDelayTime at its default of 0, so entries built this way show no display delay
     * unless setShowDelayTime is called.
     */
    public QingTimeActionBean(int actionType, List<ActionListBean> actionList, int delayTime) {
        this.actionType = actionType;
        this.actionList = actionList;
        this.delayTime = delayTime;
    }

    public List<ActionListBean> getActionList() {
        return actionList;
    }

    public int getActionType() {
        return actionType;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getShowDelayTime() {
        return showDelayTime;
    }

    public void setActionList(List<ActionListBean> actionList) {
        this.actionList = actionList;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setShowDelayTime(int showDelayTime) {
        this.showDelayTime = showDelayTime;
    }

    /**
     * Builds an entry without actions: actionList is set to null explicitly, so getActionList
     * callers must handle null, and showDelayTime is stored independently of delayTime.
     */
    public QingTimeActionBean(int actionType, int delayTime, int showDelayTime) {
        this.actionType = actionType;
        this.delayTime = delayTime;
        this.actionList = null;
        this.showDelayTime = showDelayTime;
    }
}
