/*
 * Shows a SubChannel with an image, a title and a subtitle. The channel's name fills the title and
 * its tag fills the subtitle, which is hidden when the tag is null; premium goes to a shared
 * helper for the image. setItem ORs in bit 0x1 and invalidateAll sets 0x2, each under the object
 * lock followed by a rebind request. executeBindings redraws all four views whenever either bit is
 * pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImageTitleBinding extends ImageTitleBindingBase {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The container is looked up by id into slot 4. It is kept as a field, but no value is
        // bound to it and its tag is left as is.
        sViewsWithIds.put(com.evlavex.app.R.id.container, 4);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    // State
    public long mDirtyFlags = -1L;
    public ImageTitleBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the ConstraintLayout root, 1 the title, 2 the subtitle, 3 the image and
        // 4 the container, as the next constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    public ImageTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.image.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the flags to 0x2 outright. Because 0x3 includes that bit, one pass refreshes every
     * view.
     */
    public void invalidateAll() {
        synchronized(this) {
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
        // Accepts only the subChannel variable id and returns false for any other. A value that is
        // not a SubChannel fails the cast.
        if (com.evlavex.app.BR.subChannel == variableId) {
            setItem((app.model.SubChannel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItem(@Nullable app.model.SubChannel Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.subChannel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The locked read-and-reset means a setItem landing after this line leaves bit 0x1 pending
        // for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int subtitleViewVisibilityInt0 = 0;
        java.lang.String itemPremium = null;
        java.lang.String itemName = null;
        java.lang.String itemTag = null;
        app.model.SubChannel item = this.item;

        // Either a new channel (0x1) or a full refresh (0x2) triggers the same reads and writes.
        if ((dirtyFlags & 0x3L) != 0) {


                // With a null channel all three strings stay null: title and subtitle are emptied
                // and the subtitle is hidden.
                if (item != null) {
                    // read item.tag
                    itemTag = item.getTag();
                    // read item.premium
                    itemPremium = item.getPremium();
                    // read item.name
                    itemName = item.getName();
                }

                // read item.tag != null
                boolean itemTagJavaLangObjectNull = (itemTag) != (null);
                // Example: a channel with tag "Live" shows Live in a VISIBLE subtitle, and a null
                // tag leaves it GONE.
                if (itemTagJavaLangObjectNull) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
                // read item.tag != null ? View.VISIBLE : View.GONE
                subtitleViewVisibilityInt0 = ((itemTagJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The image is governed by premium alone.
            app.ui.binding.ViewBindings.showIfConfigValueMatchesAlt(this.image, itemPremium);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, itemName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, itemTag);
            this.subtitleView.setVisibility(subtitleViewVisibilityInt0);
        }
    }
}
