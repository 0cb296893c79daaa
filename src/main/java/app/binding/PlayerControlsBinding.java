/*
 * Concrete binding for the player layout with no variables. It collects 15 views, passes 14 of
 * them to PlayerLayoutBinding, and keeps the root ConstraintLayout itself as rootLayout.
 * invalidateAll sets a single flag bit and executeBindings only clears it, because nothing in the
 * layout depends on a variable.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evlavex.app.R;

public class PlayerControlsBinding extends PlayerLayoutBinding {
  // Maps layout view ids to their index in the bindings array.
  public static final SparseIntArray viewIndexMap = new SparseIntArray();

  /**
   * Starts at -1, so hasPendingBindings is true from construction until the first executeBindings.
   */
  public long dirtyFlags = -1L;

  /**
   * Taken from index 0 of the bindings array. Unlike the other views, it is neither in
   * viewIndexMap nor passed to the parent.
   */
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  static {
    // The ids take indices 1 to 14. Some parent fields carry different names from their ids:
    // playerLogo at 6 becomes logoImage, backButton at 8 becomes actionButton, playerGuideline at
    // 12 becomes guideline, and lockIcon at 5 becomes iconImage.
    viewIndexMap.put(R.id.adContainer, 1);
    viewIndexMap.put(R.id.playerView, 2);
    viewIndexMap.put(R.id.contentFrame, 3);
    viewIndexMap.put(R.id.overlayView, 4);
    viewIndexMap.put(R.id.lockIcon, 5);
    viewIndexMap.put(R.id.playerLogo, 6);
    viewIndexMap.put(R.id.controlsContainer, 7);
    viewIndexMap.put(R.id.backButton, 8);
    viewIndexMap.put(R.id.bottomBar, 9);
    viewIndexMap.put(R.id.durationText, 10);
    viewIndexMap.put(R.id.elapsedText, 11);
    viewIndexMap.put(R.id.playerGuideline, 12);
    viewIndexMap.put(R.id.primaryLabel, 13);
    viewIndexMap.put(R.id.secondaryLabel, 14);
  }

  public PlayerControlsBinding(DataBindingComponent bindingComponent, View view) {
    // 15 is the array length: the root at index 0 plus the 14 mapped ids.
    this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 15, null, viewIndexMap));
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value makes hasPendingBindings() report pending work. The value 0x1 is the
      // only bit this binding uses.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variables exist, so every id is rejected with false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // The pass only clears the flags, after which hasPendingBindings returns false.
      dirtyFlags = 0L;
    }
  }

  public PlayerControlsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow PlayerLayoutBinding's parameter order, from index 6 first to index 5 last.
    // A view of the wrong type at any index throws ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageButton) bindings[8]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (androidx.constraintlayout.widget.Guideline) bindings[12]
        , (android.widget.LinearLayout) bindings[7]
        , (android.view.View) bindings[4]
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.FrameLayout) bindings[3]
        , (androidx.media3.ui.PlayerView) bindings[2]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.widget.ImageView) bindings[5]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is cleared before setRootTag attaches this binding to the same view, and
    // invalidateAll then requests the first pass.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

}
