/*
 * Binds a Preferences item to a row with a check box and an image button. The check box shows the
 * item's text, and its enabled flag sets the checked state. Setters and invalidateAll record
 * pending work as bits in mDirtyFlags under the object lock and request a rebind. executeBindings
 * then clears those bits and applies only the groups they name: 0x8 is a full refresh and 0x4 a
 * new item.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.callback.CheckedChangeCallback;
import app.binding.callback.ClickCallback;
import app.binding.callback.LongClickCallback;

public class CheckableItemBinding extends CheckableItemBindingBase implements ClickCallback.Listener, CheckedChangeCallback.Listener, LongClickCallback.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    @NonNull
    public final android.widget.RelativeLayout root;
    @Nullable
    public final android.widget.CompoundButton.OnCheckedChangeListener mCallback5;
    @Nullable
    public final android.view.View.OnLongClickListener mCallback6;
    @Nullable
    public final android.view.View.OnClickListener mCallback4;

    // State
    public long mDirtyFlags = -1L;
    public CheckableItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-slot array from root: slot 0 is the RelativeLayout root, slot
        // 1 the check box and slot 2 the image button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    /**
     * Passes the button and check box to the base class and clears the three views' tags. It then
     * builds the callbacks with source ids 3, 1 and 2, and ends with invalidateAll.
     */
    public CheckableItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
            );
        this.button.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.checkBox.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new app.binding.callback.ClickCallback(this, 3);
        mCallback5 = new app.binding.callback.CheckedChangeCallback(this, 1);
        mCallback6 = new app.binding.callback.LongClickCallback(this, 2);

        // Must come after the callbacks are created, because the 0x8 pass it requests installs
        // them on the views.
        invalidateAll();
    }

    /**
     * Overwrites the flags instead of ORing them. 0x8 alone is enough, since the listener block
     * tests it and the 0xc text/checked mask includes it.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the item variable id is accepted, and any other id returns false. A value that is
        // not a Preferences fails the cast.
        if (com.evlavex.app.BR.item == variableId) {
            setItem((app.model.Preferences) variable);
            return true;
        }
        return false;
    }

    /**
     * Bit 0x4 lies inside the 0xc mask, so a new item reapplies the text and checked state.
     */
    public void setItem(@Nullable app.model.Preferences Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The base is given a local field count of 0, so no observable fields are tracked and a
        // field change never asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags in one locked step means a setter that runs after this
        // point keeps its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.model.Preferences item = this.item;
        boolean itemEnabled = false;
        java.lang.String itemText = null;

        if ((dirtyFlags & 0xcL) != 0) {

                if (item != null) {
                    // read item.text
                    itemText = item.getText();
                    // read item.enabled
                    itemEnabled = item.getEnabled();
                }
        }
        // Listeners go on before setChecked below, so on a full rebind a checked-state change made
        // there can reach mCallback5.
        if ((dirtyFlags & 0x8L) != 0) {
            this.button.setOnClickListener(mCallback4);
            this.checkBox.setOnLongClickListener(mCallback6);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkBox, mCallback5, null);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.checkBox, itemText);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, itemEnabled);
        }
    }

    // the bound listeners take no action
    @Override
    public final void onCheckedChanged(int sourceId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
    }
    @Override
    public final boolean onLongClick(int sourceId, android.view.View callbackArg_0) {
        return false;
    }
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
    }
}
