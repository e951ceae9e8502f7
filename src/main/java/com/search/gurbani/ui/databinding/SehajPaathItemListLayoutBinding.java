// Written by hand as Android's Gradle plugin would generate it from res/layout/sehaj_paath_item_list_layout.xml
// (the viewbinding library is not on the class path, so it does not implement androidx.viewbinding.ViewBinding).
package com.search.gurbani.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.search.gurbani.ui.R;

/**
 * Holds the views of sehaj_paath_item_list_layout by id. The root view must be a LinearLayout.
 */
public final class SehajPaathItemListLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sehajPaathLineItemMainView;

  @NonNull
  public final TextView sehajPaathLineItemSecondaryView;

  @NonNull
  public final LinearLayout sehajPaathTextViewsContainer;

  @NonNull
  public final AppCompatImageView trendsView;

  private SehajPaathItemListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sehajPaathLineItemMainView,
      @NonNull TextView sehajPaathLineItemSecondaryView,
      @NonNull LinearLayout sehajPaathTextViewsContainer, @NonNull AppCompatImageView trendsView) {
    this.rootView = rootView;
    this.sehajPaathLineItemMainView = sehajPaathLineItemMainView;
    this.sehajPaathLineItemSecondaryView = sehajPaathLineItemSecondaryView;
    this.sehajPaathTextViewsContainer = sehajPaathTextViewsContainer;
    this.trendsView = trendsView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SehajPaathItemListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SehajPaathItemListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is this layout's root, as bind needs, whatever parent is
    // passed.
    View root = inflater.inflate(R.layout.sehaj_paath_item_list_layout, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SehajPaathItemListLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in a fixed order and stop at the first missing view. id keeps that view's id
    // for the exception.
    missingId: {
      id = R.id.sehaj_paath_line_item_main_view;
      TextView sehajPaathLineItemMainView = rootView.findViewById(id);
      if (sehajPaathLineItemMainView == null) {
        break missingId;
      }

      id = R.id.sehaj_paath_line_item_secondary_view;
      TextView sehajPaathLineItemSecondaryView = rootView.findViewById(id);
      if (sehajPaathLineItemSecondaryView == null) {
        break missingId;
      }

      id = R.id.sehaj_paath_text_views_container;
      LinearLayout sehajPaathTextViewsContainer = rootView.findViewById(id);
      if (sehajPaathTextViewsContainer == null) {
        break missingId;
      }

      // trends_view is looked up as an AppCompatImageView, so the layout must declare that class
      // or a subclass of it.
      id = R.id.trends_view;
      AppCompatImageView trendsView = rootView.findViewById(id);
      if (trendsView == null) {
        break missingId;
      }

      // A root of any other type than LinearLayout throws ClassCastException here, after all
      // lookups passed.
      return new SehajPaathItemListLayoutBinding((LinearLayout) rootView,
          sehajPaathLineItemMainView, sehajPaathLineItemSecondaryView,
          sehajPaathTextViewsContainer, trendsView);
    }
    // Turns the int id back into its resource name so that the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
