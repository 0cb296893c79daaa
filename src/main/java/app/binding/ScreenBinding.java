/*
 * Gives typed access to the views of the activity_main screen layout and to four list adapters
 * that screen can be handed. The static inflate methods inflate that layout through
 * ViewDataBinding.inflateInternal, which builds a concrete subclass and passes the found views to
 * its constructor; this abstract class only stores them. View references are final and fixed at
 * construction. The adapter fields start null and can be reassigned at any time, so code that
 * reads them must allow for null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavex.app.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapters.CategoryAdapter;
import app.adapters.ChannelAdapter;
import app.adapters.MovieAdapter;
import app.adapters.SeriesAdapter;

/**
 * Declared abstract, so an instance only exists as a subclass created on the inflate path below;
 * callers hold it as this type to reach the shared view fields.
 */
public abstract class ScreenBinding extends ViewDataBinding {

    /**
     * Inflates a fresh copy of the layout that is not attached to any parent, so the caller must
     * add getRoot() to a window or container itself. Each call yields a new view tree and a new
     * binding.
     */
    public static ScreenBinding inflate(LayoutInflater inflater) {
        // the default component is looked up, but the binding is inflated without one
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(inflater, null);
    }

    /**
     * Lets a caller pass its own binding component, and null is accepted, as inflate() shows. The
     * null parent and false attach flag mean the root's layout_ attributes get no parent to
     * resolve against at inflate time.
     */
    public static ScreenBinding inflateWithComponent(LayoutInflater inflater, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, null, false, component);
    }

    /**
     * Only a subclass calls this, after it has found every view. Each argument is stored as is in
     * the matching final field, so a null argument leaves that field null for the binding's whole
     * life.
     */
    public ScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView heroImage, ImageView logoImage, FrameLayout loadingOverlay, ImageButton closeButton, ImageButton backButton, ImageButton playButton, ImageButton favoriteButton, ImageButton shareButton, ImageButton menuButton, ConstraintLayout contentLayout, View dividerTop, View dividerBottom, Barrier contentBarrier, ImageView placeholderImage, RecyclerView featuredList, RecyclerView castList, RecyclerView extrasList, RecyclerView seasonList, RecyclerView relatedList, LinearLayout detailsLayout, Barrier topBarrier, Barrier bottomBarrier, TextView titleText, ShimmerFrameLayout loadingFeatured, ShimmerFrameLayout loadingCast, ShimmerFrameLayout loadingGenres, ShimmerFrameLayout loadingEpisodes, ShimmerFrameLayout loadingRelated, ShimmerFrameLayout loadingExtras, View dividerMiddle, LinearLayout infoLayout, TextView subtitleText, TextView ratingText, View dividerInfo, TextView descriptionText, View dividerBottomInfo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.heroImage = heroImage;
        this.logoImage = logoImage;
        this.loadingOverlay = loadingOverlay;
        this.closeButton = closeButton;
        this.backButton = backButton;
        this.playButton = playButton;
        this.favoriteButton = favoriteButton;
        this.shareButton = shareButton;
        this.menuButton = menuButton;
        this.contentLayout = contentLayout;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
        this.contentBarrier = contentBarrier;
        this.placeholderImage = placeholderImage;
        this.featuredList = featuredList;
        this.castList = castList;
        this.extrasList = extrasList;
        this.seasonList = seasonList;
        this.relatedList = relatedList;
        this.detailsLayout = detailsLayout;
        this.topBarrier = topBarrier;
        this.bottomBarrier = bottomBarrier;
        this.titleText = titleText;
        this.loadingFeatured = loadingFeatured;
        this.loadingCast = loadingCast;
        this.loadingGenres = loadingGenres;
        this.loadingEpisodes = loadingEpisodes;
        this.loadingRelated = loadingRelated;
        this.loadingExtras = loadingExtras;
        this.dividerMiddle = dividerMiddle;
        this.infoLayout = infoLayout;
        this.subtitleText = subtitleText;
        this.ratingText = ratingText;
        this.dividerInfo = dividerInfo;
        this.descriptionText = descriptionText;
        this.dividerBottomInfo = dividerBottomInfo;
    }

    /**
     * These point into the single view tree this binding was built over, so two bindings never
     * share these views.
     */
    public final ImageView heroImage;
    public final ImageView logoImage;
    public final FrameLayout loadingOverlay;
    public final ImageButton closeButton;
    public final ImageButton backButton;
    public final ImageButton playButton;
    public final ImageButton favoriteButton;
    public final ImageButton shareButton;
    public final ImageButton menuButton;
    public final ConstraintLayout contentLayout;
    public final View dividerTop;
    public final View dividerBottom;
    public final Barrier contentBarrier;
    public final ImageView placeholderImage;
    public final RecyclerView featuredList;
    public final RecyclerView castList;
    public final RecyclerView extrasList;
    public final RecyclerView seasonList;
    public final RecyclerView relatedList;
    public final LinearLayout detailsLayout;
    public final Barrier topBarrier;
    public final Barrier bottomBarrier;
    public final TextView titleText;
    public final ShimmerFrameLayout loadingFeatured;
    public final ShimmerFrameLayout loadingCast;
    public final ShimmerFrameLayout loadingGenres;
    public final ShimmerFrameLayout loadingEpisodes;
    public final ShimmerFrameLayout loadingRelated;
    public final ShimmerFrameLayout loadingExtras;
    public final View dividerMiddle;
    public final LinearLayout infoLayout;
    public final TextView subtitleText;
    public final TextView ratingText;
    public final View dividerInfo;
    public final TextView descriptionText;
    public final View dividerBottomInfo;
    /**
     * Plain mutable fields with no setter in this class; assigning one does not touch any
     * RecyclerView by itself, and each stays null until something sets it.
     */
    public CategoryAdapter categoryAdapter;
    public ChannelAdapter channelAdapter;
    public MovieAdapter movieAdapter;
    public SeriesAdapter seriesAdapter;

}
