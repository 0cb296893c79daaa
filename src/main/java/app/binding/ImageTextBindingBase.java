/*
 * Holds the SubMovie item and the four views that ImageTextBinding works with; the constructor
 * sets the views once. setItem is abstract, and the subclass's version stores the item, marks it
 * dirty and requests a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.model.SubMovie;

abstract public class ImageTextBindingBase extends ViewDataBinding {
    // variable values
    public SubMovie item;

    public ImageTextBindingBase(Object _bindingComponent, View _root, int _localFieldCount, ImageView image, LinearLayout container, TextView titleView, TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.image = image;
        this.container = container;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
    public abstract void setItem(@Nullable SubMovie Item);
    public final ImageView image;
    public final LinearLayout container;
    public final TextView titleView;
    public final TextView subtitleView;

}
