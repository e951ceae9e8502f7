/*
 * Offers a single-choice dialog for grouping favorite lines by shabad, raag, author or custom tag.
 * The current choice is preselected from the application's group-field flags. A pick saves the
 * matching preference through the application, reports the GroupBy value to the host through
 * OnGroupByDialogFragment, and closes the dialog. The instance is retained across activity
 * recreation, and onDestroyView keeps that retention from ending in a dismissal.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

/**
 * Dialog Fragment used to choose how Favorite lines are grouped
 */

public class FavoritesGroupByDialogFragment extends DialogFragment {
    /**
     * Set in onAttach, and must be in place before any choice is made, because onClick calls it
     * directly.
     */
    private OnGroupByDialogFragment mListener;

    public enum GroupBy {
        AUTHOR, RAAG, SHABAD, TAG
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavoritesGroupByDialogFragment.
     */
    public static FavoritesGroupByDialogFragment newInstance() {
        return new FavoritesGroupByDialogFragment();
    }

    public interface OnGroupByDialogFragment {
        void groupBy(GroupBy groupBy);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A host without the interface fails at attach time, with a message naming it.
            setDialogFragmentListener((OnGroupByDialogFragment) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() +
                            " must implement OnGroupByDialogFragment or an Explicit Listener needs to be supplied");
        }
    }

    private void setDialogFragmentListener(final OnGroupByDialogFragment listener) {
        mListener = listener;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity recreation; onAttach then runs again and
        // points mListener at the new host.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
        final GurbaniSearchApplication application = (GurbaniSearchApplication) getActivity().getApplication();

        final Resources res  = getResources();
        final String[] entries = {
                res.getString(R.string.entry_group_field1_shabad),
                res.getString(R.string.entry_group_field1_raag),
                res.getString(R.string.entry_group_field1_author),
                res.getString(R.string.entry_group_field1_custom),
        };


        // set the selected item based on preferrece
        int selectedEntry;
        // The index follows the order of entries, 0 for shabad through 3 for custom tag; -1 leaves
        // nothing checked when no flag is set.
        if (application.isShabadASGroupFieldEnabled())
            selectedEntry = 0;
        else if (application.isRaagASGroupFieldEnabled())
            selectedEntry = 1;
        else if (application.isAuthorASGroupFieldEnabled())
            selectedEntry = 2;
        else if (application.isTagASGroupFieldEnabled())
            selectedEntry = 3;
        else
            selectedEntry = -1;

        builder2.setSingleChoiceItems(entries, selectedEntry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // There are four entries, so which is always 0 to 3. Each case stores the
                // preference first and then notifies the listener with the matching GroupBy.
                switch(which) {
                    case 0: {
                        final String pref = getResources().getString(R.string.value_group_field1_shabad);
                        application.setGroupFieldPreference(pref);
                        mListener.groupBy(GroupBy.SHABAD);
                        break;
                    }

                    case 1: {
                        final String pref = getResources().getString(R.string.value_group_field1_raag);
                        application.setGroupFieldPreference(pref);
                        mListener.groupBy(GroupBy.RAAG);
                        break;
                    }

                    case 2: {
                        final String pref = getResources().getString(R.string.value_group_field1_author);
                        application.setGroupFieldPreference(pref);
                        mListener.groupBy(GroupBy.AUTHOR);
                        break;
                    }

                    case 3: {
                        final String pref = getResources().getString(R.string.value_group_field1_custom);
                        application.setGroupFieldPreference(pref);
                        mListener.groupBy(GroupBy.TAG);
                        break;
                    }

                    default:
                        break;
                }

                dialog.dismiss();  //Dismisses The popup window once action taken
            }
        });

        builder2.setTitle("Group Favorites By")
                .setIcon(android.R.drawable.ic_dialog_info);

        return builder2.create();
    }

    @Override
    public void onDestroyView() {
        // DialogFragment dismisses its dialog when the view is torn down. Clearing the dismiss
        // message of a retained instance first keeps that teardown from reaching onDismiss, so the
        // dialog survives recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
