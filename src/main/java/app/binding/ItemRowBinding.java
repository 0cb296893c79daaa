/*
 * Wraps a row layout whose root is a LinearLayout and which has no bound views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class ItemRowBinding {
  @NonNull
  public final LinearLayout rootView;

  public ItemRowBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException naming rootView, and a non-LinearLayout fails the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemRowBinding((LinearLayout) rootView);
  }
}
