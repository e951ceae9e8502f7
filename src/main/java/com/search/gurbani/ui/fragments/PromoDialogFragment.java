/*
 * Returns the default AppCompat dialog without a title bar; the feature is requested here because
 * it must be requested before the dialog's content is set.
 */
package com.search.gurbani.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

public class PromoDialogFragment extends AppCompatDialogFragment {

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog promoDialog = super.onCreateDialog(savedInstanceState);

        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return promoDialog;
    }

}
