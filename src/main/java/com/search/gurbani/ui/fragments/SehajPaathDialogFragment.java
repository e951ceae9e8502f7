/*
 * Shows a form for naming and describing a new Sehaj Paath and stores it in the Room database.
 * Pressing OK checks the title first. A background thread then inserts the row in a transaction
 * and posts the result to a one-off LiveData, whose main-thread observer passes it to the
 * listener. Cancelling, through the cancel button or the system, is also forwarded to the
 * listener; neither button dismisses the dialog itself.
 */
package com.search.gurbani.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.search.gurbani.database.room.SehajPaath;
import com.search.gurbani.database.room.SehajPaathDao;
import com.search.gurbani.database.room.SehajPaathDatabase;
import com.search.gurbani.database.room.SehajPaathWithLastEntry;
import com.search.gurbani.ui.databinding.SehajPaathCreateLayoutBinding;

public class SehajPaathDialogFragment extends AppCompatDialogFragment {
    public interface OnSehajPaathCreatedListener {
        void onCreate(SehajPaathWithLastEntry sehajPaathWithLastEntry);
        void onCancel(DialogInterface dialog);
    }

    /**
     * Set through the explicit setter or, failing that, from the host context in onAttach.
     */
    OnSehajPaathCreatedListener sehajPaathCreatedListener;

    public static SehajPaathDialogFragment newInstance() {
        return new SehajPaathDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            if (sehajPaathCreatedListener == null) {
                setFragmentListener((OnSehajPaathCreatedListener) context);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    "OnSehajPaathCreatedListener or an Explicit Listener needs to be supplied");
        }
    }

    public void setFragmentListener(OnSehajPaathCreatedListener listener) {
        this.sehajPaathCreatedListener = listener;
    }

    @Override
    public void onDetach() {
        // A retained instance outlives its host; drop the host as listener so the next host is used.
        if (sehajPaathCreatedListener == getContext()) {
            sehajPaathCreatedListener = null;
        }
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("New Sehaj Paath!");
        // Back presses and outside touches cancel the dialog, which ends in onCancel below.
        builder.setCancelable(true);

        SehajPaathCreateLayoutBinding binding = SehajPaathCreateLayoutBinding.inflate(
                (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        builder.setView(binding.getRoot());

        TextView title = binding.sehajPaathTitleView;
        TextView description  = binding.sehajPaathDescriptionView;

        // INVISIBLE hides the notice but keeps its space in the layout.
        binding.buySubscriptionNotice.setVisibility(View.INVISIBLE);

        View ok = binding.ok;
        View cancel = binding.cancel;

        SehajPaathDialogFragment self = this;

        ok.setOnClickListener(view -> {
            //we do not want to continue here if the validation fails.
            if (!self.checkValidity(title)) {
                return;
            }

            Context context = self.requireContext();
            MutableLiveData<SehajPaathWithLastEntry> output = new MutableLiveData<>();
            // Room rejects database work on the main thread by default, so the insert runs on a
            // plain thread.
            new Thread() {
                @Override
                public void run() {
                    final SehajPaathDatabase sehajPaathDatabase =
                            SehajPaathDatabase.getInstance(context);

                    sehajPaathDatabase.runInTransaction(() -> {
                                SehajPaathDao sehajPaathDao = sehajPaathDatabase.getSehajPaathDao();

                                SehajPaath entity = new SehajPaath(title.getText().toString());
                                entity.description = description.getText().toString();
                                // insert returns the generated row id, which is copied onto the
                                // entity so the listener gets the stored id; the wrapper's last
                                // entry is left unset.
                                long id = sehajPaathDao.insert(entity);
                                entity.id = id;

                                SehajPaathWithLastEntry result = new SehajPaathWithLastEntry();
                                result.sehajPaath = entity;
                                // postValue hands the result to the main thread, where the
                                // observer below runs.
                                output.postValue(result);
                    });
                }
            }.start();

            // observeForever is used because no lifecycle owner is tied to this click; the
            // observer removes itself on the first value, so it fires once per press.
            output.observeForever(new Observer<SehajPaathWithLastEntry>() {
                @Override
                public void onChanged(SehajPaathWithLastEntry entity) {
                    //we shall deregister
                    output.removeObserver(this);
                    //we can send the result to the callback
                    self.sehajPaathCreatedListener.onCreate(entity);
                }
            });

        });

        cancel.setOnClickListener(view -> {
            // Passes the current dialog to the listener without cancelling it here.
            self.sehajPaathCreatedListener.onCancel(self.getDialog());
        });


        return builder.create();
    }

    /**
     * Sets an error on the title view when it is empty, so the user sees why OK did nothing.
     */
    private boolean checkValidity(TextView title) {
        if (TextUtils.isEmpty(title.getText())) {
            title.setError("The title of Sehaj Paath can't be null.");
            return false;
        }
        return true;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        sehajPaathCreatedListener.onCancel(dialog);
    }
}
