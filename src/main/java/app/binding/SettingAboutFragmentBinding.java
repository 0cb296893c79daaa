/*
 * Finds the about page's views by resource id and exposes them for callers to fill in and wire up;
 * it binds no data itself. Its only dirty state is the invalidate bit 0x1, which the constructor
 * sets and the next executeBindings clears. So hasPendingBindings is true only until that first
 * pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evlavex.app.R;

/**
 * Binding for setting_about_fragment: the version and contributors texts and the three link
 * buttons. It has no variables, so a refresh only clears the dirty flag.
 */
public class SettingAboutFragmentBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 5 are filled by resource id and slot 0 is the root, so mapBindings is asked
        // for 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.versionText, 1);
        sViewsWithIds.put(R.id.contributorsText, 2);
        sViewsWithIds.put(R.id.firstLinkButton, 3);
        sViewsWithIds.put(R.id.secondLinkButton, 4);
        sViewsWithIds.put(R.id.thirdLinkButton, 5);
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView versionText;
    @NonNull
    public final TextView contributorsText;
    @NonNull
    public final Button firstLinkButton;
    @NonNull
    public final Button secondLinkButton;
    @NonNull
    public final Button thirdLinkButton;

    // State
    public long mDirtyFlags = -1L;
    public SettingAboutFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private SettingAboutFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are registered: the 0 matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Only the root's tag is cleared; the views found by id keep their tags.
        this.mboundView0.setTag(null);
        this.versionText = (TextView) bindings[1];
        this.contributorsText = (TextView) bindings[2];
        this.firstLinkButton = (Button) bindings[3];
        this.secondLinkButton = (Button) bindings[4];
        this.thirdLinkButton = (Button) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static SettingAboutFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.setting_about_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses, and it replaces the -1 the field
                // starts with.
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
        // This layout has no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Zeroing under the lock is what turns hasPendingBindings false after a pass.
            mDirtyFlags = 0;
        }
    }
}
