// Written by hand as Android's Gradle plugin would generate it from res/layout/sehaj_paath_create_layout.xml
// (the viewbinding library is not on the class path, so it does not implement androidx.viewbinding.ViewBinding).
package com.search.gurbani.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.search.gurbani.ui.R;

/**
 * Holds the views of sehaj_paath_create_layout by id. The root view must be a LinearLayout.
 */
public final class SehajPaathCreateLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buySubscriptionNotice;

  @NonNull
  public final Button cancel;

  @NonNull
  public final Button ok;

  @NonNull
  public final EditText sehajPaathDescriptionView;

  @NonNull
  public final EditText sehajPaathTitleView;

  private SehajPaathCreateLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView buySubscriptionNotice, @NonNull Button cancel, @NonNull Button ok,
      @NonNull EditText sehajPaathDescriptionView, @NonNull EditText sehajPaathTitleView) {
    this.rootView = rootView;
    this.buySubscriptionNotice = buySubscriptionNotice;
    this.cancel = cancel;
    this.ok = ok;
    this.sehajPaathDescriptionView = sehajPaathDescriptionView;
    this.sehajPaathTitleView = sehajPaathTitleView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SehajPaathCreateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SehajPaathCreateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so root is the layout's root and not the parent that bind would otherwise
    // get.
    View root = inflater.inflate(R.layout.sehaj_paath_create_layout, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SehajPaathCreateLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the id being looked up, so after a break it names the view that was not
    // found.
    missingId: {
      id = R.id.buy_subscription_notice;
      TextView buySubscriptionNotice = rootView.findViewById(id);
      if (buySubscriptionNotice == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.ok;
      Button ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.sehaj_paath_description_view;
      EditText sehajPaathDescriptionView = rootView.findViewById(id);
      if (sehajPaathDescriptionView == null) {
        break missingId;
      }

      id = R.id.sehaj_paath_title_view;
      EditText sehajPaathTitleView = rootView.findViewById(id);
      if (sehajPaathTitleView == null) {
        break missingId;
      }

      // The root cast is checked only after every lookup succeeded. A root that is not a
      // LinearLayout throws ClassCastException.
      return new SehajPaathCreateLayoutBinding((LinearLayout) rootView, buySubscriptionNotice,
          cancel, ok, sehajPaathDescriptionView, sehajPaathTitleView);
    }
    // Only a failed lookup reaches this line, with id still set from that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
