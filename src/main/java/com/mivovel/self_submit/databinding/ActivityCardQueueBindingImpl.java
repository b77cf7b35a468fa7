/*
 * Concrete binding for the card queue screen. It finds the layout's views, keeps a bit mask of the
 * variables that changed, and in executeBindings writes only the texts and visibilities that
 * depend on those variables. Each setter stores its value, sets one bit, notifies observers and
 * schedules a rebind. executeBindings takes and clears the mask under a lock and then applies the
 * updates. Three click listeners forward a source id to _internalCallbackOnClick, which calls
 * backHome, finishActivity or printQCard on the activity.
 */
package com.mivovel.self_submit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mivovel.self_submit.BR;
import com.mivovel.self_submit.R;
import com.mivovel.self_submit.api.model.response.CheckQueueScanResponse;
import com.mivovel.self_submit.generated.callback.OnClickListener;
import com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity;

public class ActivityCardQueueBindingImpl extends ActivityCardQueueBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array for views that have an id but no binding
        // expression. These are slots 12 to 24; slots 0 to 11 are found through the views' binding
        // tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolBardataCard, 12);
        // In the constructor below, slot 13 becomes txtTitle and slot 15 becomes logoHospital.
        sViewsWithIds.put(2131362302, 13);
        sViewsWithIds.put(R.id.containerCardQueue, 14);
        sViewsWithIds.put(2131362062, 15);
        sViewsWithIds.put(R.id.txtLabel, 16);
        sViewsWithIds.put(R.id.txtLine, 17);
        sViewsWithIds.put(R.id.btnGroup, 18);
        sViewsWithIds.put(R.id.relativeFooter, 19);
        sViewsWithIds.put(R.id.imgQQ, 20);
        sViewsWithIds.put(R.id.txtFooter1, 21);
        sViewsWithIds.put(R.id.imgLogoQQ, 22);
        sViewsWithIds.put(R.id.txtFooter2, 23);
        sViewsWithIds.put(R.id.chatBubble, 24);
    }

    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Each callback wraps this binding with a fixed source id: 1 for back, 2 for cancel, 3 for
     * print. That id picks the branch in _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    // dirty flags, all set until the first binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityCardQueueBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is the number of binding slots: the root in slot 0, the eleven bound views in 1 to
        // 11, and the thirteen id-only views in 12 to 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }

    private ActivityCardQueueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1]
                , (android.widget.Button) bindings[10]
                , (android.widget.LinearLayout) bindings[18]
                , (android.widget.Button) bindings[11]
                , (android.widget.ImageView) bindings[24]
                , (android.widget.RelativeLayout) bindings[14]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.RelativeLayout) bindings[19]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[2]
                , (com.mivovel.self_submit.widget.ToolbarLayout) bindings[12]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[6]
        );
        // The binding tags are needed only while mapBindings finds these views, so they are
        // cleared once the views are held. setRootTag then links the root view to this binding.
        this.back.setTag(null);
        this.btnCancelPrintQueue.setTag(null);
        this.btnPrintQueue.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.roomName.setTag(null);
        this.stationName.setTag(null);
        this.txtAppointment.setTag(null);
        this.txtDate.setTag(null);
        this.txtQueueNo.setTag(null);
        this.txtRefNo.setTag(null);
        this.txtTime.setTag(null);
        this.txtWaitingQueue.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback3 = new OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough. Every update mask in executeBindings includes 0x20, so this bit
            // alone refreshes all texts and attaches the listeners. It also replaces the all-ones
            // starting value.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A nonzero mask means a setter or invalidateAll has run since the last
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id that is not one of the five variables. A value of the wrong
        // type fails its cast with a ClassCastException.
        boolean variableSet = true;
        if (BR.dataCardQActivity == variableId) {
            setDataCardQActivity((com.mivovel.self_submit.ui.cardqueue.DataCardQueueActivity) variable);
        } else if (BR.date == variableId) {
            setDate((java.lang.String) variable);
        } else if (BR.hnCode == variableId) {
            setHnCode((java.lang.String) variable);
        } else if (BR.waiting == variableId) {
            setWaiting((java.lang.String) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((com.mivovel.self_submit.api.model.response.CheckQueueScanResponse) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDataCardQActivity(@Nullable DataCardQueueActivity DataCardQActivity) {
        // Bit 0x1 is in none of the update masks in executeBindings. The activity is read when a
        // click happens, so a new value takes effect on the next click without redrawing.
        this.mDataCardQActivity = DataCardQActivity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.dataCardQActivity);
        super.requestRebind();
    }

    @Override
    public void setDate(@Nullable String Date) {
        this.mDate = Date;
        synchronized (this) {
            // Bit 0x2 makes the next bind rewrite txtDate.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.date);
        super.requestRebind();
    }

    @Override
    public void setHnCode(@Nullable String HnCode) {
        this.mHnCode = HnCode;
        synchronized (this) {
            // Bit 0x4 refreshes both the text and the visibility of txtRefNo.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.hnCode);
        super.requestRebind();
    }

    @Override
    public void setWaiting(@Nullable String Waiting) {
        this.mWaiting = Waiting;
        synchronized (this) {
            // Bit 0x8 refreshes txtWaitingQueue.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.waiting);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable CheckQueueScanResponse ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 0x10 refreshes every view that reads viewModel fields.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding watches no observable fields (count 0 in the constructor), so there is no
        // field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the mask under the lock means a setter that runs during this
            // bind sets a new bit and gets its own pass, instead of having its change lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // dataCardQActivity
        DataCardQueueActivity dataCardQActivity = mDataCardQActivity;
        // date
        java.lang.String date = mDate;
        // hnCode
        java.lang.String hnCode = mHnCode;
        // waiting
        java.lang.String waiting = mWaiting;
        // viewModel
        CheckQueueScanResponse viewModel = mViewModel;
        // viewModel.room_name
        java.lang.String viewModelRoomName = null;
        // "HN " + hnCode
        java.lang.String stringHnCodeHnCode = null;
        // !TextUtils.isEmpty(hnCode) ? View.VISIBLE : View.GONE
        int txtRefNoVisibility = 0;

        // Mask 0x24 means hnCode changed or a full bind. For example, hnCode "123" gives the text
        // "HN 123" and VISIBLE; an empty or null hnCode gives GONE, because TextUtils.isEmpty
        // treats null as empty.
        if ((dirtyFlags & 0x24L) != 0) {
            // read "HN " + hnCode
            stringHnCodeHnCode = ("HN ") + (hnCode);
            // read !TextUtils.isEmpty(hnCode)
            boolean hnCodeNotEmpty = !android.text.TextUtils.isEmpty(hnCode);
            if ((dirtyFlags & 0x24L) != 0) {
                if (hnCodeNotEmpty) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            txtRefNoVisibility = hnCodeNotEmpty ? View.VISIBLE : View.GONE;
        }

        // !TextUtils.isEmpty(viewModel.appointment_timeslot) ? View.VISIBLE : View.GONE
        int txtAppointmentVisibility = 0;
        // !TextUtils.isEmpty(viewModel.room_name) ? View.VISIBLE : View.GONE
        int roomNameVisibility = 0;
        // viewModel.queue_number
        java.lang.String viewModelQueueNumber = null;
        // viewModel.queue_time
        java.lang.String viewModelQueueTime = null;
        // "\u0e19\u0e31\u0e14\u0e2b\u0e21\u0e32\u0e22: " + viewModel.appointment_timeslot + " \u0e19."
        java.lang.String appointmentText = null;
        // viewModel.station_name
        java.lang.String viewModelStationName = null;

        // Mask 0x30 means viewModel changed or a full bind. With a null viewModel every field
        // stays null, so the texts are cleared and roomName and txtAppointment become GONE.
        if ((dirtyFlags & 0x30L) != 0) {
            // viewModel.appointment_timeslot
            java.lang.String viewModelAppointmentTimeslot = null;
            if (viewModel != null) {
                viewModelQueueNumber = viewModel.getQueue_number();
                viewModelStationName = viewModel.getStation_name();
                viewModelQueueTime = viewModel.getQueue_time();
                viewModelRoomName = viewModel.getRoom_name();
                viewModelAppointmentTimeslot = viewModel.getAppointment_timeslot();
            }
            boolean roomNameNotEmpty = !android.text.TextUtils.isEmpty(viewModelRoomName);
            boolean appointmentTimeslotNotEmpty = !android.text.TextUtils.isEmpty(viewModelAppointmentTimeslot);
            // The appointment text is built even when the timeslot is empty. In that case
            // txtAppointment is hidden by the visibility set below.
            appointmentText = ("\u0e19\u0e31\u0e14\u0e2b\u0e21\u0e32\u0e22: " + viewModelAppointmentTimeslot) + (" \u0e19.");
            if ((dirtyFlags & 0x30L) != 0) {
                if (roomNameNotEmpty) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x30L) != 0) {
                if (appointmentTimeslotNotEmpty) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            // Example: a room_name of "" makes roomNameNotEmpty false, so roomName gets empty text
            // and is set to GONE.
            txtAppointmentVisibility = appointmentTimeslotNotEmpty ? View.VISIBLE : View.GONE;
            roomNameVisibility = roomNameNotEmpty ? View.VISIBLE : View.GONE;
        }
        // batch finished
        if ((dirtyFlags & 0x20L) != 0) {
            // Listeners are attached only on a full bind, and the constructor's invalidateAll
            // ensures one. The callback objects never change, so later partial binds do not need
            // to attach them again.
            this.back.setOnClickListener(mCallback1);
            this.btnCancelPrintQueue.setOnClickListener(mCallback2);
            this.btnPrintQueue.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // one, so repeated binds with the same values do not reset the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.roomName, viewModelRoomName);
            this.roomName.setVisibility(roomNameVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stationName, viewModelStationName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtAppointment, appointmentText);
            this.txtAppointment.setVisibility(txtAppointmentVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtQueueNo, viewModelQueueNumber);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtTime, viewModelQueueTime);
        }
        // Mask 0x22 means date changed or a full bind.
        if ((dirtyFlags & 0x22L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDate, date);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtRefNo, stringHnCodeHnCode);
            this.txtRefNo.setVisibility(txtRefNoVisibility);
        }
        // Mask 0x28 means waiting changed or a full bind.
        if ((dirtyFlags & 0x28L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtWaitingQueue, waiting);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the id given to one of the three OnClickListener objects. Any other id does
        // nothing.
        switch (sourceId) {
            case 1: {
                // back
                DataCardQueueActivity dataCardQActivity = mDataCardQActivity;
                // A click that arrives before the activity variable is set is ignored.
                if (dataCardQActivity != null) {
                    dataCardQActivity.backHome();
                }
                break;
            }
            case 2: {
                // btnCancelPrintQueue
                DataCardQueueActivity dataCardQActivity = mDataCardQActivity;
                if (dataCardQActivity != null) {
                    dataCardQActivity.finishActivity();
                }
                break;
            }
            case 3: {
                // btnPrintQueue
                CheckQueueScanResponse viewModel = mViewModel;
                DataCardQueueActivity dataCardQActivity = mDataCardQActivity;
                if (dataCardQActivity != null) {
                    dataCardQActivity.printQCard(viewModel);
                }
                break;
            }
        }
    }

    /* flag mapping
        flag 0 (0x1L): dataCardQActivity
        flag 1 (0x2L): date
        flag 2 (0x4L): hnCode
        flag 3 (0x8L): waiting
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): TextUtils.isEmpty(hnCode)
        flag 7 (0x80L): !TextUtils.isEmpty(hnCode)
        flag 8 (0x100L): TextUtils.isEmpty(viewModel.appointment_timeslot)
        flag 9 (0x200L): !TextUtils.isEmpty(viewModel.appointment_timeslot)
        flag 10 (0x400L): TextUtils.isEmpty(viewModel.room_name)
        flag 11 (0x800L): !TextUtils.isEmpty(viewModel.room_name)
    flag mapping end*/
}
