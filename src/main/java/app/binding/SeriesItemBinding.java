/*
 * Binds a MovieEntry to a card: a date-driven countdown and start time, a name label, a tag
 * footer, logo thumbnails, and premium and sub markers, mostly through shared view helpers. The
 * setters OR bits into mDirtyFlags (0x1 count, 0x2 item, 0x4 progress listener, 0x8 index), and
 * invalidateAll sets 0x10. executeBindings rewrites views only for 0x2 or 0x10 and attaches the
 * click callbacks on 0x10. A click on the card, the thumbnail layout or the label reads item,
 * index and count at that moment and passes them to onEpisodeClick.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.callback.ClickCallback;

public class SeriesItemBinding extends ListItemBinding implements ClickCallback.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    @NonNull
    public final androidx.cardview.widget.CardView cardView;
    @Nullable
    public final android.view.View.OnClickListener mCallback1;
    @Nullable
    public final android.view.View.OnClickListener mCallback3;
    @Nullable
    public final android.view.View.OnClickListener mCallback2;

    // State
    public long mDirtyFlags = -1L;
    public SeriesItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: 0 is the CardView root, and the other seven are cast and passed to the
        // superclass constructor in its parameter order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    public SeriesItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.startLayout.setTag(null);
        this.endLayout.setTag(null);
        this.cardView = (androidx.cardview.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.labelView.setTag(null);
        this.topLayout.setTag(null);
        this.footerView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new app.binding.callback.ClickCallback(this, 3);
        mCallback1 = new app.binding.callback.ClickCallback(this, 1);
        mCallback2 = new app.binding.callback.ClickCallback(this, 2);
        // Placed last, after the callbacks exist, since the 0x10 pass it requests attaches them.
        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x10, which the 0x12 mask includes, so one pass rebinds both views
     * and listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        // Ids are checked in turn, and unknown ids return false. count and index are unboxed from
        // Object, so a null value throws NullPointerException. The itemActionHandler id sets
        // progressListener.
        boolean variableSet = true;
            if (com.evlavex.app.BR.count == variableId) {
                setCount((int) variable);
            }
            else if (com.evlavex.app.BR.mv == variableId) {
                setItem((app.model.MovieEntry) variable);
            }
            else if (com.evlavex.app.BR.itemActionHandler == variableId) {
                setProgressListener((app.adapters.EpisodeClickListener) variable);
            }
            else if (com.evlavex.app.BR.index == variableId) {
                setIndex((int) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Bit 0x1 lies outside 0x12, so a new count changes no view; onClick reads it when a click
     * arrives.
     */
    @Override
    public void setCount(int Count) {
        this.count = Count;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.count);
        super.requestRebind();
    }
    /**
     * Bit 0x2, together with 0x10, is what makes executeBindings rewrite the views.
     */
    public void setItem(@Nullable app.model.MovieEntry Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.mv);
        super.requestRebind();
    }
    /**
     * Bit 0x4 rebinds nothing; the listener is looked up only in onClick.
     */
    @Override
    public void setProgressListener(@Nullable app.adapters.EpisodeClickListener ProgressListener) {
        this.progressListener = ProgressListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.itemActionHandler);
        super.requestRebind();
    }
    /**
     * Bit 0x8 also leaves the views as they are; the index is passed on at click time.
     */
    @Override
    public void setIndex(int Index) {
        this.index = Index;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.index);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a setter that runs after this point
        // leaves its bit set for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemSub = null;
        java.lang.String itemLogoUrl = null;
        java.lang.String itemName = null;
        java.lang.String itemTag = null;
        int labelViewVisibilityInt0 = 0;
        java.lang.String itemDate = null;
        int footerViewVisibilityInt1 = 0;
        app.model.MovieEntry item = this.item;
        java.lang.String itemPremium = null;

        if ((dirtyFlags & 0x12L) != 0) {
                // A null item leaves every value null, so title, subtitle and footer go GONE and
                // their texts are cleared.
                if (item != null) {
                    itemDate = item.getDate();
                    itemName = item.getName();
                    itemLogoUrl = item.getLogoUrl();
                    itemTag = item.getTag();
                    itemSub = item.getSub();
                    itemPremium = item.getPremium();
                }
                boolean itemDateJavaLangObjectNull = (itemDate) != (null);
                boolean itemTagJavaLangObjectNull = (itemTag) != (null);
                if (itemDateJavaLangObjectNull) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
                if (itemTagJavaLangObjectNull) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
                // the date views are shown only when a date is set, the footer only when a tag is set
                labelViewVisibilityInt0 = itemDateJavaLangObjectNull ? View.VISIBLE : View.GONE;
                // Example: a date with a null tag gives VISIBLE title and subtitle and a GONE
                // footer.
                footerViewVisibilityInt1 = itemTagJavaLangObjectNull ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // Visibility is set before the helpers run, so any visibility that setCountdown or
            // setVisibleIfNotEmpty applies to these views is the one that stands.
            this.titleView.setVisibility(labelViewVisibilityInt0);
            app.ui.binding.ViewBindings.setCountdown(this.titleView, itemDate, this.subtitleView);
            this.subtitleView.setVisibility(labelViewVisibilityInt0);
            app.ui.binding.ViewBindings.setVisibleIfNotEmpty(this.subtitleView, itemDate);
            app.ui.binding.ViewBindings.setStartTime(this.subtitleView, itemDate);
            app.ui.binding.ViewBindings.showIfTrue(this.startLayout, itemSub);
            app.ui.binding.ViewBindings.loadThumbnails(this.endLayout, itemLogoUrl);
            this.labelView.setText(itemName);
            app.ui.binding.ViewBindings.showIfConfigValueMatchesAlt(this.topLayout, itemPremium);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.footerView, itemTag);
            this.footerView.setVisibility(footerViewVisibilityInt1);
            // Runs after footerView.setVisibility, so whatever it applies from sub lands last on
            // the footer.
            app.ui.binding.ViewBindings.hideIfTrue(this.footerView, itemSub);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            this.endLayout.setOnClickListener(mCallback2);
            // Click listeners are attached only on a full refresh, which the constructor requests.
            this.cardView.setOnClickListener(mCallback1);
            this.labelView.setOnClickListener(mCallback3);
        }
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // Fields are read at click time, so an index, count or listener set after the last rebind
        // still reaches onEpisodeClick. Without a listener nothing happens.
        switch(sourceId) {
            case 1: {
                app.model.MovieEntry item = this.item;
                int count = this.count;
                app.adapters.EpisodeClickListener progressListener = this.progressListener;
                int index = this.index;

                if (progressListener != null) {
                    progressListener.onEpisodeClick(item, index, count);
                }
                break;
            }
            case 2: {
                app.model.MovieEntry item = this.item;
                int count = this.count;
                app.adapters.EpisodeClickListener progressListener = this.progressListener;
                int index = this.index;

                if (progressListener != null) {
                    progressListener.onEpisodeClick(item, index, count);
                }
                break;
            }
            case 3: {
                app.model.MovieEntry item = this.item;
                int count = this.count;
                app.adapters.EpisodeClickListener progressListener = this.progressListener;
                int index = this.index;

                if (progressListener != null) {
                    progressListener.onEpisodeClick(item, index, count);
                }
                break;
            }
        }
    }
}
