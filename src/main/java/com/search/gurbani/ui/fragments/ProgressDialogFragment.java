/*
 * Shows an indeterminate progress dialog that cannot be cancelled, held as one fragment under the
 * tag "PROGRESS". showProgressDialog adds it synchronously or returns the one already present, and
 * dismissProgressDialog removes it synchronously. The instance is retained across configuration
 * changes, and setMessage updates the text while the dialog exists.
 */
package com.search.gurbani.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * The message travels in the arguments so a recreated dialog shows it again.
     */
    public static ProgressDialogFragment newInstance(CharSequence message) {
        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        final Bundle args = new Bundle();
        args.putCharSequence("message", message);
        progressDialogFragment.setArguments(args);
        return progressDialogFragment;
    }

    public static ProgressDialogFragment showProgressDialog(FragmentManager fragManager,
                                                            CharSequence message) {
        // A null manager yields null. When a tagged fragment already exists it is returned
        // unchanged, keeping at most one per manager and leaving its old message; setMessage
        // changes the text. commitNow adds it synchronously, so a later lookup finds it.
        if (fragManager != null) {
            final Fragment fragment = fragManager.findFragmentByTag("PROGRESS");
            if (fragment == null) {
                final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment
                        .newInstance(message);

                fragManager.beginTransaction()
                        .add(progressDialogFragment, "PROGRESS")
                        .show(progressDialogFragment)
                        .commitNow();

                return progressDialogFragment;
            } else {
                return (ProgressDialogFragment) fragment;
            }
        }

        return null;
    }

    public static void dismissProgressDialog(FragmentManager fragManager) {
        // Commits allowing state loss, so dismissal still works after the host has saved its
        // state. With no tagged fragment it does nothing.
        if (fragManager != null) {
            final FragmentTransaction transaction = fragManager.beginTransaction();
            final Fragment fragment = fragManager.findFragmentByTag("PROGRESS");

            if (fragment != null) {
                transaction.remove(fragment)
                        .commitNowAllowingStateLoss();
            }
        }
    }

    /**
     * Ignored when the dialog has not been created yet.
     */
    public void setMessage(CharSequence message) {
        final ProgressDialog progressDialog = getProgressDialog();
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public @Nullable
    ProgressDialog getProgressDialog() {
        return (ProgressDialog) super.getDialog();
    }

    /** {@inheritDoc} */
    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returning true from onSearchRequested keeps the search key from opening search over the
        // dialog.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
            @Override
            public boolean onSearchRequested() {
                return true;
            }
        };

        final CharSequence message = getArguments().getCharSequence("message");
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Both the dialog and the fragment are made non-cancellable, so back presses and outside
        // touches leave it open.
        progressDialog.setCancelable(false);
        this.setCancelable(false);
        progressDialog.setOnCancelListener(null);

        return progressDialog;
    }

    /**
     * Keeps the retained dialog from being dismissed when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
