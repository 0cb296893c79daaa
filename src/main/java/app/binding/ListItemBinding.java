/*
 * Abstract data-binding base for a list row of seven views that shows a MovieEntry. It holds the
 * bound values index and count, the item and an episode click listener, together with the views
 * passed in by a subclass, which implements the setters and writes the views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.adapters.EpisodeClickListener;
import app.model.MovieEntry;

public abstract class ListItemBinding extends ViewDataBinding {

    public int index;

    public int count;

    public MovieEntry item;

    public EpisodeClickListener progressListener;
    public final TextView titleView;

    public final TextView subtitleView;

    public final LinearLayout startLayout;

    public final LinearLayout endLayout;

    public final TextView labelView;

    public final LinearLayout topLayout;

    public final TextView footerView;

    /**
     * An implementation is expected to store the value and schedule a rebind, so the next pass can
     * use it.
     */
    public abstract void setIndex(int index);
    public abstract void setProgressListener(@Nullable EpisodeClickListener progressListener);
    public abstract void setCount(int count);

    /**
     * Passes localFieldCount on to ViewDataBinding, which sizes its observed-field tracking, and
     * keeps the given views as they are.
     */
    public ListItemBinding(Object bindingComponent, View root, int localFieldCount, TextView titleView, TextView subtitleView, LinearLayout startLayout, LinearLayout endLayout, TextView labelView, LinearLayout topLayout, TextView footerView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.startLayout = startLayout;
        this.endLayout = endLayout;
        this.labelView = labelView;
        this.topLayout = topLayout;
        this.footerView = footerView;
    }
}
