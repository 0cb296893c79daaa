/*
 * Finds the app settings page's four switches and its clear cache button by resource id and
 * exposes them. It binds no data, so listeners and checked states are left to the caller. Its only
 * dirty bit is 0x1, set by invalidateAll at construction and cleared by the next executeBindings,
 * after which hasPendingBindings reports false.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.widget.SwitchCompat;

import com.evlavex.app.R;

/**
 * Binding for setting_app_fragment: the four option switches and the clear cache button. It has
 * no variables, so a refresh only clears the dirty flag.
 */
public class SettingAppFragmentBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The switches take slots 1 to 4 and the button slot 5, after the root at 0; hence the 6
        // slots in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.firstSwitch, 1);
        sViewsWithIds.put(R.id.secondSwitch, 2);
        sViewsWithIds.put(R.id.thirdSwitch, 3);
        sViewsWithIds.put(R.id.fourthSwitch, 4);
        sViewsWithIds.put(R.id.clearCacheButton, 5);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final SwitchCompat firstSwitch;
    @NonNull
    public final SwitchCompat secondSwitch;
    @NonNull
    public final SwitchCompat thirdSwitch;
    @NonNull
    public final SwitchCompat fourthSwitch;
    @NonNull
    public final Button clearCacheButton;

    // State
    public long mDirtyFlags = -1L;
    public SettingAppFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private SettingAppFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are registered, which matches onFieldChange's constant false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Only the root's tag is cleared here; the switches and the button keep whatever tags they
        // have.
        this.mboundView0.setTag(null);
        this.firstSwitch = (SwitchCompat) bindings[1];
        this.secondSwitch = (SwitchCompat) bindings[2];
        this.thirdSwitch = (SwitchCompat) bindings[3];
        this.fourthSwitch = (SwitchCompat) bindings[4];
        this.clearCacheButton = (Button) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static SettingAppFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.setting_app_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial -1 with the single invalidate bit, so one pass fully
                // settles this binding.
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
        // No variables are declared, so any variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to copy into views, so a pass only zeroes the flags; the lock keeps
            // this in step with invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
