/*
 * Binds one content-section row: an image, a name, and a count of the section's channels, movies
 * or series, chosen by the mode string in type, plus a click target on the container. Each setter
 * stores a variable, sets its bit in dirtyFlags under the object's lock and requests a rebind.
 * executeBindings later takes and clears those bits in one step and updates only the views whose
 * inputs changed. Clicks reach onClick through a ClickCallback with id 1, which forwards the
 * current primary item to the click handler. invalidateAll, called last in construction, schedules
 * the first full bind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;

import app.adapters.ItemActionHandler;
import app.model.ContentSection;
import app.ui.binding.ViewBindings;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.binding.callback.ClickCallback;
import com.evlavex.app.BR;

/**
 * The views come from MediaItemBinding; this class adds the container and its click callback and
 * keeps the dirty-bit bookkeeping.
 */
public class ChannelBinding extends MediaItemBinding implements ClickCallback.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final LinearLayout playerContainer;
    /**
     * Created once in the constructor and attached to playerContainer only on a full rebind; it
     * calls onClick with id 1.
     */
    @Nullable
    public final android.view.View.OnClickListener mcallback1;
    /**
     * All bits start set; the constructor then replaces the value with 16 through invalidateAll.
     * Bits 1, 2, 4 and 8 mark selectedItem, type, clickHandler and primaryItem. Bit 16 forces a
     * full rebind. Higher bits are set only locally inside executeBindings.
     */
    public long dirtyFlags = -1;

    /**
     * Maps the layout's four tagged views into an array and hands it to the main constructor:
     * index 0 is the container, 1 the image, 2 the subtitle and 3 the title.
     */
    public ChannelBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    public ChannelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[3], (ImageView) bindings[1], (TextView) bindings[2]);
        // Clears the tags mapBindings used to find these views.
        this.titleView.setTag(null);
        this.iconView.setTag(null);
        this.playerContainer = (LinearLayout) bindings[0];
        this.playerContainer.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // Created before invalidateAll, so the full bind it schedules finds the listener ready to
        // attach.
        this.mcallback1 = new ClickCallback(this, 1);
        invalidateAll();
    }

    /**
     * Replaces every pending bit with 16, the full-rebind bit, which makes executeBindings
     * recompute and write every view. The lock keeps this write from interleaving with a setter's
     * bit update.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 16;
        }
        requestRebind();
    }

    /**
     * Reports true while any setter bit or the full-rebind bit still waits for executeBindings to
     * clear it.
     */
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
     * The IDs are 8 selectedItem, 7 type, 6 clickHandler and 3 primaryItem. Unknown IDs return
     * false. A value of the wrong type throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            case BR.selectedItem:
                setSelectedItem((ContentSection) variable);
                return true;
            case BR.contentMode:
                setType((String) variable);
                return true;
            case BR.itemActionHandler:
                setClickHandler((ItemActionHandler) variable);
                return true;
            case BR.item:
                setPrimaryItem((ContentSection) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Every setter follows the same order: store the field, set its bit under the lock, notify
     * observers, then request a rebind, so the pass sees the new value together with its bit. Bit
     * 1 affects only the subtitle color.
     */
    public void setSelectedItem(@Nullable ContentSection selectedItem) {
        this.selectedItem = selectedItem;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.selectedItem);
        super.requestRebind();
    }

    /**
     * Bit 2 reruns the choice of which list is counted and rewrites the count text; the mode is
     * matched by exact, case-sensitive string equality.
     */
    public void setType(@Nullable String type) {
        this.type = type;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.contentMode);
        super.requestRebind();
    }

    /**
     * Bit 8 drives the image, name, count and color, since all of them read the primary item.
     */
    public void setPrimaryItem(@Nullable ContentSection primaryItem) {
        this.primaryItem = primaryItem;
        synchronized (this) {
            dirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    /**
     * Bit 4 changes no view, because onClick reads the handler at click time; the bit still
     * schedules a pass.
     */
    public void setClickHandler(@Nullable ItemActionHandler clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.itemActionHandler);
        super.requestRebind();
    }

    /**
     * The base was given a local field count of 0, so no observable field exists to react to here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Takes the pending bits and clears them in one locked step, so a setter called during the
     * pass re-arms its bit and causes another pass instead of being lost. Branch bits are then
     * added locally: 0x100 live TV, 0x80 not live, 0x400 movies and 0x200 any other mode. The
     * pairs 0x40/0x20, 0x1000/0x800 and 0x4000/0x2000 record whether the chosen list exists.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ContentSection selectedItem = this.selectedItem;
        String type = this.type;
        ContentSection primaryItem = this.primaryItem;
        String countText = null;
        String primaryItemTitle;
        String primaryItemImgUri;
        // Both masks come down to primary item (8) or full rebind (16). Without them, name and
        // image stay null but are not written, because their views sit under the same 0x18 check
        // below.
        if ((dirtyFlags & 0x19L) != 0 && (dirtyFlags & 0x18L) != 0 && primaryItem != null) {
            primaryItemTitle = primaryItem.getName();
            primaryItemImgUri = primaryItem.getImageurl();
        } else {
            primaryItemTitle = null;
            primaryItemImgUri = null;
        }

        // Type (2), primary item (8) or full rebind (16) can each change the count, so any of them
        // reruns the branch choice; a null type counts as not live.
        long typeDirtyFlags = dirtyFlags & 0x1aL;
        boolean typeIsLive;
        if (typeDirtyFlags != 0) {
            if (type != null) {
                typeIsLive = type.equals("LIVE_TV");
            } else {
                typeIsLive = false;
            }
            if (typeDirtyFlags != 0) {
                if (typeIsLive) {
                    dirtyFlags |= 0x100;
                } else {
                    dirtyFlags |= 0x80;
                }
            }
        } else {
            typeIsLive = false;
        }

        // Reached only on the not-live branch; a null type or any string other than the exact
        // movie marker goes to 0x200 and the series list.
        long movieCheckFlags = dirtyFlags & 0x80L;
        boolean typeIsMovie;
        if (movieCheckFlags != 0) {
            if (type != null) {
                typeIsMovie = type.equals("MOVIES");
            } else {
                typeIsMovie = false;
            }
            if (movieCheckFlags != 0) {
                if (typeIsMovie) {
                    dirtyFlags |= 0x400;
                } else {
                    dirtyFlags |= 0x200;
                }
            }
        } else {
            typeIsMovie = false;
        }

        // On the live branch a null primary item or a null channel list sets 0x20, which later
        // turns the count into "0".
        long liveFlags = dirtyFlags & 0x100L;
        ArrayList liveItems;
        boolean hasLiveItems;
        if (liveFlags != 0) {
            if (primaryItem != null) {
                liveItems = primaryItem.getChannels();
            } else {
                liveItems = null;
            }
            hasLiveItems = liveItems != null;
            if (liveFlags != 0) {
                if (hasLiveItems) {
                    dirtyFlags |= 0x40;
                } else {
                    dirtyFlags |= 0x20;
                }
            }
        } else {
            liveItems = null;
            hasLiveItems = false;
        }
        // The channel count as text, for example 12 channels give "12"; it stays null when the
        // list is missing and is replaced further down.
        String liveCount = (dirtyFlags & 0x40L) != 0 ? String.valueOf(liveItems != null ? liveItems.size() : 0) : null;

        ArrayList movieItems;
        boolean hasMovieItems;
        ArrayList otherItems;
        boolean hasOtherItems;
        // Movie and series lists are fetched only on their own branch, so at most one of the two
        // getters runs in a pass.
        if ((dirtyFlags & 0x600L) != 0) {
            long movieFlags = dirtyFlags & 0x400L;
            if (movieFlags != 0) {
                if (primaryItem != null) {
                    movieItems = primaryItem.getMovies();
                } else {
                    movieItems = null;
                }
                hasMovieItems = movieItems != null;
                if (movieFlags != 0) {
                    if (hasMovieItems) {
                        dirtyFlags |= 0x1000;
                    } else {
                        dirtyFlags |= 0x800;
                    }
                }
            } else {
                movieItems = null;
                hasMovieItems = false;
            }

            long otherFlags = dirtyFlags & 0x200L;
            if (otherFlags != 0) {
                if (primaryItem != null) {
                    otherItems = primaryItem.getSeries();
                } else {
                    otherItems = null;
                }
                hasOtherItems = otherItems != null;
                if (otherFlags != 0) {
                    if (hasOtherItems) {
                        dirtyFlags |= 0x4000;
                    } else {
                        dirtyFlags |= 0x2000;
                    }
                }
            } else {
                otherItems = null;
                hasOtherItems = false;
            }
        } else {
            movieItems = null;
            otherItems = null;
            hasOtherItems = false;
            hasMovieItems = false;
        }

        // Null on every non-live pass, so an old live count is never shown; "0" when the live
        // branch found no list.
        if ((dirtyFlags & 0x100L) != 0) {
            if (!hasLiveItems) {
                liveCount = "0";
            }
        } else {
            liveCount = null;
        }
        String movieCount = (dirtyFlags & 0x1000L) != 0 ? String.valueOf(movieItems != null ? movieItems.size() : 0) : null;
        String otherCount = (dirtyFlags & 0x4000L) != 0 ? String.valueOf(otherItems != null ? otherItems.size() : 0) : null;
        if ((dirtyFlags & 0x400L) != 0) {
            if (!hasMovieItems) {
                movieCount = "0";
            }
        } else {
            movieCount = null;
        }
        if ((dirtyFlags & 0x200L) != 0) {
            if (!hasOtherItems) {
                otherCount = "0";
            }
        } else {
            otherCount = null;
        }
        // Anything that is neither live TV nor movies shows the count of the other items
        if ((dirtyFlags & 0x80L) != 0) {
            if (!typeIsMovie) {
                movieCount = otherCount;
            }
        } else {
            // On the live branch movieCount is dropped, because countText takes liveCount there.
            movieCount = null;
        }

        // Worked case: a full rebind with type "MOVIES" and a primary item holding 5 movies sets
        // 0x80, 0x400 and 0x1000, so the title shows "5". With a null type and no series list the
        // bits are 0x80, 0x200 and 0x2000, and the title shows "0".
        long countFlags = dirtyFlags & 0x1aL;
        if (countFlags != 0) {
            countText = typeIsLive ? liveCount : movieCount;
        }
        if (countFlags != 0) {
            TextViewBindingAdapter.setText(this.titleView, countText);
        }

        // Image, description and subtitle come from one read of the primary item, so a null item
        // passes null to all three.
        if ((dirtyFlags & 0x18L) != 0) {
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.iconView.setContentDescription(primaryItemTitle);
            }
            ViewBindings.loadImage(this.iconView, primaryItemImgUri);
            TextViewBindingAdapter.setText(this.subtitleView, primaryItemTitle);
        }

        // The listener object never changes, so it is attached only on the full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            this.playerContainer.setOnClickListener(this.mcallback1);
        }
        // The color depends on both items, so 0x19 covers selectedItem, primaryItem and a full
        // rebind.
        if ((dirtyFlags & 0x19L) != 0) {
            ViewBindings.setCategoryTextColor(this.subtitleView, primaryItem, selectedItem);
        }
    }

    /**
     * Reads handler and item at click time, so the latest setters apply without waiting for a
     * rebind. With no handler the click is ignored, while a null primary item is still passed on.
     * The id is not checked, since only one callback exists.
     */
    @Override
    public final void onClick(int i, View v) {
        ItemActionHandler clickHandler = this.clickHandler;
        ContentSection primaryItem = this.primaryItem;
        if (clickHandler != null) {
            clickHandler.onItemClick(primaryItem);
        }
    }

}
