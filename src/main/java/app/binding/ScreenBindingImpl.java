/*
 * Builds the concrete binding for the screen layout and keeps four RecyclerViews in step with four
 * adapter variables. The constructor takes the array of views that ViewDataBinding.mapBindings
 * collects, using the viewIdIndexes table for views found by id. It hands thirty-six of those
 * views to ScreenBindingBase and wraps nested row, header and footer layouts with their own bind
 * methods. setVariable stores an adapter and raises one bit in dirtyFlags, and invalidateAll
 * raises the bit that covers all four; both then ask the framework for a rebind. executeBindings
 * later takes and clears the bits under the lock and calls setAdapter only on the lists whose bits
 * were set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavex.app.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapters.CategoryAdapter;
import app.adapters.ChannelAdapter;
import app.adapters.MovieAdapter;
import app.adapters.SeriesAdapter;

/**
 * The base class stores the shared views and adapter fields, while this class locates the views,
 * keeps the pending-update bits and pushes adapters into lists.
 */
public class ScreenBindingImpl extends ScreenBindingBase {
    /**
     * Maps a view id to its slot in the array that mapBindings fills. Only slots 95 to 126 are
     * listed, so the lower slots, including the root at 0, are not found by id through this table.
     */
    public static final SparseIntArray viewIdIndexes;

    /**
     * References that only this class holds: the root and the row containers are views, and the
     * Card, Cell and Banner fields are bindings of included layouts. A nested binding is null when
     * its slot in the mapped array was empty, so callers must check it before use.
     */
    public final ConstraintLayout rootLayout;
    public final LinearLayout firstRow;
    public final ItemRowBinding firstRowCard;
    public final ItemHeaderBinding firstRowCell1;
    public final ItemHeaderBinding firstRowCell2;
    public final ItemHeaderBinding firstRowCell3;
    public final ItemHeaderBinding firstRowCell4;
    public final LinearLayout secondRow;
    public final ItemRowBinding secondRowCard1;
    public final ItemRowBinding secondRowCard2;
    public final ItemRowBinding secondRowCard3;
    public final ItemRowBinding secondRowCard4;
    public final ItemRowBinding secondRowCard5;
    public final LinearLayout thirdRow;
    public final ItemRowBinding thirdRowCard;
    public final ItemHeaderBinding thirdRowCell1;
    public final ItemHeaderBinding thirdRowCell2;
    public final ItemHeaderBinding thirdRowCell3;
    public final ItemHeaderBinding thirdRowCell4;
    public final LinearLayout fourthRow;
    public final ItemRowBinding fourthRowCard;
    public final ItemHeaderBinding fourthRowCell1;
    public final ItemHeaderBinding fourthRowCell2;
    public final ItemHeaderBinding fourthRowCell3;
    public final ItemHeaderBinding fourthRowCell4;
    public final LinearLayout fifthRow;
    public final ItemRowBinding fifthRowCard;
    public final ItemHeaderBinding fifthRowCell1;
    public final ItemHeaderBinding fifthRowCell2;
    public final ItemHeaderBinding fifthRowCell3;
    public final ItemHeaderBinding fifthRowCell4;
    public final LinearLayout sixthRow;
    public final ItemRowBinding sixthRowCard;
    public final ItemHeaderBinding sixthRowCell1;
    public final ItemHeaderBinding sixthRowCell2;
    public final ItemHeaderBinding sixthRowCell3;
    public final ItemHeaderBinding sixthRowCell4;
    public final LinearLayout seventhRow;
    public final ItemRowBinding seventhRowCard;
    public final ItemHeaderBinding seventhRowCell1;
    public final ItemHeaderBinding seventhRowCell2;
    public final ItemHeaderBinding seventhRowCell3;
    public final ItemHeaderBinding seventhRowCell4;
    public final LinearLayout eighthRow;
    public final ItemRowBinding eighthRowCard;
    public final ItemHeaderBinding eighthRowCell1;
    public final ItemHeaderBinding eighthRowCell2;
    public final ItemHeaderBinding eighthRowCell3;
    public final ItemHeaderBinding eighthRowCell4;
    public final LinearLayout ninthRow;
    public final ItemRowBinding ninthRowCard1;
    public final ItemRowBinding ninthRowCard2;
    public final ItemHeaderBinding ninthRowCell1;
    public final ItemHeaderBinding ninthRowCell2;
    public final ItemHeaderBinding ninthRowCell3;
    public final ItemHeaderBinding ninthRowCell4;
    public final LinearLayout tenthRow;
    public final ItemFooterBinding tenthRowBanner1;
    public final ItemFooterBinding tenthRowBanner2;
    public final ItemFooterBinding tenthRowBanner3;
    public final ItemFooterBinding tenthRowBanner4;
    public final LinearLayout eleventhRow;
    public final ItemHeaderBinding eleventhRowCell1;
    public final ItemHeaderBinding eleventhRowCell2;
    public final ItemHeaderBinding eleventhRowCell3;
    public final ItemHeaderBinding eleventhRowCell4;
    public final LinearLayout twelfthRow;
    public final ItemHeaderBinding twelfthRowCell1;
    public final ItemHeaderBinding twelfthRowCell2;
    public final ItemHeaderBinding twelfthRowCell3;
    public final ItemHeaderBinding twelfthRowCell4;
    public final ItemHeaderBinding twelfthRowCell5;
    public final LinearLayout thirteenthRow;
    public final ItemHeaderBinding thirteenthRowCell1;
    public final ItemHeaderBinding thirteenthRowCell2;
    public final ItemHeaderBinding thirteenthRowCell3;
    public final LinearLayout fourteenthRow;
    public final ItemHeaderBinding fourteenthRowCell1;
    public final ItemHeaderBinding fourteenthRowCell2;
    public final ItemHeaderBinding fourteenthRowCell3;
    public final ItemHeaderBinding fourteenthRowCell4;
    public final LinearLayout fifteenthRow;
    public final ItemHeaderBinding fifteenthRowCell1;
    public final ItemHeaderBinding fifteenthRowCell2;
    public final ItemHeaderBinding fifteenthRowCell3;
    public final ItemHeaderBinding fifteenthRowCell4;
    public final LinearLayout sixteenthRow;
    public final ItemHeaderBinding sixteenthRowCell1;
    public final ItemHeaderBinding sixteenthRowCell2;
    public final ItemHeaderBinding sixteenthRowCell3;
    public final ItemHeaderBinding sixteenthRowCell4;
    /**
     * Pending-update bits used by executeBindings(): 0x1 movieAdapter, 0x2 categoryAdapter, 0x4
     * channelAdapter, 0x8 seriesAdapter, and 0x10 for all four. This class reads and writes it only
     * inside synchronized (this).
     */
    public long dirtyFlags;

