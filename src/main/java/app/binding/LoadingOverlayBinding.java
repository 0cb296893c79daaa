/*
 * Concrete binding for the splash layout that only gathers its views and has no variables or
 * expressions to bind. The two-argument constructor maps 17 views into an array through
 * viewIndexMap. The array constructor passes them to LoadingLayoutBinding in that class's
 * parameter order. The rest of the class only tracks dirtyFlags: invalidateAll sets 0x1 and
 * executeBindings resets it to 0.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evlavex.app.R;
import com.github.ybq.android.spinkit.SpinKitView;

public class LoadingOverlayBinding extends LoadingLayoutBinding {
  // Maps layout view ids to their index in the bindings array.
  public static final SparseIntArray viewIndexMap = new SparseIntArray();

  /**
   * Starts at -1, so hasPendingBindings reports true from construction until the first
   * executeBindings stores 0.
   */
  public long dirtyFlags = -1L;

  static {
    // The ids take indices 1 through 16. Index 0 is not in the map; it holds the root, which the
    // array constructor passes as overlayLayout.
    viewIndexMap.put(R.id.frameContainer, 1);
    viewIndexMap.put(R.id.dividerThree, 2);
    viewIndexMap.put(R.id.iconTwo, 3);
    viewIndexMap.put(R.id.iconThree, 4);
    viewIndexMap.put(R.id.heroImage, 5);
    viewIndexMap.put(R.id.dividerFour, 6);
    viewIndexMap.put(R.id.contentContainer, 7);
    viewIndexMap.put(R.id.textView13, 8);
    viewIndexMap.put(R.id.textView12, 9);
    viewIndexMap.put(R.id.loadingContainer, 10);
    viewIndexMap.put(R.id.progressBar, 11);
    viewIndexMap.put(R.id.footerText, 12);
    viewIndexMap.put(R.id.spinner, 13);
    viewIndexMap.put(R.id.guideline, 14);
    viewIndexMap.put(R.id.dividerOne, 15);
    viewIndexMap.put(R.id.dividerTwo, 16);
  }

  public LoadingOverlayBinding(DataBindingComponent bindingComponent, View view) {
    // 17 is the array length, covering the root at index 0 plus the 16 mapped ids.
    this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 17, null, viewIndexMap));
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // The binding declares no variables, so every id is rejected.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Resetting the flags is the entire pass, since no view depends on a variable. After it,
      // hasPendingBindings returns false.
      dirtyFlags = 0L;
    }
  }

  public LoadingOverlayBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order follows the parent's parameters. For example, index 5 goes first as heroImage,
    // index 0 goes fourteenth as overlayLayout, and index 12 goes last as footerText.
    super(bindingComponent, root, 0
        , (ImageView) bindings[5]
        , (ImageView) bindings[3]
        , (ImageView) bindings[4]
        , (Guideline) bindings[14]
        , (View) bindings[15]
        , (View) bindings[16]
        , (LinearLayout) bindings[7]
        , (View) bindings[2]
        , (View) bindings[6]
        , (FrameLayout) bindings[1]
        , (ProgressBar) bindings[11]
        , (ConstraintLayout) bindings[10]
        , (SpinKitView) bindings[13]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[9]
        , (TextView) bindings[8]
        , (TextView) bindings[12]
        );
    // Only the root's tag is cleared here, before setRootTag attaches this binding to the same
    // view.
    this.overlayLayout.setTag(null);
    setRootTag(root);
    // Replaces the initial -1 with 0x1 and requests the first pass.
    invalidateAll();
  }

}
