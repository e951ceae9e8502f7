package com.search.gurbani.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;

/**
 * Asks for a tag and files the shabad shown by the bani view beside it (the view that opened the
 * dialog, in the same fragment manager) in the favourites under that tag.
 */
public class AttachTagDialogFragment extends DialogFragment {

  /**
   * Takes no arguments, because the shabad is looked up only when OK is pressed.
   */
  public static AttachTagDialogFragment newInstance() {
    return new AttachTagDialogFragment();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final EditText tagView = new EditText(requireActivity());
    tagView.setSingleLine(true);
    tagView.setHint("Tag");
    return new AlertDialog.Builder(requireActivity())
        .setTitle("Attach Tag")
        .setView(tagView)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> attachTag(tagView.getText().toString().trim()))
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
        .create();
  }

  /**
   * Returns false when the tag is empty or no bani view shows a searchable shabad.
   */
  boolean attachTag(String tag) {
    final AbstractSearchableTranslatableLine line = getShownLine();
    if (TextUtils.isEmpty(tag) || line == null) {
      return false;
    }
    return new FavoritesManager(requireContext()).addShabadToFavorites(line, tag, true);
  }

  /**
   * Returns the anchor of the first GurbaniViewFragment, in the manager's order, that has an
   * iterator and whose anchor is searchable. Returns null when there is none.
   */
  private AbstractSearchableTranslatableLine getShownLine() {
    for (Fragment fragment : getParentFragmentManager().getFragments()) {
      if (fragment instanceof GurbaniViewFragment && ((GurbaniViewFragment) fragment).mLineGroupIterator != null) {
        final Line anchor = ((GurbaniViewFragment) fragment).mLineGroupIterator.getAnchor();
        if (anchor instanceof AbstractSearchableTranslatableLine) {
          return (AbstractSearchableTranslatableLine) anchor;
        }
      }
    }
    return null;
  }
}
