/*
 * Abstract base binding holding typed references to the fourteen views of the player layout,
 * including a media3 PlayerView, each assigned once in the constructor by a subclass that has
 * located the views. The static inflateDefault pair inflates R.layout.activity_player through
 * ViewDataBinding.inflateInternal with no parent and without attaching, and returns the resulting
 * binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.evlavex.app.R;

public abstract class PlayerLayoutBinding extends ViewDataBinding {
  public final ImageView logoImage;

  public final ImageButton actionButton;

  public final LinearLayout bottomBar;

  public final TextView durationText;

  public final TextView elapsedText;

  public final Guideline guideline;

  public final LinearLayout controlsContainer;

  public final View overlayView;

  public final FrameLayout adContainer;

  public final FrameLayout contentFrame;

  public final PlayerView playerView;

  public final TextView primaryLabel;

  public final TextView secondaryLabel;

  public final ImageView iconImage;

  /**
   * Subclasses must pass the views in exactly this parameter order. PlayerControlsBinding, for
   * example, passes its index 6 first as logoImage and its index 5 last as iconImage.
   */
  public PlayerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView logoImage, ImageButton actionButton, LinearLayout bottomBar,
      TextView durationText, TextView elapsedText, Guideline guideline,
      LinearLayout controlsContainer, View overlayView, FrameLayout adContainer,
      FrameLayout contentFrame, PlayerView playerView, TextView primaryLabel,
      TextView secondaryLabel, ImageView iconImage) {
    // _localFieldCount sets how many observable fields the parent tracks. PlayerControlsBinding
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.logoImage = logoImage;
    this.actionButton = actionButton;
    this.bottomBar = bottomBar;
    this.durationText = durationText;
    this.elapsedText = elapsedText;
    this.guideline = guideline;
    this.controlsContainer = controlsContainer;
    this.overlayView = overlayView;
    this.adContainer = adContainer;
    this.contentFrame = contentFrame;
    this.playerView = playerView;
    this.primaryLabel = primaryLabel;
    this.secondaryLabel = secondaryLabel;
    this.iconImage = iconImage;
  }

  public static PlayerLayoutBinding inflateDefault(LayoutInflater inflater) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    // Delegates to the two-argument form with a null component.
    return inflateDefault(inflater, null);
  }

  public static PlayerLayoutBinding inflateDefault(LayoutInflater inflater, Object component) {
    // The generic result is cast to PlayerLayoutBinding on return, so the binding created for
    // activity_player must extend this class, or a ClassCastException follows.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_player,
        null, false, component);
  }
}
