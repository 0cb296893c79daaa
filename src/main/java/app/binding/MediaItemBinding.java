/*
 * Abstract base holding a content-section row's bound values and its three views. ChannelBinding's
 * setters write these fields, and its executeBindings and onClick read them.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.adapters.ItemActionHandler;
import app.model.ContentSection;

public abstract class MediaItemBinding extends ViewDataBinding {

    public ContentSection selectedItem;

    public String type;

    public ContentSection primaryItem;

    public ItemActionHandler clickHandler;
    public final TextView titleView;
    public final ImageView iconView;public final TextView subtitleView;

    /**
     * The views are stored as given; ChannelBinding clears their tags after this call.
     */
    public MediaItemBinding(Object bindingComponent, View root, int localFieldCount, TextView titleView, ImageView iconView, TextView subtitleView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.iconView = iconView;
        this.subtitleView = subtitleView;
    }
}
