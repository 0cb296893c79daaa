/*
 * Binds one channel card from a ChannelConfig: name, countdown date, tag label, logo thumbnails
 * and several value-driven layouts, with three click targets that all report the same channel.
 * Setters mark bits in dirtyFlags and request a rebind. executeBindings clears the bits in one
 * locked step and rewrites the content views only when the details bit (4) or the full-rebind bit
 * (32) is set. total, index and listener are never written to views; onClick reads them when a
 * click arrives, so their bits only cause a pass that writes nothing.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.adapters.ChannelClickListener;
import app.model.ChannelConfig;
import app.ui.binding.ViewBindings;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.binding.callback.ClickCallback;
import com.evlavex.app.BR;

public class StatsCardBinding extends StatsBinding implements ClickCallback.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final CardView cardView;
    @Nullable
    public final android.view.View.OnClickListener mcallback1;
    @Nullable
    public final android.view.View.OnClickListener mcallback3;
    @Nullable
    public final android.view.View.OnClickListener mcallback2;
    /**
     * Starts with every bit set and becomes 32 when the constructor calls invalidateAll. Bits 2,
     * 4, 8 and 16 mark total, details, listener and index; bits from 0x40 upward are set only
     * inside executeBindings.
     */
    public long dirtyFlags = -1;

    /**
     * Finds nine tagged views: 0 card, 1 end layout, 2 subtitle, 3 top layout, 4 label, 5 start
     * layout, 6 bottom layout, 7 title and 8 value.
     */
    public StatsCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    public StatsCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[7], (TextView) bindings[2], (TextView) bindings[8], (LinearLayout) bindings[5], (LinearLayout) bindings[1], (LinearLayout) bindings[3], (LinearLayout) bindings[6], (TextView) bindings[4]);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.valueView.setTag(null);
        this.startLayout.setTag(null);
        this.endLayout.setTag(null);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.topLayout.setTag(null);
        this.bottomLayout.setTag(null);
        this.labelView.setTag(null);
        setRootTag(root);
        // Ids 1, 2 and 3 end up on the card, the end layout and the title. All three must exist
        // before invalidateAll schedules the first pass.
        this.mcallback1 = new ClickCallback(this, 1);
        this.mcallback3 = new ClickCallback(this, 3);
        this.mcallback2 = new ClickCallback(this, 2);
        invalidateAll();
    }

    /**
     * Overwrites pending bits with 32, which covers the click listeners and all content views.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * total and index are unboxed, so a null for them throws NullPointerException and a
     * non-Integer throws ClassCastException. The handler id feeds setListener, and unknown ids
     * return false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            case BR.visible:
                setVisible((Boolean) variable);
                return true;
            case BR.total:
                setTotal((Integer) variable);
                return true;
            case BR.details:
                setDetails((ChannelConfig) variable);
                return true;
            case BR.itemActionHandler:
                setListener((ChannelClickListener) variable);
                return true;
            case BR.index:
                setIndex((Integer) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Bit 2 triggers a pass that writes no view; the new total reaches the listener on the next
     * click.
     */
    @Override
    public void setTotal(int total) {
        this.total = total;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.total);
        super.requestRebind();
    }

    /**
     * Bit 16, like the total's bit, matters only at click time.
     */
    @Override
    public void setIndex(int index) {
        this.index = index;
        synchronized (this) {
            dirtyFlags |= 16;
        }
        notifyPropertyChanged(BR.index);
        super.requestRebind();
    }

    /**
     * Bit 8; the listener is read in onClick and is not bound to any view.
     */
    @Override
    public void setListener(@Nullable ChannelClickListener listener) {
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.itemActionHandler);
        super.requestRebind();
    }

    /**
     * Bit 4 is the only variable bit that makes executeBindings rewrite the card's content.
     */
    public void setDetails(@Nullable ChannelConfig details) {
        this.details = details;
        synchronized (this) {
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.details);
        super.requestRebind();
    }

    public void setVisible(@Nullable Boolean visible) {
        this.visible = visible;
    }

    /**
     * With a local field count of 0 nothing is observed; new card data appears only after
     * setDetails or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;

        // Taking and clearing the bits under the lock means a setter running during the pass
        // re-arms its bit for a later pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        ChannelConfig details = this.details;

        // Details (4) or full rebind (32) gate every getter call. A null ChannelConfig turns all
        // values into null, so the tag label and the date views end up GONE.
        long detailsDirtyFlags = dirtyFlags & 0x24L;
        // Defaults to VISIBLE and switches to GONE only when the date is null.
        int detailsDateVisibility = View.VISIBLE;
        String channelTitle = null;
        String detailsSub;
        String detailsPin;
        String detailsLogoUrl;
        String detailsTag;
        String detailsPremium;
        String detailsDate;
        int detailsTagVisibility;
        if (detailsDirtyFlags != 0) {
            if (details != null) {
                detailsSub = details.getSub();
                detailsPin = details.getPin();
                detailsLogoUrl = details.getLogoUrl();
                channelTitle = details.getName();
                detailsTag = details.getTag();
                detailsPremium = details.getPremium();
                detailsDate = details.getDate();
            } else {
                detailsDate = null;
                detailsSub = null;
                detailsPin = null;
                detailsLogoUrl = null;
                channelTitle = null;
                detailsTag = null;
                detailsPremium = null;
            }
            boolean hasDetailsTag = detailsTag != null;
            boolean hasDetailsDate = detailsDate != null;

            if (detailsDirtyFlags != 0) {
                if (hasDetailsTag) {
                    dirtyFlags |= 0x200;
                } else {
                    dirtyFlags |= 0x100;
                }
            }
            if ((dirtyFlags & 0x24L) != 0) {
                if (hasDetailsDate) {
                    dirtyFlags |= 0x80;
                } else {
                    dirtyFlags |= 0x40;
                }
            }
            // Any non-null tag, even an empty string, keeps the label visible.
            detailsTagVisibility = hasDetailsTag ? View.VISIBLE : View.GONE;
            if (!hasDetailsDate) {
                detailsDateVisibility = View.GONE;
            }
        } else {
            // Placeholders only: the views are written under the same 0x24 mask, so these values
            // are never applied.
            detailsTagVisibility = View.VISIBLE;
            detailsDate = null;
            detailsSub = null;
            detailsPin = null;
            detailsLogoUrl = null;
            detailsTag = null;
            detailsPremium = null;
        }

        // Listeners are attached only on the full rebind, since the callback objects never change.
        if ((dirtyFlags & 0x20L) != 0) {
            this.titleView.setOnClickListener(this.mcallback3);
            this.endLayout.setOnClickListener(this.mcallback2);
            this.cardView.setOnClickListener(this.mcallback1);
        }

        if ((dirtyFlags & 0x24L) != 0) {
            // Visibility is set before setCountdown and setVisibleIfNotEmpty, so those helpers run
            // last for the subtitle and value views.
            this.titleView.setText(channelTitle);
            this.subtitleView.setVisibility(detailsDateVisibility);
            ViewBindings.setCountdown(this.subtitleView, detailsDate, this.valueView);
            this.valueView.setVisibility(detailsDateVisibility);
            ViewBindings.setVisibleIfNotEmpty(this.valueView, detailsDate);
            ViewBindings.showIfTrue(this.startLayout, detailsSub);
            ViewBindings.loadThumbnails(this.endLayout, detailsLogoUrl);
            ViewBindings.showIfConfigValueMatches(this.topLayout, detailsPin);
            ViewBindings.showIfConfigValueMatchesAlt(this.bottomLayout, detailsPremium);
            // hideIfTrue runs after the tag-based setVisibility, so whatever visibility it sets on
            // the label stands.
            TextViewBindingAdapter.setText(this.labelView, detailsTag);
            this.labelView.setVisibility(detailsTagVisibility);
            ViewBindings.hideIfTrue(this.labelView, detailsSub);
        }
    }

    /**
     * Reads index, total, listener and details at click time. Ids 1, 2 and 3 (card, end layout,
     * title) all make the same call, so any of the three targets gives the same result, and with
     * no listener the click is dropped. Example: with index 3 and total 10, any tap calls
     * onChannelClick(details, 3, 10).
     */
    @Override
    public final void onClick(int i, View v) {
        int listenerIndex = index;
        int listenerTotal = total;
        ChannelClickListener listener = this.listener;
        ChannelConfig details = this.details;

        switch (i) {
            case 3:
                if (listener != null) {
                    listener.onChannelClick(details, listenerIndex, listenerTotal);
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onChannelClick(details, listenerIndex, listenerTotal);
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onChannelClick(details, listenerIndex, listenerTotal);
                }
                break;
            default:
                break;
        }
    }

}
