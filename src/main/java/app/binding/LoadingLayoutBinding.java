/*
 * Abstract base binding that holds typed references to the seventeen views of the splash layout,
 * each assigned once by the constructor. A subclass finds the views and passes them in. The static
 * inflateDefault pair inflates R.layout.activity_splash through ViewDataBinding.inflateInternal
 * with no parent and without attaching, so the caller must place the returned root in a view tree
 * itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.evlavex.app.R;
import com.github.ybq.android.spinkit.SpinKitView;

public abstract class LoadingLayoutBinding extends ViewDataBinding {
  public final ImageView heroImage;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final Guideline guideline;

  public final View dividerOne;

  public final View dividerTwo;

  public final LinearLayout contentContainer;

  public final View dividerThree;

  public final View dividerFour;

  public final FrameLayout frameContainer;

  public final ProgressBar progressBar;

  public final ConstraintLayout loadingContainer;

  public final SpinKitView spinner;

  public final ConstraintLayout overlayLayout;

  public final TextView textView12;

  public final TextView textView13;

  public final TextView footerText;

  /**
   * Subclasses must pass the views in exactly this parameter order, because each argument is
   * stored in the field at the same position.
   */
  public LoadingLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView heroImage, ImageView iconTwo, ImageView iconThree, Guideline guideline,
      View dividerOne, View dividerTwo, LinearLayout contentContainer, View dividerThree,
      View dividerFour, FrameLayout frameContainer, ProgressBar progressBar,
      ConstraintLayout loadingContainer, SpinKitView spinner, ConstraintLayout overlayLayout,
      TextView textView12, TextView textView13, TextView footerText) {
    // _localFieldCount tells the parent how many observable fields to track. LoadingOverlayBinding
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.heroImage = heroImage;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.guideline = guideline;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.contentContainer = contentContainer;
    this.dividerThree = dividerThree;
    this.dividerFour = dividerFour;
    this.frameContainer = frameContainer;
    this.progressBar = progressBar;
    this.loadingContainer = loadingContainer;
    this.spinner = spinner;
    this.overlayLayout = overlayLayout;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.footerText = footerText;
  }

  public static LoadingLayoutBinding inflateDefault(LayoutInflater inflater) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    // Delegates to the two-argument form with a null component.
    return inflateDefault(inflater, null);
  }

  public static LoadingLayoutBinding inflateDefault(LayoutInflater inflater, Object component) {
    // The generic result of inflateInternal is cast to LoadingLayoutBinding on return, so the
    // binding created for this layout must be a subclass of it, or a ClassCastException follows.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_splash,
        null, false, component);
  }
}
