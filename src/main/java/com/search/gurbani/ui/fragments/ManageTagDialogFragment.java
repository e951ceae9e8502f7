/*
 * Builds a dialog holding a multi-choice tag list and add and delete buttons, and leaves list
 * setup and both button actions to an OnManageTagDialogFragmentListener. On attach, that listener
 * defaults to the host activity unless one was set earlier. An activity listener is dropped on
 * detach. The instance is retained, and onDestroyView clears the dialog's dismiss message, so
 * destroying the view does not dismiss the retained dialog.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.search.gurbani.ui.R;

public class ManageTagDialogFragment extends DialogFragment {

  private OnManageTagDialogFragmentListener mListener;

  public interface OnManageTagDialogFragmentListener {
    void onListViewInit(ListView lv);
    void onAddTagClicked(ImageButton addTag);
    void onDeteleTag(ListView listView, ImageButton deleteTag);
  }

  public static ManageTagDialogFragment newInstance() {
    return new ManageTagDialogFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A listener passed to setDialogFragmentListener before attach is kept; only an unset
      // listener is filled from the activity.
      if (mListener == null) {
        setDialogFragmentListener((OnManageTagDialogFragmentListener) activity);
      }
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.toString()
              + " must implement OnManageTagDialogFragmentListener or an Explicit Listener needs to be supplied");
    }
  }

  public void setDialogFragmentListener(OnManageTagDialogFragmentListener listener) {
    mListener = listener;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drop an activity listener so the next attached activity takes its place.
    if (mListener instanceof Activity) {
      mListener = null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Activity activity = getActivity();
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    final View layout = inflater.inflate(R.layout.manage_favorites_tags_layout,
        null);
    final ListView lv = (ListView) layout.findViewById(android.R.id.list);
    lv.setEmptyView(layout.findViewById(android.R.id.empty));
    // Several rows can be checked at once. The same ListView is later passed to onDeteleTag when
    // the delete button is pressed.
    lv.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_MULTIPLE);
    // With no listener, the list stays unpopulated and both buttons do nothing, because their
    // click handlers check for null too.
    if (mListener != null) {
      mListener.onListViewInit(lv);
    }

    final ImageButton addTag = (ImageButton) layout.findViewById(R.id.add_tag);
    final ImageButton deleteTag = (ImageButton) layout
        .findViewById(R.id.delete_tag);
    addTag.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onAddTagClicked(addTag);
        }
      }
    });
    deleteTag.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onDeteleTag(lv, deleteTag);
        }
      }
    });
    builder.setView(layout);
    builder.setTitle("Manage Tags")
        .setIcon(android.R.drawable.ic_dialog_info);
    return builder.create();
  }

  @Override
  public void onDestroyView() {
    // Applies only to a retained instance that still has a dialog.
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

}
