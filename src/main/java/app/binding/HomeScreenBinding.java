/*
 * Binds a home-screen layout of 127 indexed views to four adapter variables, and applies each
 * adapter to one RecyclerView held by the parent binding. The two-argument constructor collects
 * the views through ViewDataBinding.mapBindings. The array constructor passes indices 95 to 126
 * and the lists to the parent, keeps the containers itself, and wraps included item views in their
 * own bindings. setVariable stores an adapter and sets one bit, invalidateAll sets the shared 0x10
 * bit, and executeBindings consumes the bits and applies only the adapters whose masks match.
 * Every read and write of dirtyFlags happens inside synchronized(this).
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evlavex.app.R;

import app.adapters.CategoryAdapter;
import app.adapters.ChannelAdapter;
import app.adapters.MovieAdapter;
import app.adapters.SeriesAdapter;

public class HomeScreenBinding extends ScreenBinding {
  // Maps layout view ids to their index in the bindings array.
  public static final SparseIntArray viewIndexMap = new SparseIntArray();

  /**
   * Starts with every bit set. The constructor's final invalidateAll call replaces this with 0x10
   * before the object is handed out.
   */
  public long dirtyFlags = -1L;

  /**
   * Index 0 of the bindings array, which is the root of the layout.
   */
  public final ConstraintLayout rootLayout;
  /**
   * Index 1. The containers fill indices 0 to 17, and each one is cast and has setTag called
   * without a null check, so the layout must supply a view at every one of those indices.
   */
  public final LinearLayout topContainer;
  public final LinearLayout midContainer;
  /**
   * Included item bindings are null when the bindings array has no view at their index, so callers
   * must check before using them.
   */
  public final ItemHeaderBinding bannerSlotA;
  public final ItemHeaderBinding bannerSlotB;
  public final ItemHeaderBinding bannerSlotC;
  public final ItemHeaderBinding bannerSlotD;
  /**
   * Row header bindings fill indices 21 to 34 and follow the same null rule as the slot bindings.
   */
  public final ItemRowBinding headerRowA;
  public final ItemRowBinding headerRowB;
  public final ItemRowBinding headerRowC;
  public final ItemRowBinding headerRowD;
  public final ItemRowBinding headerRowE;
  public final ItemRowBinding headerRowF;
  /**
   * Each numbered row pairs one LinearLayout container with four header slots and one
   * ItemRowBinding header.
   */
  public final LinearLayout rowOneContainer;
  public final ItemHeaderBinding rowOneSlotA;
  public final ItemHeaderBinding rowOneSlotB;
  public final ItemHeaderBinding rowOneSlotC;
  public final ItemHeaderBinding rowOneSlotD;
  public final ItemRowBinding rowOneHeader;
  public final LinearLayout rowTwoContainer;
  public final ItemHeaderBinding rowTwoSlotA;
  public final ItemHeaderBinding rowTwoSlotB;
  public final ItemHeaderBinding rowTwoSlotC;
  public final ItemHeaderBinding rowTwoSlotD;
  public final ItemRowBinding rowTwoHeader;
  public final LinearLayout rowThreeContainer;
  public final ItemHeaderBinding rowThreeSlotA;
  public final ItemHeaderBinding rowThreeSlotB;
  public final ItemHeaderBinding rowThreeSlotC;
  public final ItemHeaderBinding rowThreeSlotD;
  public final ItemRowBinding rowThreeHeader;
  public final LinearLayout rowFourContainer;
  public final ItemHeaderBinding rowFourSlotA;
  public final ItemHeaderBinding rowFourSlotB;
  public final ItemHeaderBinding rowFourSlotC;
  public final ItemHeaderBinding rowFourSlotD;
  public final ItemRowBinding rowFourHeader;
  public final LinearLayout rowFiveContainer;
  public final ItemHeaderBinding rowFiveSlotA;
  public final ItemHeaderBinding rowFiveSlotB;
  public final ItemHeaderBinding rowFiveSlotC;
  public final ItemHeaderBinding rowFiveSlotD;
  public final ItemRowBinding rowFiveHeader;
  public final LinearLayout rowSixContainer;
  public final ItemHeaderBinding rowSixSlotA;
  public final ItemHeaderBinding rowSixSlotB;
  public final ItemHeaderBinding rowSixSlotC;
  public final ItemHeaderBinding rowSixSlotD;
  public final ItemRowBinding rowSixHeader;
  public final LinearLayout rowSevenContainer;
  public final ItemHeaderBinding rowSevenSlotA;
  public final ItemHeaderBinding rowSevenSlotB;
  public final ItemHeaderBinding rowSevenSlotC;
  public final ItemHeaderBinding rowSevenSlotD;
  public final ItemRowBinding rowSevenHeader;
  /**
   * Row seven is the only row with a second ItemRowBinding, taken from index 29.
   */
  public final ItemRowBinding rowSevenFooter;
  public final LinearLayout playerRowContainer;
  /**
   * Only the player row wraps its slots with ItemFooterBinding, using indices 35 to 38.
   */
  public final ItemFooterBinding playerSlotA;
  public final ItemFooterBinding playerSlotB;
  public final ItemFooterBinding playerSlotC;
  public final ItemFooterBinding playerSlotD;
  public final LinearLayout moreRowContainer;
  public final ItemHeaderBinding moreSlotA;
  public final ItemHeaderBinding moreSlotB;
  public final ItemHeaderBinding moreSlotC;
  public final ItemHeaderBinding moreSlotD;
  public final LinearLayout extraRowContainer;
  public final ItemHeaderBinding extraRowSlotA;
  public final ItemHeaderBinding extraRowSlotB;
  public final ItemHeaderBinding extraRowSlotC;
  public final ItemHeaderBinding extraRowSlotD;
  /**
   * The first extra row has five slots, the second has three, and the remaining extra rows have
   * four each.
   */
  public final ItemHeaderBinding extraRowSlotE;
  public final LinearLayout extraRow2Container;
  public final ItemHeaderBinding extraRow2SlotA;
  public final ItemHeaderBinding extraRow2SlotB;
  public final ItemHeaderBinding extraRow2SlotC;
  public final LinearLayout extraRow3Container;
  public final ItemHeaderBinding extraRow3SlotA;
  public final ItemHeaderBinding extraRow3SlotB;
  public final ItemHeaderBinding extraRow3SlotC;
  public final ItemHeaderBinding extraRow3SlotD;
  public final LinearLayout extraRow4Container;
  public final ItemHeaderBinding extraRow4SlotA;
  public final ItemHeaderBinding extraRow4SlotB;
  public final ItemHeaderBinding extraRow4SlotC;
  public final ItemHeaderBinding extraRow4SlotD;
  public final LinearLayout extraRow5Container;
  public final ItemHeaderBinding extraRow5SlotA;
  public final ItemHeaderBinding extraRow5SlotB;
  public final ItemHeaderBinding extraRow5SlotC;
  public final ItemHeaderBinding extraRow5SlotD;

  static {
    // The map covers indices 95 through 126 with no gaps, and the array constructor passes each of
    // these indices to the parent constructor.
    viewIndexMap.put(R.id.logoImage, 95);
    viewIndexMap.put(R.id.dividerMiddle, 96);
    viewIndexMap.put(R.id.dividerTop, 97);
    viewIndexMap.put(R.id.infoLayout, 98);
    viewIndexMap.put(R.id.subtitleText, 99);
    viewIndexMap.put(R.id.dividerBottom, 100);
    viewIndexMap.put(R.id.closeButton, 101);
    viewIndexMap.put(R.id.shareButton, 102);
    viewIndexMap.put(R.id.playButton, 103);
    viewIndexMap.put(R.id.menuButton, 104);
    viewIndexMap.put(R.id.backButton, 105);
    viewIndexMap.put(R.id.heroImage, 106);
    viewIndexMap.put(R.id.detailsLayout, 107);
    viewIndexMap.put(R.id.placeholderImage, 108);
    viewIndexMap.put(R.id.titleText, 109);
    viewIndexMap.put(R.id.favoriteButton, 110);
    viewIndexMap.put(R.id.loadingRelated, 111);
    viewIndexMap.put(R.id.bottomBarrier, 112);
    viewIndexMap.put(R.id.topBarrier, 113);
    viewIndexMap.put(R.id.dividerInfo, 114);
    viewIndexMap.put(R.id.descriptionText, 115);
    viewIndexMap.put(R.id.ratingText, 116);
    viewIndexMap.put(R.id.dividerBottomInfo, 117);
    viewIndexMap.put(R.id.loadingFeatured, 118);
    viewIndexMap.put(R.id.contentLayout, 119);
    viewIndexMap.put(R.id.loadingGenres, 120);
    viewIndexMap.put(R.id.extrasList, 121);
    viewIndexMap.put(R.id.contentBarrier, 122);
    viewIndexMap.put(R.id.loadingCast, 123);
    viewIndexMap.put(R.id.loadingEpisodes, 124);
    viewIndexMap.put(R.id.loadingExtras, 125);
    viewIndexMap.put(R.id.loadingOverlay, 126);
  }

  public HomeScreenBinding(DataBindingComponent bindingComponent, View view) {
    // 127 is the length of the array, one more than the highest index (126) used in this class.
    // The null includes argument means the included item views are wrapped later by explicit bind
    // calls in the array constructor.
    this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 127, null, viewIndexMap));
  }

  /**
   * Sets only the 0x10 bit, which every mask in executeBindings() includes. As a result, the next
   * refresh re-applies all four adapters at once.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x10L;
    }
    // Schedules an executeBindings pass rather than binding inside this call.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts, whether 0x10 from invalidateAll or a single adapter bit from
      // setVariable. After executeBindings stores 0, this returns false until the next change.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stores one of the four adapters and marks its bit, so the next pass applies it to its list.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    long bit;
    // The BR ids are tested one after another. An id that matches none of the four returns false
    // without touching dirtyFlags or requesting a rebind.
    if (com.evlavex.app.BR.movieAdapter == variableId) {
      // The cast throws ClassCastException if the value has another type. A null value passes the
      // cast and is stored, and the next pass then sets a null adapter on the list.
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
      return false;
    }
    synchronized (this) {
      // OR keeps bits that are set but not yet bound. For example, setting the movie adapter and
      // then the series adapter before a pass leaves 0x9, and both lists are updated in one pass.
      dirtyFlags |= bit;
    }
    // Listeners are told about this variableId before the rebind is scheduled.
    notifyPropertyChanged(variableId);
    requestRebind();
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The parent was built with a local field count of 0, so no observable fields are registered
    // and there is nothing to react to.
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing the flags in one locked step means that a setVariable arriving later in
    // this pass sets a fresh bit and schedules another pass, instead of having its bit wiped here.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Each adapter field is read once into a local, and those locals are what the four setAdapter
    // calls below use.
    MovieAdapter seasonAdapter = this.movieAdapter;
    CategoryAdapter featuredAdapter = this.categoryAdapter;
    ChannelAdapter castAdapter = this.channelAdapter;
    SeriesAdapter relatedAdapter = this.seriesAdapter;

    // Each mask combines one adapter bit with 0x10: movieAdapter 0x1 drives seasonList,
    // categoryAdapter 0x2 drives featuredList, channelAdapter 0x4 drives castList, and
    // seriesAdapter 0x8 drives relatedList.
    long seasonMask = 0x11L;
    long castMask = 0x14L;
    long relatedMask = 0x18L;
    long featuredMask = 0x12L;
    // Example: after only categoryAdapter is set, the flags are 0x2, and 0x2 & 0x12 = 0x2 while
    // 0x14, 0x11 and 0x18 each give 0, so only featuredList changes. The flags 0x10 from
    // invalidateAll match all four masks.
    if ((dirtyFlags & featuredMask) != 0) {
      this.featuredList.setAdapter(featuredAdapter);
    }
    if ((dirtyFlags & castMask) != 0) {
      this.castList.setAdapter(castAdapter);
    }
    if ((dirtyFlags & seasonMask) != 0) {
      this.seasonList.setAdapter(seasonAdapter);
    }
    if ((dirtyFlags & relatedMask) != 0) {
      this.relatedList.setAdapter(relatedAdapter);
    }
  }

  /**
   * Arguments must follow the parent constructor's parameter order. Each cast throws
   * ClassCastException if the view at that index has another type, so any edit to the layout or to
   * viewIndexMap must keep indices and types in step.
   */
  public HomeScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Indices 2, 18, 19 and 20, together with 121, are the RecyclerView arguments. The first four
    // are the only parent arguments below 95 and do not appear in viewIndexMap.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[106]
        , (android.widget.ImageView) bindings[95]
        , (android.widget.FrameLayout) bindings[126]
        , (android.widget.ImageButton) bindings[101]
        , (android.widget.ImageButton) bindings[105]
        , (android.widget.ImageButton) bindings[103]
        , (android.widget.ImageButton) bindings[110]
        , (android.widget.ImageButton) bindings[102]
        , (android.widget.ImageButton) bindings[104]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[119]
        , (android.view.View) bindings[97]
        , (android.view.View) bindings[100]
        , (androidx.constraintlayout.widget.Barrier) bindings[122]
        , (android.widget.ImageView) bindings[108]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[18]
        , (androidx.recyclerview.widget.RecyclerView) bindings[121]
        , (androidx.recyclerview.widget.RecyclerView) bindings[19]
        , (androidx.recyclerview.widget.RecyclerView) bindings[20]
        , (android.widget.LinearLayout) bindings[107]
        , (androidx.constraintlayout.widget.Barrier) bindings[113]
        , (androidx.constraintlayout.widget.Barrier) bindings[112]
        , (android.widget.TextView) bindings[109]
        , (com.facebook.shimmer.ShimmerFrameLayout) bindings[118]
        , (com.facebook.shimmer.ShimmerFrameLayout) bindings[123]
        , (com.facebook.shimmer.ShimmerFrameLayout) bindings[120]
        , (com.facebook.shimmer.ShimmerFrameLayout) bindings[124]
        , (com.facebook.shimmer.ShimmerFrameLayout) bindings[111]
        , (com.facebook.shimmer.ShimmerFrameLayout) bindings[125]
        , (android.view.View) bindings[96]
        , (android.widget.LinearLayout) bindings[98]
        , (android.widget.TextView) bindings[99]
        , (android.widget.TextView) bindings[116]
        , (android.view.View) bindings[114]
        , (android.widget.TextView) bindings[115]
        , (android.view.View) bindings[117]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Each container's tag is set to null right after the container is read, so getTag() on it
    // returns null from then on.
    this.rootLayout.setTag(null);
    this.topContainer = (android.widget.LinearLayout) bindings[1];
    this.topContainer.setTag(null);
    this.midContainer = (android.widget.LinearLayout) bindings[10];
    this.midContainer.setTag(null);
    // Each included view is wrapped by bind only when present. ItemHeaderBinding slots take
    // indices 39 to 94 across all rows.
    this.bannerSlotA = bindings[63] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[63]) : null;
    this.bannerSlotB = bindings[64] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[64]) : null;
    this.bannerSlotC = bindings[65] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[65]) : null;
    this.bannerSlotD = bindings[66] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[66]) : null;
    this.headerRowA = bindings[21] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[21]) : null;
    this.headerRowB = bindings[30] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[30]) : null;
    this.headerRowC = bindings[31] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[31]) : null;
    this.headerRowD = bindings[32] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[32]) : null;
    this.headerRowE = bindings[33] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[33]) : null;
    this.headerRowF = bindings[34] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[34]) : null;
    this.rowOneContainer = (android.widget.LinearLayout) bindings[11];
    this.rowOneContainer.setTag(null);
    this.rowOneSlotA = bindings[67] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[67]) : null;
    this.rowOneSlotB = bindings[68] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[68]) : null;
    this.rowOneSlotC = bindings[69] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[69]) : null;
    this.rowOneSlotD = bindings[70] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[70]) : null;
    this.rowOneHeader = bindings[22] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[22]) : null;
    this.rowTwoContainer = (android.widget.LinearLayout) bindings[12];
    this.rowTwoContainer.setTag(null);
    this.rowTwoSlotA = bindings[71] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[71]) : null;
    // Slots B and C read indices 73 and 72 in that crossed order. Keep the pairing so that each
    // field stays tied to the same view.
    this.rowTwoSlotB = bindings[73] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[73]) : null;
    this.rowTwoSlotC = bindings[72] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[72]) : null;
    this.rowTwoSlotD = bindings[74] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[74]) : null;
    this.rowTwoHeader = bindings[23] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[23]) : null;
    this.rowThreeContainer = (android.widget.LinearLayout) bindings[13];
    this.rowThreeContainer.setTag(null);
    this.rowThreeSlotA = bindings[75] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[75]) : null;
    this.rowThreeSlotB = bindings[76] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[76]) : null;
    this.rowThreeSlotC = bindings[77] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[77]) : null;
    this.rowThreeSlotD = bindings[78] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[78]) : null;
    this.rowThreeHeader = bindings[24] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[24]) : null;
    this.rowFourContainer = (android.widget.LinearLayout) bindings[14];
    this.rowFourContainer.setTag(null);
    this.rowFourSlotA = bindings[79] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[79]) : null;
    this.rowFourSlotB = bindings[80] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[80]) : null;
    this.rowFourSlotC = bindings[81] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[81]) : null;
    this.rowFourSlotD = bindings[82] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[82]) : null;
    this.rowFourHeader = bindings[25] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[25]) : null;
    this.rowFiveContainer = (android.widget.LinearLayout) bindings[15];
    this.rowFiveContainer.setTag(null);
    this.rowFiveSlotA = bindings[83] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[83]) : null;
    this.rowFiveSlotB = bindings[84] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[84]) : null;
    this.rowFiveSlotC = bindings[85] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[85]) : null;
    this.rowFiveSlotD = bindings[86] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[86]) : null;
    this.rowFiveHeader = bindings[26] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[26]) : null;
    this.rowSixContainer = (android.widget.LinearLayout) bindings[16];
    this.rowSixContainer.setTag(null);
    this.rowSixSlotA = bindings[87] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[87]) : null;
    this.rowSixSlotB = bindings[88] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[88]) : null;
    this.rowSixSlotC = bindings[89] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[89]) : null;
    this.rowSixSlotD = bindings[90] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[90]) : null;
    this.rowSixHeader = bindings[27] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[27]) : null;
    this.rowSevenContainer = (android.widget.LinearLayout) bindings[17];
    this.rowSevenContainer.setTag(null);
    this.rowSevenSlotA = bindings[91] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[91]) : null;
    this.rowSevenSlotB = bindings[92] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[92]) : null;
    this.rowSevenSlotC = bindings[93] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[93]) : null;
    this.rowSevenSlotD = bindings[94] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[94]) : null;
    this.rowSevenHeader = bindings[28] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[28]) : null;
    // This row's second ItemRowBinding sits right after rowSevenHeader at index 28, which
    // completes the header range at 29.
    this.rowSevenFooter = bindings[29] != null ? app.binding.ItemRowBinding.bind((android.view.View) bindings[29]) : null;
    this.playerRowContainer = (android.widget.LinearLayout) bindings[3];
    this.playerRowContainer.setTag(null);
    // The four footer slots take indices 35 to 38, between the row headers and the first
    // ItemHeaderBinding slot.
    this.playerSlotA = bindings[35] != null ? app.binding.ItemFooterBinding.bind((android.view.View) bindings[35]) : null;
    this.playerSlotB = bindings[36] != null ? app.binding.ItemFooterBinding.bind((android.view.View) bindings[36]) : null;
    this.playerSlotC = bindings[37] != null ? app.binding.ItemFooterBinding.bind((android.view.View) bindings[37]) : null;
    this.playerSlotD = bindings[38] != null ? app.binding.ItemFooterBinding.bind((android.view.View) bindings[38]) : null;
    this.moreRowContainer = (android.widget.LinearLayout) bindings[4];
    this.moreRowContainer.setTag(null);
    this.moreSlotA = bindings[39] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[39]) : null;
    this.moreSlotB = bindings[40] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[40]) : null;
    this.moreSlotC = bindings[41] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[41]) : null;
    this.moreSlotD = bindings[42] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[42]) : null;
    this.extraRowContainer = (android.widget.LinearLayout) bindings[5];
    this.extraRowContainer.setTag(null);
    this.extraRowSlotA = bindings[43] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[43]) : null;
    this.extraRowSlotB = bindings[44] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[44]) : null;
    this.extraRowSlotC = bindings[45] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[45]) : null;
    this.extraRowSlotD = bindings[46] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[46]) : null;
    this.extraRowSlotE = bindings[47] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[47]) : null;
    this.extraRow2Container = (android.widget.LinearLayout) bindings[6];
    this.extraRow2Container.setTag(null);
    this.extraRow2SlotA = bindings[48] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[48]) : null;
    this.extraRow2SlotB = bindings[49] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[49]) : null;
    this.extraRow2SlotC = bindings[50] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[50]) : null;
    this.extraRow3Container = (android.widget.LinearLayout) bindings[7];
    this.extraRow3Container.setTag(null);
    this.extraRow3SlotA = bindings[51] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[51]) : null;
    this.extraRow3SlotB = bindings[52] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[52]) : null;
    this.extraRow3SlotC = bindings[53] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[53]) : null;
    this.extraRow3SlotD = bindings[54] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[54]) : null;
    this.extraRow4Container = (android.widget.LinearLayout) bindings[8];
    this.extraRow4Container.setTag(null);
    this.extraRow4SlotA = bindings[55] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[55]) : null;
    this.extraRow4SlotB = bindings[56] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[56]) : null;
    this.extraRow4SlotC = bindings[57] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[57]) : null;
    this.extraRow4SlotD = bindings[58] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[58]) : null;
    this.extraRow5Container = (android.widget.LinearLayout) bindings[9];
    this.extraRow5Container.setTag(null);
    this.extraRow5SlotA = bindings[59] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[59]) : null;
    this.extraRow5SlotB = bindings[60] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[60]) : null;
    this.extraRow5SlotC = bindings[61] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[61]) : null;
    this.extraRow5SlotD = bindings[62] != null ? app.binding.ItemHeaderBinding.bind((android.view.View) bindings[62]) : null;
    // These four lists come from the parent constructor. Their tags are cleared here because
    // executeBindings() binds adapters to exactly these views.
    this.featuredList.setTag(null);
    this.castList.setTag(null);
    this.seasonList.setTag(null);
    this.relatedList.setTag(null);
    // Runs only after every field has been assigned, tying this binding to the root view.
    setRootTag(root);
    // The first pass therefore sets all four adapters to whatever the fields hold at that point,
    // which may be null if setVariable has not been called yet.
    invalidateAll();
  }

}
