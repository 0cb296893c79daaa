/*
 * Wraps a footer layout whose root is a LinearLayout and which has no bound views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class ItemFooterBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemFooterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static ItemFooterBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException naming rootView, and a view that is not a
    // LinearLayout fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemFooterBinding((LinearLayout) rootView);
  }
}
