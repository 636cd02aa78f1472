/*
 * Base class for the device-item view holders. The constructor binds the annotated view fields
 * through ButterKnife. Callers set or clear one shared listener. Subclasses fill their views in
 * bind and read that listener when the user taps, and in most of them a null listener counts as
 * offline.
 */
package com.by.smart.appkit.info.adpter.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.OnDeviceInfoChangeListener;
import com.by.smart.appkit.info.entities.DeviceItemBean;

/**
 * ViewHolder的抽象基类，持有设备信息变化监听器，并绑定ButterKnife视图
 *
 * @param <T> 数据类型
 */
public abstract class AbstractViewHolder<T extends DeviceItemBean> extends RecyclerView.ViewHolder {

  /**
   * Null until addOnCheckedChangeListener runs and again after removeOnCheckedChangeListener, so
   * subclasses must check it before each callback.
   */
  protected OnDeviceInfoChangeListener mListener;

  public AbstractViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  /**
   * 设置开关变化的监听器
   *
   * @param listener 监听器
   */
  public void addOnCheckedChangeListener(OnDeviceInfoChangeListener listener) {
    mListener = listener;
  }

  /**解绑*/
  public void removeOnCheckedChangeListener() {
    mListener = null;
  }

  /**
   * 绑定数据，在子类中实现，由onBindViewHolder进行调用
   *
   * @param data 数据
   */
  public abstract void bind(T data);

}
