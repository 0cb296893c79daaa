/*
 * Finds the settings dialog's tab strip, pager, close button and save button by resource id and
 * exposes them. It does not connect the tabs to the pager or set any listener. With no variables,
 * its only dirty bit is 0x1, which invalidateAll sets and executeBindings clears.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.evlavex.app.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for setting_dialog: the settings and about tabs in a pager, with the close and save
 * buttons. It has no variables, so a refresh only clears the dirty flag.
 */
public class SettingDialogBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Each of the four views is found by resource id into slots 1 to 4; slot 0 is the root,
        // giving 5 in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tabLayout, 1);
        sViewsWithIds.put(R.id.viewPager, 2);
        sViewsWithIds.put(R.id.closeButton, 3);
        sViewsWithIds.put(R.id.saveButton, 4);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final Button closeButton;
    @NonNull
    public final Button saveButton;

    // State
    public long mDirtyFlags = -1L;
    public SettingDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private SettingDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are registered, so field changes never trigger a rebind.
        super(bindingComponent, root, 0);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Only the root's tag is cleared; the four views found by id are left as they are.
        this.mboundView0.setTag(null);
        this.tabLayout = (TabLayout) bindings[1];
        this.viewPager = (ViewPager) bindings[2];
        this.closeButton = (Button) bindings[3];
        this.saveButton = (Button) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static SettingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.setting_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public void invalidateAll() {
        synchronized(this) {
                // The lone invalidate bit replaces the starting -1, which also makes
                // hasPendingBindings true before this runs.
                mDirtyFlags = 0x1L;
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
        // Always false, because this layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Zeroing the flags is the whole pass, since nothing is bound into the views.
            mDirtyFlags = 0;
        }
    }
}
