package com.search.gurbani.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.search.gurbani.ui.R;

/**
 * Dialog that asks what to do with themes: create one (0), update one (1) or delete one (2). The
 * picked position goes to the host through OnThemeFragmentListener; closing the dialog without a
 * pick closes the host screen.
 */
public class ThemeActionFragment extends DialogFragment {

	public interface OnThemeFragmentListener {
		void onFragmentLaunchClicked(int actionIndx);
	}

	private OnThemeFragmentListener mListener;

	public static ThemeActionFragment newInstance() {
		return new ThemeActionFragment();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (!(context instanceof OnThemeFragmentListener)) {
			throw new ClassCastException(context + " must implement OnThemeFragmentListener");
		}
		mListener = (OnThemeFragmentListener) context;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireActivity())
				.setTitle(R.string.title_theme_action)
				.setItems(R.array.entries_theme_actions, (dialog, which) -> mListener.onFragmentLaunchClicked(which))
				.create();
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or a touch outside cancels the dialog, and that closes the host activity too; a
		// pick only dismisses the dialog.
		requireActivity().finish();
	}
}
