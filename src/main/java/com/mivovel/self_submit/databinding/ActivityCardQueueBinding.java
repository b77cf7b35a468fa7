/*
 * Abstract binding for the card queue layout. It holds a final reference to each named view of
 * that layout and the five bindable variables, and leaves the setters to the concrete subclass.
 * The views are passed in once, through the constructor, and never change after that. The static
 * inflate and bind helpers all go through ViewDataBinding with R.layout.activity_card_queue. The
 * overloads without a component argument pass DataBindingUtil's default component.
 */
package com.mivovel.self_submit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mivovel.self_submit.R;
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse;
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity;
import com.mivovel.self_submit.widget.ToolbarLayout;

public abstract class ActivityCardQueueBinding extends ViewDataBinding {
  @NonNull
  public final TextView back;

  @NonNull
  public final Button btnCancelPrintQueue;

  @NonNull
  public final LinearLayout btnGroup;

  @NonNull
  public final Button btnPrintQueue;

  @NonNull
  public final ImageView chatBubble;

  @NonNull
  public final RelativeLayout containerCardQueue;

  @NonNull
  public final ImageView imgLogoQQ;

  @NonNull
  public final ImageView imgQQ;

  @NonNull
  public final ImageView logoHospital;

  @NonNull
  public final RelativeLayout relativeFooter;

  @NonNull
  public final TextView roomName;

  @NonNull
  public final TextView stationName;

  @NonNull
  public final ToolbarLayout toolBardataCard;

  @NonNull
  public final TextView txtAppointment;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtFooter1;

  @NonNull
  public final TextView txtFooter2;

  @NonNull
  public final TextView txtLabel;

  @NonNull
  public final TextView txtLine;

  @NonNull
  public final TextView txtQueueNo;

  @NonNull
  public final TextView txtRefNo;

  @NonNull
  public final TextView txtTime;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtWaitingQueue;

  /**
   * Activity whose methods the click handlers call. While it is null, every click does nothing.
   */
  @Bindable
  protected DataCardQueueActivity mDataCardQActivity;

  /**
   * The subclass writes this string unchanged into txtDate.
   */
  @Bindable
  protected String mDate;

  /**
   * The subclass shows this in txtRefNo with the prefix "HN ". A null or empty value hides that
   * view.
   */
  @Bindable
  protected String mHnCode;

  /**
   * Written unchanged into txtWaitingQueue.
   */
  @Bindable
  protected String mWaiting;

  /**
   * Source of the room, station, queue number, time and appointment texts. The print button also
   * passes it to printQCard.
   */
  @Bindable
  protected CheckQueueScanResponse mViewModel;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass passes
   * 0. Each view argument is stored exactly as received, so the subclass must pass the views in
   * this parameter order.
   */
  protected ActivityCardQueueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView back, Button btnCancelPrintQueue, LinearLayout btnGroup, Button btnPrintQueue,
      ImageView chatBubble, RelativeLayout containerCardQueue, ImageView imgLogoQQ,
      ImageView imgQQ, ImageView logoHospital, RelativeLayout relativeFooter, TextView roomName,
      TextView stationName, ToolbarLayout toolBardataCard, TextView txtAppointment, TextView txtDate,
      TextView txtFooter1, TextView txtFooter2, TextView txtLabel, TextView txtLine,
      TextView txtQueueNo, TextView txtRefNo, TextView txtTime, TextView txtTitle,
      TextView txtWaitingQueue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.btnCancelPrintQueue = btnCancelPrintQueue;
    this.btnGroup = btnGroup;
    this.btnPrintQueue = btnPrintQueue;
    this.chatBubble = chatBubble;
    this.containerCardQueue = containerCardQueue;
    this.imgLogoQQ = imgLogoQQ;
    this.imgQQ = imgQQ;
    this.logoHospital = logoHospital;
    this.relativeFooter = relativeFooter;
    this.roomName = roomName;
    this.stationName = stationName;
    this.toolBardataCard = toolBardataCard;
    this.txtAppointment = txtAppointment;
    this.txtDate = txtDate;
    this.txtFooter1 = txtFooter1;
    this.txtFooter2 = txtFooter2;
    this.txtLabel = txtLabel;
    this.txtLine = txtLine;
    this.txtQueueNo = txtQueueNo;
    this.txtRefNo = txtRefNo;
    this.txtTime = txtTime;
    this.txtTitle = txtTitle;
    this.txtWaitingQueue = txtWaitingQueue;
  }

  /**
   * Each abstract setter is implemented to store the value, mark it dirty and request a rebind.
   * The matching getters only read the protected fields.
   */
  public abstract void setDataCardQActivity(@Nullable DataCardQueueActivity dataCardQActivity);

  @Nullable
  public DataCardQueueActivity getDataCardQActivity() {
    return mDataCardQActivity;
  }

  public abstract void setDate(@Nullable String date);

  @Nullable
  public String getDate() {
    return mDate;
  }

  public abstract void setHnCode(@Nullable String hnCode);

  @Nullable
  public String getHnCode() {
    return mHnCode;
  }

  public abstract void setWaiting(@Nullable String waiting);

  @Nullable
  public String getWaiting() {
    return mWaiting;
  }

  public abstract void setViewModel(@Nullable CheckQueueScanResponse viewModel);

  @Nullable
  public CheckQueueScanResponse getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates the layout for root. With attachToRoot false, root only supplies the layout
   * parameters and the view is not added to it.
   */
  @NonNull
  public static ActivityCardQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCardQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCardQueueBinding>inflateInternal(inflater, R.layout.activity_card_queue, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so no container supplies layout parameters.
   */
  @NonNull
  public static ActivityCardQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCardQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCardQueueBinding>inflateInternal(inflater, R.layout.activity_card_queue, null, false, component);
  }

  /**
   * Binds a view that is already inflated. The cast in the overload below assumes the mapper
   * returns this layout's binding for R.layout.activity_card_queue.
   */
  public static ActivityCardQueueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCardQueueBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCardQueueBinding)bind(component, view, R.layout.activity_card_queue);
  }
}
