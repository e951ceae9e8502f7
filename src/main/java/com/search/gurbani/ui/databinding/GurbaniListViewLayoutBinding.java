// Written by hand as Android's Gradle plugin would generate it from res/layout/gurbani_list_view_layout.xml
// (the viewbinding library is not on the class path, so it does not implement androidx.viewbinding.ViewBinding).
package com.search.gurbani.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.search.gurbani.ui.R;
import com.search.gurbani.views.AutoScrollableListView;
import com.search.gurbani.views.tabviewmenu.TapBarMenu;

/**
 * Typed references to the views of gurbani_list_view_layout, each found once by bind.
 */
public final class GurbaniListViewLayoutBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout baniContentLayout;

  @NonNull
  public final CoordinatorLayout baniLayout;

  @NonNull
  public final ImageView favoritesView;

  @NonNull
  public final TextView next;

  @NonNull
  public final AutoScrollableListView pageListView;

  @NonNull
  public final TextView prev;

  @NonNull
  public final TapBarMenu tapBarMenu;

  /**
   * Private; instances come only from inflate or bind.
   */
  private GurbaniListViewLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout baniContentLayout, @NonNull CoordinatorLayout baniLayout,
      @NonNull ImageView favoritesView, @NonNull TextView next,
      @NonNull AutoScrollableListView pageListView, @NonNull TextView prev,
      @NonNull TapBarMenu tapBarMenu) {
    this.rootView = rootView;
    this.baniContentLayout = baniContentLayout;
    this.baniLayout = baniLayout;
    this.favoritesView = favoritesView;
    this.next = next;
    this.pageListView = pageListView;
    this.prev = prev;
    this.tapBarMenu = tapBarMenu;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GurbaniListViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GurbaniListViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and then adds the root to the parent only when asked; attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.gurbani_list_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GurbaniListViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves id naming the view that was not found.
    missingId: {
      id = R.id.bani_content_layout;
      FrameLayout baniContentLayout = rootView.findViewById(id);
      if (baniContentLayout == null) {
        break missingId;
      }

      // The root itself serves as baniLayout; a root that is not a CoordinatorLayout throws
      // ClassCastException here.
      CoordinatorLayout baniLayout = (CoordinatorLayout) rootView;

      id = R.id.FavoritesView;
      ImageView favoritesView = rootView.findViewById(id);
      if (favoritesView == null) {
        break missingId;
      }

      id = R.id.next;
      TextView next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.page_list_view;
      AutoScrollableListView pageListView = rootView.findViewById(id);
      if (pageListView == null) {
        break missingId;
      }

      id = R.id.prev;
      TextView prev = rootView.findViewById(id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.tapBarMenu;
      TapBarMenu tapBarMenu = rootView.findViewById(id);
      if (tapBarMenu == null) {
        break missingId;
      }

      return new GurbaniListViewLayoutBinding((CoordinatorLayout) rootView, baniContentLayout,
          baniLayout, favoritesView, next, pageListView, prev, tapBarMenu);
    }
    // The resource name, of the form package:id/name, goes into the exception message to identify
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
