/*
 * Wraps a header layout whose root is a LinearLayout and which has no bound views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class ItemHeaderBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static ItemHeaderBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException naming rootView, and any other view type fails the
    // cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemHeaderBinding((LinearLayout) rootView);
  }
}
