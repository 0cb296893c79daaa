/*
 * Holds the search dialog's views and puts the adapter variable into the results list. setAdapter
 * sets dirty bit 0x1 and invalidateAll sets bit 0x2, and each asks for a rebind. When
 * executeBindings runs, it hands the current adapter to the RecyclerView if either bit is set. The
 * input field and the two buttons are only looked up by resource id and exposed for callers to
 * wire up.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SearchAdapter;
import com.evlavex.app.BR;
import com.evlavex.app.R;

/**
 * Binding for search_dialog: the query field with its clear and close buttons, and the results
 * list, which shows the adapter variable.
 */
public class SearchDialogBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps resource ids to binding slots for views that carry no binding expression. The
        // results list is absent because mapBindings finds it by its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.searchInput, 2);
        sViewsWithIds.put(R.id.clearButton, 3);
        sViewsWithIds.put(R.id.closeButton, 4);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final RecyclerView resultsList;
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final ImageButton clearButton;
    @NonNull
    public final ImageButton closeButton;
    // variable values
    @Nullable
    protected SearchAdapter mAdapter;

    // State
    public long mDirtyFlags = -1L;
    public SearchDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 5 views: 0 is the root, 1 the results list, 2 to 4 the views by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private SearchDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, so onFieldChange returns false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.resultsList = (RecyclerView) bindings[1];
        // Only the root and the results list have their tags cleared; the views found by id keep
        // theirs.
        this.resultsList.setTag(null);
        this.searchInput = (EditText) bindings[2];
        this.clearButton = (ImageButton) bindings[3];
        this.closeButton = (ImageButton) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static SearchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates search_dialog with the default binding component; attachToRoot behaves as it
        // does with LayoutInflater.
        return ViewDataBinding.inflateInternal(inflater, R.layout.search_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed, so a pending 0x1 is lost. Bit 0x2 alone still passes the 0x3
                // mask, so the adapter is set again.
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
        // Any id other than adapter returns false, meaning this layout has no such variable.
        if (BR.adapter == variableId) {
            setAdapter((SearchAdapter) variable);
            return true;
        }
        return false;
    }

    public void setAdapter(@Nullable SearchAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    @Nullable
    public SearchAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under one lock lets a setAdapter call made during binding leave its
        // bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SearchAdapter adapter = mAdapter;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null adapter is passed through as is, leaving the list with no adapter.
            this.resultsList.setAdapter(adapter);
        }
    }
}
