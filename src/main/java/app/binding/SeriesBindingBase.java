/*
 * Holds what a series card binding needs: the Series, its position, the selected index and the
 * PlayActionListener, plus six view references fixed by the constructor. The setters for position,
 * selected index and listener are abstract, so the subclass decides which dirty bit each one sets.
 * Series has no abstract setter here; SeriesDetailBinding declares setSeries itself. Position,
 * selected index and listener are only passed on when the subclass handles a click.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.adapters.PlayActionListener;
import com.evlavex.app.model.Series;

abstract public class SeriesBindingBase extends ViewDataBinding {
    // variable values
    public Series series;public int position;public int selectedIndex;public PlayActionListener listener;

    public SeriesBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView episodeLabelView, LinearLayout subLayout, LinearLayout thumbnailLayout, LinearLayout premiumLayout, TextView nameView, TextView tagView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.episodeLabelView = episodeLabelView;
        this.subLayout = subLayout;
        this.thumbnailLayout = thumbnailLayout;
        this.premiumLayout = premiumLayout;
        this.nameView = nameView;
        this.tagView = tagView;
    }
    public final TextView episodeLabelView;
    public final LinearLayout subLayout;
    public final TextView nameView;
    public final TextView tagView;

    public abstract void setPosition(int Position);
    public final LinearLayout thumbnailLayout;
    public final LinearLayout premiumLayout;
    public abstract void setSelectedIndex(int SelectedIndex);
    public abstract void setListener(@Nullable PlayActionListener Listener);
}
