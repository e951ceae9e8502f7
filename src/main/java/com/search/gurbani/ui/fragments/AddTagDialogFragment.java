/*
 * Builds the add-or-edit tag dialog from the arguments set by newInstance and reports the result
 * to the hosting activity, which onAttach requires to implement the listener interface. The dialog
 * holds a single-line text field and a Gurmukhi check box, pre-filled from the original tag and
 * language. OK sends both the original values and the new ones, so an edit can find the tag it
 * replaces. Cancel only notifies the listener. Nothing is saved here.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog to add a favourites tag, or to edit one (label and language). The entered tag goes to the
 * listener; a tag whose language is "gurmukhi" is shown in the Gurmukhi font, any other has the
 * language "default".
 */
public class AddTagDialogFragment extends DialogFragment {

  /**
   * Argument keys; newInstance writes them and onCreateDialog reads them back, so the values
   * survive the fragment being re-created.
   */
  private static final String ARG_IS_EDIT = "isEdit";
  private static final String ARG_LANGUAGE = "language";
  private static final String ARG_TAG = "tag";

  /**
   * Set once in onAttach and never cleared, so it keeps pointing at the first activity it was set
   * from.
   */
  private OnAddTagDialogFragmentListener mListener;

  /**
   * Implemented by the host activity; isEdit tells the receiver whether originalTag names an
   * existing tag to replace.
   */
  public interface OnAddTagDialogFragmentListener {
    void onPositiveAddTagClick(String originalTag, String origLanguage, String tag, String language, boolean isEdit);
    void onNegativeAddTagClick();
  }

  /**
   * Passes the values through the arguments bundle rather than fields, because the system
   * re-creates a fragment with its arguments but not its fields.
   */
  public static AddTagDialogFragment newInstance(boolean isEdit, String language, String tag) {
    final AddTagDialogFragment d = new AddTagDialogFragment();
    final Bundle args = new Bundle();
    args.putBoolean(ARG_IS_EDIT, isEdit);
    args.putString(ARG_LANGUAGE, language);
    args.putString(ARG_TAG, tag);
    d.setArguments(args);
    return d;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The null check keeps an already set listener, so a later attach does not replace it.
      if (mListener == null) {
        mListener = (OnAddTagDialogFragmentListener) activity;
      }
    } catch (ClassCastException e) {
      // Rethrown with the activity's name so the failure says which host lacks the interface.
      throw new ClassCastException(activity.toString() + " must implement OnAddTagDialogFragmentListener");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Expects the bundle from newInstance; a fragment made any other way has no arguments and
    // fails here.
    final Bundle args = getArguments();
    final boolean isEdit = args.getBoolean(ARG_IS_EDIT);
    final String originalLanguage = args.getString(ARG_LANGUAGE);
    final String originalTag = args.getString(ARG_TAG);
    final Activity activity = getActivity();

    final LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    final EditText tagText = new EditText(activity);
    tagText.setSingleLine(true);
    tagText.setHint("Tag");
    // A null tag (the add case) leaves the field empty so its hint shows.
    if (originalTag != null) {
      tagText.setText(originalTag);
    }
    final CheckBox gurmukhi = new CheckBox(activity);
    gurmukhi.setText("Gurmukhi");
    // Only the exact lower-case "gurmukhi" checks the box; a null or any other language leaves it
    // clear.
    gurmukhi.setChecked("gurmukhi".equals(originalLanguage));
    layout.addView(tagText);
    layout.addView(gurmukhi);

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(layout);
    builder.setTitle(isEdit ? "Edit Tag" : "Add Tag").setIcon(android.R.drawable.ic_dialog_info);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The text is trimmed, but an empty entry is still passed on as the empty string; the
        // language sent is always one of the two literals.
        if (mListener != null) {
          mListener.onPositiveAddTagClick(originalTag, originalLanguage, tagText.getText().toString().trim(),
              gurmukhi.isChecked() ? "gurmukhi" : "default", isEdit);
        }
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
          mListener.onNegativeAddTagClick();
        }
      }
    });
    // The returned dialog is owned and shown by the DialogFragment, which also dismisses it after
    // either button.
    return builder.create();
  }
}