    /**
     * Collects the layout's views into a 127-slot array, enough for indexes 0 to 126, and passes
     * it to the main constructor. No include table is given, so the slots of included layouts hold
     * their root views, and the main constructor wraps those itself.
     */
    public ScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 127, null, viewIdIndexes));
    }

    /**
     * Casts each slot to the type the base constructor expects. The slot numbers must agree with
     * viewIdIndexes and with the layout, because a wrong index still compiles and then fails with
     * ClassCastException or binds the wrong view. For example, heroImage comes from slot 106,
     * which the static table gives to R.id.heroImage. The 0 passed as the field count matches
     * onFieldChange, which tracks nothing.
     */
    public ScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[106], (ImageView) bindings[95],
                (FrameLayout) bindings[126], (ImageButton) bindings[101],
                (ImageButton) bindings[105], (ImageButton) bindings[103], (ImageButton) bindings[110],
                (ImageButton) bindings[102],
                (ImageButton) bindings[104], (ConstraintLayout) bindings[119], (View) bindings[97],
                (View) bindings[100], (Barrier) bindings[122],
                (ImageView) bindings[108], (RecyclerView) bindings[2], (RecyclerView) bindings[18],
                (RecyclerView) bindings[121],
                (RecyclerView) bindings[19], (RecyclerView) bindings[20], (LinearLayout) bindings[107],
                (Barrier) bindings[113],
                (Barrier) bindings[112], (TextView) bindings[109], (ShimmerFrameLayout) bindings[118],
                (ShimmerFrameLayout) bindings[123],
                (ShimmerFrameLayout) bindings[120], (ShimmerFrameLayout) bindings[124],
                (ShimmerFrameLayout) bindings[111],
                (ShimmerFrameLayout) bindings[125], (View) bindings[96], (LinearLayout) bindings[98],
                (TextView) bindings[99],
                (TextView) bindings[116], (View) bindings[114], (TextView) bindings[115],
                (View) bindings[117]);
        // invalidateAll() at the end of the constructor replaces this value with 0x10.
        this.dirtyFlags = -1L;
        // The root and the row containers are cast with no null check, so these slots must be
        // filled. Clearing the tag removes the marker that mapBindings used to find the view,
        // which leaves the tag free for other code.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstRow = (LinearLayout) bindings[1];
        this.firstRow.setTag(null);
        this.secondRow = (LinearLayout) bindings[10];
        this.secondRow.setTag(null);
        // Each nested slot is optional. When the slot is null the field stays null instead of
        // throwing; otherwise the included root is wrapped by that layout's own bind method.
        Object _internal_binding_root = bindings[63];
        this.firstRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[64];
        this.firstRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[65];
        this.firstRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[66];
        this.firstRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[21];
        this.firstRowCard = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        // The second row holds five card bindings from slots 30 to 34 and no header cells.
        _internal_binding_root = bindings[30];
        this.secondRowCard1 = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[31];
        this.secondRowCard2 = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[32];
        this.secondRowCard3 = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[33];
        this.secondRowCard4 = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[34];
        this.secondRowCard5 = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        // Each slot is read on its own, so the order in which cells and cards are bound within a
        // row has no effect on the result.
        this.thirdRow = (LinearLayout) bindings[11];
        this.thirdRow.setTag(null);
        _internal_binding_root = bindings[67];
        this.thirdRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[68];
        this.thirdRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[69];
        this.thirdRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[70];
        this.thirdRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[22];
        this.thirdRowCard = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        this.fourthRow = (LinearLayout) bindings[12];
        this.fourthRow.setTag(null);
        _internal_binding_root = bindings[71];
        this.fourthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[73];
        this.fourthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[72];
        this.fourthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[74];
        this.fourthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[23];
        this.fourthRowCard = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        this.fifthRow = (LinearLayout) bindings[13];
        this.fifthRow.setTag(null);
        _internal_binding_root = bindings[75];
        this.fifthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[76];
        this.fifthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[77];
        this.fifthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[78];
        this.fifthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[24];
        this.fifthRowCard = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        this.sixthRow = (LinearLayout) bindings[14];
        this.sixthRow.setTag(null);
        _internal_binding_root = bindings[79];
        this.sixthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[80];
        this.sixthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[81];
        this.sixthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[82];
        this.sixthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[25];
        this.sixthRowCard = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        this.seventhRow = (LinearLayout) bindings[15];
        this.seventhRow.setTag(null);
        _internal_binding_root = bindings[83];
        this.seventhRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[84];
        this.seventhRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[85];
        this.seventhRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[86];
        this.seventhRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[26];
        this.seventhRowCard = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        this.eighthRow = (LinearLayout) bindings[16];
        this.eighthRow.setTag(null);
        _internal_binding_root = bindings[87];
        this.eighthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[88];
        this.eighthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[89];
        this.eighthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[90];
        this.eighthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[27];
        this.eighthRowCard = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        this.ninthRow = (LinearLayout) bindings[17];
        this.ninthRow.setTag(null);
        _internal_binding_root = bindings[91];
        this.ninthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[92];
        this.ninthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[93];
        this.ninthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[94];
        this.ninthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        // The ninth row is the only one with two cards, taken from slots 28 and 29.
        _internal_binding_root = bindings[28];
        this.ninthRowCard1 = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[29];
        this.ninthRowCard2 = _internal_binding_root != null ? ItemRowBinding.bind((View) _internal_binding_root) : null;
        // Rows ten to sixteen sit at slots 3 to 9, ahead of the second row's slot 10, so field
        // order and slot order differ here.
        this.tenthRow = (LinearLayout) bindings[3];
        this.tenthRow.setTag(null);
        // The tenth row holds footer bindings from slots 35 to 38 rather than header cells.
        _internal_binding_root = bindings[35];
        this.tenthRowBanner1 = _internal_binding_root != null ? ItemFooterBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[36];
        this.tenthRowBanner2 = _internal_binding_root != null ? ItemFooterBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[37];
        this.tenthRowBanner3 = _internal_binding_root != null ? ItemFooterBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[38];
        this.tenthRowBanner4 = _internal_binding_root != null ? ItemFooterBinding.bind((View) _internal_binding_root) : null;
        this.eleventhRow = (LinearLayout) bindings[4];
        this.eleventhRow.setTag(null);
        _internal_binding_root = bindings[39];
        this.eleventhRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[40];
        this.eleventhRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[41];
        this.eleventhRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[42];
        this.eleventhRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        this.twelfthRow = (LinearLayout) bindings[5];
        this.twelfthRow.setTag(null);
        // Rows differ in size: the twelfth row has five cells (slots 43 to 47) and the thirteenth
        // only three (48 to 50).
        _internal_binding_root = bindings[43];
        this.twelfthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[44];
        this.twelfthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[45];
        this.twelfthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[46];
        this.twelfthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[47];
        this.twelfthRowCell5 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        this.thirteenthRow = (LinearLayout) bindings[6];
        this.thirteenthRow.setTag(null);
        _internal_binding_root = bindings[48];
        this.thirteenthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[49];
        this.thirteenthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[50];
        this.thirteenthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        this.fourteenthRow = (LinearLayout) bindings[7];
        this.fourteenthRow.setTag(null);
        _internal_binding_root = bindings[51];
        this.fourteenthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[52];
        this.fourteenthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[53];
        this.fourteenthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[54];
        this.fourteenthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        this.fifteenthRow = (LinearLayout) bindings[8];
        this.fifteenthRow.setTag(null);
        _internal_binding_root = bindings[55];
        this.fifteenthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[56];
        this.fifteenthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[57];
        this.fifteenthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[58];
        this.fifteenthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        this.sixteenthRow = (LinearLayout) bindings[9];
        this.sixteenthRow.setTag(null);
        _internal_binding_root = bindings[59];
        this.sixteenthRowCell1 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[60];
        this.sixteenthRowCell2 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[61];
        this.sixteenthRowCell3 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        _internal_binding_root = bindings[62];
        this.sixteenthRowCell4 = _internal_binding_root != null ? ItemHeaderBinding.bind((View) _internal_binding_root) : null;
        // These four lists are the ones executeBindings gives adapters to; their tags are cleared
        // in the same way as the rows' tags.
        this.featuredList.setTag(null);
        this.castList.setTag(null);
        this.seasonList.setTag(null);
        this.relatedList.setTag(null);
        // Stores this binding on the root view, so the framework can return this same binding for
        // that view later instead of building a second one.
        setRootTag(root);
        // Runs last, so every field is assigned before the first refresh is requested. The 0x10 it
        // sets makes the next executeBindings() apply all four adapters, including ones still null.
        invalidateAll();
    }

    /**
     * Requests a full refresh. Pending bits are overwritten with 0x10, and no request is lost,
     * because every mask in executeBindings() includes 0x10. requestRebind() is called after the
     * lock is released.
     */
    @Override
    public void invalidateAll() {
        // The lock keeps this write from landing between executeBindings reading the flags and
        // resetting them.
        synchronized (this) {
            // 0x10 marks every binding as dirty
            dirtyFlags = 0x10L;
        }
        // requestRebind schedules the pass instead of running it here, so several changes made in
        // a row are applied together by one executeBindings call.
        requestRebind();
    }

    /**
     * Stores one of the four adapters and marks its bit, so the next pass applies it to its list.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Records which adapter changed. For example, 0x8 for the series adapter, which
        // executeBindings later tests against 0x18.
        long bit;
        // Ids are compared one at a time. An id that matches none returns false without touching
        // the flags or requesting a rebind, which tells the caller this binding has no such
        // variable.
        if (com.evlavex.app.BR.movieAdapter == variableId) {
            // The cast runs before any flag changes, so a value of the wrong type throws
            // ClassCastException and leaves dirtyFlags as it was. A null value is accepted and
            // later removes that list's adapter.
            this.movieAdapter = (MovieAdapter) variable;
            bit = 0x1L;
        } else if (com.evlavex.app.BR.categoryAdapter == variableId) {
            this.categoryAdapter = (CategoryAdapter) variable;
            bit = 0x2L;
        } else if (com.evlavex.app.BR.channelAdapter == variableId) {
            this.channelAdapter = (ChannelAdapter) variable;
            bit = 0x4L;
        } else if (com.evlavex.app.BR.seriesAdapter == variableId) {
            this.seriesAdapter = (SeriesAdapter) variable;
            bit = 0x8L;
        } else {
            // The unknown id is reported back to the caller by the false return value rather than
            // by throwing.
            return false;
        }
        // OR keeps bits from earlier calls that no pass has used yet, so two adapters set before
        // one pass are both applied: 0x1 and then 0x2 leave 0x3.
        synchronized (this) {
            dirtyFlags |= bit;
        }
        // Tells property-change callbacks registered for this id before it schedules the pass that
        // applies the new value.
        notifyPropertyChanged(variableId);
        requestRebind();
        return true;
    }

    /**
     * No observable fields are tracked, because the constructor passes a count of 0 to the base,
     * so no change ever triggers a rebind through this path.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Worked example: after setVariable for the category adapter the pass sees 0x2. Since 0x2 &
     * 0x12 is 0x2, only featuredList gets categoryAdapter, and the other three masks give 0. After
     * invalidateAll the pass sees 0x10, which every mask contains, so all four lists are set, even
     * to null adapters.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing the flags in one locked step means a setVariable that lands during
        // this pass raises its bit for the next pass instead of having it wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // The adapters are copied to locals after the flags are taken. setVariable assigns the
        // field before it raises the bit, so a new value is applied either in this pass or in the
        // next.
        MovieAdapter movieAdapter = this.movieAdapter;
        CategoryAdapter categoryAdapter = this.categoryAdapter;
        ChannelAdapter channelAdapter = this.channelAdapter;
        SeriesAdapter seriesAdapter = this.seriesAdapter;
        // Each mask is one adapter's own bit plus the shared 0x10, so a full refresh sets every
        // list while a single change touches one list: with flags 0x4, only channelCondition is
        // nonzero.
        long movieCondition = dirtyFlags & 0x11L;
        long channelCondition = dirtyFlags & 0x14L;
        long seriesCondition = dirtyFlags & 0x18L;
        if ((dirtyFlags & 0x12L) != 0L) {
            // setAdapter is called even when the adapter is unchanged or null; a null here
            // detaches whatever adapter featuredList held before.
            this.featuredList.setAdapter(categoryAdapter);
        }
        if (channelCondition != 0L) {
            this.castList.setAdapter(channelAdapter);
        }
        if (movieCondition != 0L) {
            this.seasonList.setAdapter(movieAdapter);
        }
        if (seriesCondition != 0L) {
            this.relatedList.setAdapter(seriesAdapter);
        }
    }

    /**
     * Returns true from construction until the first executeBindings, since invalidateAll leaves
     * 0x10 set. It returns true again after each setVariable with a known id, until that pass
     * runs.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    static {
        // Built once when the class loads, before any constructor can pass it to mapBindings. Each
        // id gets its own slot from 95 to 126; two ids sharing a slot would make one view
        // overwrite the other in the array.
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(R.id.logoImage, 95);
        viewIdIndexes.put(R.id.dividerMiddle, 96);
        viewIdIndexes.put(R.id.dividerTop, 97);
        viewIdIndexes.put(R.id.infoLayout, 98);
        viewIdIndexes.put(R.id.subtitleText, 99);
        viewIdIndexes.put(R.id.dividerBottom, 100);
        viewIdIndexes.put(R.id.closeButton, 101);
        viewIdIndexes.put(R.id.shareButton, 102);
        viewIdIndexes.put(R.id.playButton, 103);
        viewIdIndexes.put(R.id.menuButton, 104);
        viewIdIndexes.put(R.id.backButton, 105);
        viewIdIndexes.put(R.id.heroImage, 106);
        viewIdIndexes.put(R.id.detailsLayout, 107);
        viewIdIndexes.put(R.id.placeholderImage, 108);
        viewIdIndexes.put(R.id.titleText, 109);
        viewIdIndexes.put(R.id.favoriteButton, 110);
        viewIdIndexes.put(R.id.loadingRelated, 111);
        viewIdIndexes.put(R.id.bottomBarrier, 112);
        viewIdIndexes.put(R.id.topBarrier, 113);
        viewIdIndexes.put(R.id.dividerInfo, 114);
        viewIdIndexes.put(R.id.descriptionText, 115);
        viewIdIndexes.put(R.id.ratingText, 116);
        viewIdIndexes.put(R.id.dividerBottomInfo, 117);
        viewIdIndexes.put(R.id.loadingFeatured, 118);
        viewIdIndexes.put(R.id.contentLayout, 119);
        viewIdIndexes.put(R.id.loadingGenres, 120);
        viewIdIndexes.put(R.id.extrasList, 121);
        viewIdIndexes.put(R.id.contentBarrier, 122);
        viewIdIndexes.put(R.id.loadingCast, 123);
        viewIdIndexes.put(R.id.loadingEpisodes, 124);
        viewIdIndexes.put(R.id.loadingExtras, 125);
        // Slot 126 is the highest index used anywhere in this class, which is why mapBindings is
        // asked for 127 slots.
        viewIdIndexes.put(R.id.loadingOverlay, 126);
    }
}
