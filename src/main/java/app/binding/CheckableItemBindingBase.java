/*
 * Holds the Preferences item and the two views that CheckableItemBinding binds. The subclass
 * passes the image button and check box up, they stay fixed for the binding's life, and item is
 * written by the subclass's setItem.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.ViewDataBinding;

import app.model.Preferences;

abstract public class CheckableItemBindingBase extends ViewDataBinding {
    // variable values
    public Preferences item;

    public CheckableItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount, ImageButton button, AppCompatCheckBox checkBox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.checkBox = checkBox;
    }
    public final ImageButton button;
    public final AppCompatCheckBox checkBox;

}
