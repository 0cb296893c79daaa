/*
 * Abstract data-binding base for a channel card. It holds total, index, a click listener, a
 * ChannelConfig with the card's data and a visible flag, plus eight views supplied by a subclass.
 * StatsCardBinding implements the three setters declared here and reads total and index when a
 * click arrives.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.adapters.ChannelClickListener;
import app.model.ChannelConfig;

public abstract class StatsBinding extends ViewDataBinding {

    public int total;

    public int index;

    public ChannelClickListener listener;

    public ChannelConfig details;

    public Boolean visible;
    public final TextView titleView;

    public final TextView subtitleView;

    public final TextView valueView;

    public final LinearLayout startLayout;

    public final LinearLayout endLayout;

    public final LinearLayout topLayout;

    public final LinearLayout bottomLayout;

    public final TextView labelView;

    /**
     * StatsCardBinding's versions store the value, set a dirty bit and request a rebind.
     */
    public abstract void setTotal(int total);
    public abstract void setIndex(int index);
    public abstract void setListener(@Nullable ChannelClickListener listener);

    public StatsBinding(Object bindingComponent, View root, int localFieldCount, TextView titleView, TextView subtitleView, TextView valueView, LinearLayout startLayout, LinearLayout endLayout, LinearLayout topLayout, LinearLayout bottomLayout, TextView labelView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.startLayout = startLayout;
        this.endLayout = endLayout;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.labelView = labelView;
    }
}
