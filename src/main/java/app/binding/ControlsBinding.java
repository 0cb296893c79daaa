/*
 * Holds direct references to the views of a player-controls layout whose root is a
 * ConstraintLayout. These include the transport buttons, a time bar with position text, a loading
 * bar, two side panels, mute and fullscreen buttons, and a vertical volume bar. bind looks up each
 * required child by id and builds the holder; the constructor only stores what it is given. A
 * missing child makes bind throw rather than return a holder with null fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;

import androidx.viewbinding.ViewBindings;
import com.evlavex.app.R;

/**
 * It has no state beyond final view references, so an instance stays tied to the one view tree it
 * was bound from.
 */
public final class ControlsBinding {
  /**
   * The same object as controlsLayout, since bind passes the root for both.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton rewindButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final Barrier controlsBarrier;

  /**
   * Not looked up by id: bind casts the root itself.
   */
  @NonNull
  public final ConstraintLayout controlsLayout;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageButton skipButton;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final DefaultTimeBar timeBar;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageButton fullscreenButton;

  @NonNull
  public final VerticalSeekBarWrapper volumeWrapper;

  @NonNull
  public final VerticalSeekBar volumeBar;

  /**
   * Stores the references without any check; a caller that skips bind must supply every view
   * itself, non-null as annotated.
   */
  public ControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton rewindButton, @NonNull ImageButton playButton,
      @NonNull ImageButton forwardButton, @NonNull Barrier controlsBarrier,
      @NonNull ConstraintLayout controlsLayout, @NonNull ProgressBar loadingBar,
      @NonNull TextView titleView, @NonNull ImageButton skipButton,
      @NonNull ImageButton stopButton, @NonNull TextView timeView,
      @NonNull DefaultTimeBar timeBar, @NonNull LinearLayout leftPanel,
      @NonNull LinearLayout rightPanel, @NonNull ImageButton muteButton, @NonNull View divider,
      @NonNull ImageButton fullscreenButton, @NonNull VerticalSeekBarWrapper volumeWrapper,
      @NonNull VerticalSeekBar volumeBar) {
    this.rootView = rootView;
    this.rewindButton = rewindButton;
    this.playButton = playButton;
    this.forwardButton = forwardButton;
    this.controlsBarrier = controlsBarrier;
    this.controlsLayout = controlsLayout;
    this.loadingBar = loadingBar;
    this.titleView = titleView;
    this.skipButton = skipButton;
    this.stopButton = stopButton;
    this.timeView = timeView;
    this.timeBar = timeBar;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.muteButton = muteButton;
    this.divider = divider;
    this.fullscreenButton = fullscreenButton;
    this.volumeWrapper = volumeWrapper;
    this.volumeBar = volumeBar;
  }

  /**
   * Returns the root, which is the same object held in controlsLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Searches rootView's descendants for each id in a fixed order. A view found under an id but of
   * another class fails its cast with ClassCastException.
   */
  @NonNull
  public static ControlsBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves this block with id still holding the id that failed, so the error below
    // names exactly that view; only a full run reaches the return.
    missingId: {
      id = R.id.exo_rew;
      ImageButton rewindButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.exo_play_pause;
      ImageButton playButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.exo_ffwd;
      ImageButton forwardButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.controlsBarrier;
      Barrier controlsBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (controlsBarrier == null) {
        break missingId;
      }

      // The root is cast rather than searched, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after the first four lookups have passed.
      ConstraintLayout controlsLayout = (ConstraintLayout) rootView;

      id = R.id.loadingBar;
      ProgressBar loadingBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.skipButton;
      ImageButton skipButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.stopButton;
      ImageButton stopButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView timeView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar timeBar = (DefaultTimeBar) ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.leftPanel;
      LinearLayout leftPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.rightPanel;
      LinearLayout rightPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.muteButton;
      ImageButton muteButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.divider;
      // Kept as a plain View, so any view class is accepted under this id.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fullscreenButton;
      ImageButton fullscreenButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.volumeWrapper;
      VerticalSeekBarWrapper volumeWrapper = (VerticalSeekBarWrapper) ViewBindings.findChildViewById(rootView, id);
      if (volumeWrapper == null) {
        break missingId;
      }

      id = R.id.volumeBar;
      VerticalSeekBar volumeBar = (VerticalSeekBar) ViewBindings.findChildViewById(rootView, id);
      if (volumeBar == null) {
        break missingId;
      }

      // The root fills both the rootView and the controlsLayout parameters.
      return new ControlsBinding(controlsLayout, rewindButton, playButton,
          forwardButton, controlsBarrier, controlsLayout, loadingBar, titleView, skipButton,
          stopButton, timeView, timeBar, leftPanel, rightPanel, muteButton, divider, fullscreenButton,
          volumeWrapper, volumeBar);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
