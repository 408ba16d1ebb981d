/*
 * View binding for the menus bottom sheet layout, whose root must be a LinearLayout. inflate
 * creates the view and bind wraps an existing one.
 */
package webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import io.miniapp.core.R;

public final class MenusBottomSheetBinding implements ViewBinding {
  public final LinearLayout rootView;

  public MenusBottomSheetBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  @Override
  public View getRoot() {
    return getRootLayout();
  }

  public static MenusBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching and adds the view manually below; with attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.fragment_menus_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MenusBottomSheetBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new MenusBottomSheetBinding((LinearLayout) rootView);
  }
}
