/*
 * Binds a Series to a card: its name, tag, logo thumbnails, premium and sub markers, and an
 * episode label whose text and visibility come from the episode, sub and subSeries values. Each
 * setter stores its value and ORs a bit into mDirtyFlags (0x1 listener, 0x2 series, 0x4 selected
 * index, 0x8 position; invalidateAll sets 0x10), then requests a rebind. executeBindings writes
 * views only for 0x2 or 0x10. Listener, position and selected index are read when a click on the
 * card, the thumbnails or the name sends them with the series to onPlay.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.callback.ClickCallback;

import java.util.List;

public class SeriesDetailBinding extends SeriesBindingBase implements ClickCallback.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    @NonNull
    public final androidx.cardview.widget.CardView cardView;
    @Nullable
    public final android.view.View.OnClickListener mCallback2;
    @Nullable
    public final android.view.View.OnClickListener mCallback4;
    @Nullable
    public final android.view.View.OnClickListener mCallback3;

    // State
    public long mDirtyFlags = -1L;
    public SeriesDetailBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 is the CardView root. The base gets the episode label from slot 6, sub
        // layout 3, thumbnails 1, premium 4, name 5 and tag 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    public SeriesDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.episodeLabelView.setTag(null);
        this.subLayout.setTag(null);
        this.thumbnailLayout.setTag(null);
        this.cardView = (androidx.cardview.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.premiumLayout.setTag(null);
        this.nameView.setTag(null);
        this.tagView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new app.binding.callback.ClickCallback(this, 3);
        mCallback2 = new app.binding.callback.ClickCallback(this, 1);
        mCallback3 = new app.binding.callback.ClickCallback(this, 2);

        // Comes after the callbacks are built, because the 0x10 pass it requests attaches them to
        // the views.
        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x10. That bit is part of the 0x12 mask, so a full refresh also
     * rewrites every view.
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
        // Ids are checked in turn, and an unknown id returns false. selectedIndex and index are
        // unboxed from the Object, so a null value for either throws NullPointerException.
        boolean variableSet = true;
            if (com.evlavex.app.BR.selectedIndex == variableId) {
                setSelectedIndex((int) variable);
            }
            else if (com.evlavex.app.BR.itemActionHandler == variableId) {
                setListener((app.adapters.PlayActionListener) variable);
            }
            else if (com.evlavex.app.BR.index == variableId) {
                setPosition((int) variable);
            }
            else if (com.evlavex.app.BR.series == variableId) {
                setSeries((com.evlavex.app.model.Series) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Bit 0x4 is outside 0x12, so a new selected index changes no view; onClick reads the field
     * when a click arrives.
     */
    @Override
    public void setSelectedIndex(int SelectedIndex) {
        this.selectedIndex = SelectedIndex;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.selectedIndex);
        super.requestRebind();
    }
    /**
     * Bit 0x1 rebinds nothing; the listener is consulted only inside onClick.
     */
    @Override
    public void setListener(@Nullable app.adapters.PlayActionListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.itemActionHandler);
        super.requestRebind();
    }
    /**
     * Bit 0x8 likewise leaves the views alone; the position reaches onPlay at click time.
     */
    @Override
    public void setPosition(int Position) {
        this.position = Position;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.index);
        super.requestRebind();
    }
    /**
     * Its bit, 0x2, is the only setter bit inside the 0x12 mask, so only a new series makes
     * executeBindings rewrite the views.
     */
    public void setSeries(@Nullable com.evlavex.app.model.Series Series) {
        this.series = Series;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.evlavex.app.BR.series);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The locked copy-and-clear means a setter running after this point keeps its bit for the
        // following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evlavex.app.model.Series series = this.series;
        java.lang.String seriesSub = null;
        java.lang.String seriesPremium = null;
        java.lang.String seriesName = null;
        java.lang.String seriesLogoUrl = null;
        java.lang.String seriesEpisode = null;
        java.lang.String seriesTag = null;
        List seriesSubSeries = null;
        boolean seriesEpisodeJavaLangObjectNull = false;
        boolean seriesSubJavaLangObjectNull = false;
        boolean seriesSubSeriesJavaLangObjectNull = false;
        boolean seriesEpisodeLabel = false;
        boolean showEpisodeLabel = false;
        int tagViewVisibilityInt0 = 0;
        int episodeLabelViewVisibilityInt = 0;
        java.lang.String episodeFormat = null;
        java.lang.String subSeriesFormat = null;
        java.lang.String episodeLabelText = null;

        // Bits from 0x20 upward exist only in the local copy and record which branch each value
        // took. Later blocks use them to run only the branch that applies.
        if ((dirtyFlags & 0x12L) != 0) {
                if (series != null) {
                    seriesSub = series.getSub();
                    seriesPremium = series.getPremium();
                    seriesName = series.getName();
                    seriesLogoUrl = series.getLogoUrl();
                    seriesEpisode = series.getEpisode();
                    seriesTag = series.getTag();
                }
                seriesEpisodeJavaLangObjectNull = (seriesEpisode) != (null);
                boolean seriesTagJavaLangObjectNull = (seriesTag) != (null);
                if (seriesEpisodeJavaLangObjectNull) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
                if (seriesTagJavaLangObjectNull) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
                tagViewVisibilityInt0 = seriesTagJavaLangObjectNull ? View.VISIBLE : View.GONE;
        }
        // Runs only when episode is non-null, and sets the flag true when the text is non-empty.
        // Example: "12" gives true and "" gives false.
        if ((dirtyFlags & 0x100L) != 0) {
                seriesEpisodeLabel = !(seriesEpisode != null ? seriesEpisode.isEmpty() : false);
        }
        // a non-empty episode text takes precedence over the sub-series count
        if ((dirtyFlags & 0x12L) != 0) {
                if (!seriesEpisodeJavaLangObjectNull) {
                    seriesEpisodeLabel = false;
                }
                // 0x14000 selects the episode-text format. 0xa000 instead asks for sub (0x2000)
                // and subSeries (0x8000), which are read only on that fallback path.
                if (seriesEpisodeLabel) {
                    dirtyFlags |= 0x14000L;
                }
                else {
                    dirtyFlags |= 0xa000L;
                }
        }
        else {
                // With neither 0x2 nor 0x10 the view block below is skipped, so the derived label
                // values are not used.
                seriesEpisodeLabel = false;
        }
        if ((dirtyFlags & 0x10000L) != 0) {
                // Example: episode "12" gives "12 Episode".
                episodeFormat = seriesEpisode + " Episode";
        }
        if ((dirtyFlags & 0xa000L) != 0) {
                // sub is read again here with the same getter, replacing the value from the first
                // block.
                if ((dirtyFlags & 0x2000L) != 0) {
                    if (series != null) {
                        seriesSub = series.getSub();
                    }
                    seriesSubJavaLangObjectNull = (seriesSub) != (null);
                    if (seriesSubJavaLangObjectNull) {
                        dirtyFlags |= 0x1000L;
                    }
                    else {
                        dirtyFlags |= 0x800L;
                    }
                }
                if ((dirtyFlags & 0x8000L) != 0) {
                    if (series != null) {
                        seriesSubSeries = series.getSubSeries();
                    }
                    seriesSubSeriesJavaLangObjectNull = (seriesSubSeries) != (null);
                    if (seriesSubSeriesJavaLangObjectNull) {
                        dirtyFlags |= 0x40000L;
                    }
                    else {
                        dirtyFlags |= 0x20000L;
                    }
                }
        }
        if ((dirtyFlags & 0x1000L) != 0) {
                // Only the exact string "true" shows the label on the fallback path; "True" or
                // "yes" do not.
                showEpisodeLabel = "true".equals(seriesSub);
        }
        if ((dirtyFlags & 0x40000L) != 0) {
                // Example: three sub-series give "3 Episode" and an empty list gives "0 Episode".
                subSeriesFormat = String.valueOf(seriesSubSeries != null ? seriesSubSeries.size() : 0) + " Episode";
        }
        // Keeps showEpisodeLabel only when the fallback path read a non-null sub; in every other
        // case it is false at this point.
        if ((dirtyFlags & 0x2000L) == 0 || !seriesSubJavaLangObjectNull) {
                showEpisodeLabel = false;
        }
        if ((dirtyFlags & 0x8000L) != 0) {
                // A null subSeries gives the bare text "Episode".
                if (!seriesSubSeriesJavaLangObjectNull) {
                    subSeriesFormat = "Episode";
                }
        }
        else {
                // Off the fallback path subSeriesFormat is not used, so it is cleared.
                subSeriesFormat = null;
        }
        if ((dirtyFlags & 0x12L) != 0) {
                // A non-empty episode makes the label visible with episodeFormat. Otherwise the
                // label shows subSeriesFormat, visible only when sub equals "true". Example:
                // episode null, sub "true" and two sub-series give a shown "2 Episode", while sub
                // "false" sets the same text but GONE.
                if (seriesEpisodeLabel) {
                    showEpisodeLabel = true;
                }
                episodeLabelText = seriesEpisodeLabel ? episodeFormat : subSeriesFormat;
                if (showEpisodeLabel) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
                episodeLabelViewVisibilityInt = showEpisodeLabel ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // Every view is written on each series change. A null series therefore clears the
            // texts and hides the tag and the episode label, whose text becomes "Episode".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.episodeLabelView, episodeLabelText);
            this.episodeLabelView.setVisibility(episodeLabelViewVisibilityInt);
            app.ui.binding.ViewBindings.showIfTrue(this.subLayout, seriesSub);
            app.ui.binding.ViewBindings.loadThumbnails(this.thumbnailLayout, seriesLogoUrl);
            app.ui.binding.ViewBindings.showIfConfigValueMatchesAlt(this.premiumLayout, seriesPremium);
            this.nameView.setText(seriesName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tagView, seriesTag);
            this.tagView.setVisibility(tagViewVisibilityInt0);
            // Runs after tagView.setVisibility, so whatever this helper applies from sub lands
            // last on the tag view.
            app.ui.binding.ViewBindings.hideIfTrue(this.tagView, seriesSub);
        }
        // Listeners are attached only on a full refresh, which the constructor requests.
        if ((dirtyFlags & 0x10L) != 0) {
            this.thumbnailLayout.setOnClickListener(mCallback3);
            this.cardView.setOnClickListener(mCallback2);
            this.nameView.setOnClickListener(mCallback4);
        }
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // Each case reads the fields at click time, so a position, selected index or listener set
        // after the last rebind is still used. With no listener the click does nothing.
        switch(sourceId) {
            case 1: {
                com.evlavex.app.model.Series series = this.series;
                app.adapters.PlayActionListener listener = this.listener;
                int selectedIndex = this.selectedIndex;
                int position = this.position;

                if (listener != null) {
                    listener.onPlay(series, position, selectedIndex);
                }
                break;
            }
            case 2: {
                com.evlavex.app.model.Series series = this.series;
                app.adapters.PlayActionListener listener = this.listener;
                int selectedIndex = this.selectedIndex;
                int position = this.position;

                if (listener != null) {
                    listener.onPlay(series, position, selectedIndex);
                }
                break;
            }
            case 3: {
                com.evlavex.app.model.Series series = this.series;
                app.adapters.PlayActionListener listener = this.listener;
                int selectedIndex = this.selectedIndex;
                int position = this.position;

                if (listener != null) {
                    listener.onPlay(series, position, selectedIndex);
                }
                break;
            }
        }
    }
}
