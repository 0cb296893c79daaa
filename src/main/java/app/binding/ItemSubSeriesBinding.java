/*
 * Binds one SubSeries to a row layout. setItem stores the item and sets dirty bit 0x1, and
 * invalidateAll sets bit 0x2; each asks for a rebind. When the rebind runs, executeBindings takes
 * the flags and clears them under the lock. If either bit was set, it copies the name, tag and
 * premium value into the three child views. A null item leaves all three values null.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.binding.ViewBindings;
import com.evlavex.app.BR;
import com.evlavex.app.model.SubSeries;

/**
 * Shows a SubSeries' name, tag and premium state in a row of the sub-series picker.
 */
public class ItemSubSeriesBinding extends ViewDataBinding {

    /**
     * Null because every child view is found by its binding tag and none by resource id.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final ImageView mboundView3;
    // variable values
    @Nullable
    protected SubSeries mItem;

    // State
    public long mDirtyFlags = -1L;
    public ItemSubSeriesBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views: 0 is the root, 1 the name, 2 the tag and 3 the premium
        // badge.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ItemSubSeriesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class this layout has no observable fields to watch, which is why
        // onFieldChange has nothing to do.
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing each tag removes the marker mapBindings used to find the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, so a pending 0x1 is dropped. Bit 0x2 alone still
                // passes the 0x3 test in executeBindings, so every view is rebound.
                mDirtyFlags = 0x2L;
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
        // Only the item variable belongs to this layout; false for any other id tells the caller
        // the variable was not applied.
        if (BR.item == variableId) {
            setItem((SubSeries) variable);
            return true;
        }
        return false;
    }

    public void setItem(@Nullable SubSeries Item) {
        this.mItem = Item;
        synchronized(this) {
            // Set under the lock so it cannot interleave with executeBindings taking and clearing
            // the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Nullable
    public SubSeries getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing in one locked step means a change that arrives during binding sets
        // fresh bits and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SubSeries item = mItem;
        String itemName = null;
        String itemTag = null;
        String itemPremium = null;

        // 0x3 covers both the item bit and the invalidate-all bit; with neither set, the views
        // keep their current values.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                itemName = item.getName();
                itemTag = item.getTag();
                itemPremium = item.getPremium();
            }
            TextViewBindingAdapter.setText(this.mboundView1, itemName);
            TextViewBindingAdapter.setText(this.mboundView2, itemTag);
            // A missing tag hides its view; the badge shows only for premium parts.
            this.mboundView2.setVisibility(itemTag != null ? View.VISIBLE : View.GONE);
            ViewBindings.showIfConfigValueMatchesAlt(this.mboundView3, itemPremium);
        }
    }
}
