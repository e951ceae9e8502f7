/*
 * Collects title, album, artist and genre for a recording, then asks the user where to save it and
 * hands everything to a listener. The OK button takes one of two routes: on Android Q or later
 * with scoped storage it opens the system create-document picker and gets back a content Uri;
 * otherwise it opens FileChooserActivity in a music folder and gets back a path string. Both
 * launchers are registered in the constructor, and both results flow into updateDialog, which
 * re-reads the fields and calls the matching onOk overload. Cancelling, from the button or from
 * the system, reaches onCancel on the listener.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.ui.FileChooserActivity;
import com.search.gurbani.ui.FileExtFilter;
import com.search.gurbani.util.TextWatcherAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SaveRecordedFileDialogFragment extends DialogFragment {
    /**
     * Outcome callback: on a successful save updateDialog calls one onOk overload, the String one
     * for the file-chooser route and the Uri one for the document-picker route.
     */
    public interface OnSaveRecordedFileDialogFragmentListener {
        void onOk(String title, String album, String artist, String genre, String fileshield);
        void onOk(String title, String album, String artist, String genre, Uri file);
        void onCancel();
    }

    private OnSaveRecordedFileDialogFragmentListener mListener;
    /**
     * Uri of the placeholder MediaStore row inserted before the picker opens; it is kept until the
     * picker returns so the row can be deleted, and is null otherwise.
     */
    private Uri mPendingInitialUri;

    /**
     * Both launchers are final and created in the constructor because registerForActivityResult
     * has to be called before the fragment reaches the created state.
     */
    private final ActivityResultLauncher<Intent> resultLauncherThroughURI;
    private final ActivityResultLauncher<Intent> resultLauncherThroughFilePath;

    public SaveRecordedFileDialogFragment() {
        SaveRecordedFileDialogFragment self = this;

        // Creating an {@ActivityResultLauncher<Intent>} using a Prepackaged {@code registerForActivityResult} API.
        resultLauncherThroughURI =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    // The placeholder row only served as the picker's starting location, so it is
                    // deleted whether the user picked a file or backed out.
                    if (self.mPendingInitialUri != null) {
                        self.requireContext().getContentResolver().delete(self.mPendingInitialUri, null, null);
                        self.mPendingInitialUri = null;
                    }
                    // On any other result code nothing reaches the listener, and the dialog stays
                    // open for another try.
                    if (Activity.RESULT_OK == result.getResultCode()) {
                        Intent intent = result.getData();
                        String fileName = null;
                        Uri uri = null;
                        if (intent != null) {
                            uri = intent.getData();
                            if (uri != null) {
                                fileName = self.getDisplayNameFromMetaData(self.requireContext(), uri);
                            }
                        }
                        // If the result carried no Uri, both arguments are null; updateDialog then
                        // shows the missing-filename toast, provided the title is filled and a
                        // listener is set.
                        self.updateDialog(uri, fileName);
                    }
                });

        resultLauncherThroughFilePath =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (Activity.RESULT_OK == result.getResultCode()) {
                        Intent intent = result.getData();
                        String fileName = null;
                        if (intent != null) {
                            // FileChooserActivity returns the chosen path under the RESULT_PATH
                            // extra; this route has no Uri, so null is passed for it.
                            fileName = intent.getStringExtra("RESULT_PATH");
                        }
                        self.updateDialog(null, fileName);
                    }
                });
    }

    /**
     * Values go into the arguments Bundle rather than into fields so they survive the framework
     * re-creating the fragment. The audio values prefill the form and title becomes the dialog
     * heading; note that album comes before title in the parameter order.
     */
    public static SaveRecordedFileDialogFragment newInstance(String title, String audioAlbum, String audioTitle,
                                                       String audioArtist, String audioGenre) {
        Bundle args = new Bundle();
        args.putString("DIALOG_ARG_TITLE", title);
        args.putString("DIALOG_ARG_AUDIO_TITLE_HELP", audioTitle);
        args.putString("DIALOG_ARG_AUDIO_ALBUM_HELP", audioAlbum);
        args.putString("DIALOG_ARG_AUDIO_ARTIST_HELP", audioArtist);
        args.putString("DIALOG_ARG_AUDIO_GENRE_HELP", audioGenre);

        SaveRecordedFileDialogFragment dialogFragment = new SaveRecordedFileDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener set explicitly before attachment is kept; otherwise the host context must
        // implement the interface, and a failed cast is rethrown with a message saying so.
        try {
            if (mListener == null) {
                setDialogFragmentListener((OnSaveRecordedFileDialogFragmentListener) context);
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement " +
                    "OnSaveRecordedFileDialogFragmentListener or an Explicit Listener needs to be supplied");
        }
    }

    @Override
    public void onDetach() {
        // Only a listener that is the host activity is cleared, because the retained instance may
        // reattach to a new activity; an explicitly supplied listener stays.
        if (mListener == getActivity()) {
            mListener = null;
        }
        super.onDetach();
    }

    public void setDialogFragmentListener(OnSaveRecordedFileDialogFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mPendingInitialUri and the registered launchers on the same
        // object across a configuration change while a picker is open.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Activity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View saveRecordingDialogLayoutView =
                inflater.inflate(com.search.gurbani.ui.R.layout.save_recording_dialog_layout, null);

        // Custom Title Field
        final EditText title = saveRecordingDialogLayoutView.findViewById(com.search.gurbani.ui.R.id.rec_title);
        // The red hint marks title as the mandatory field.
        title.setHintTextColor(getResources().getColor(android.R.color.holo_red_dark));
        String audioTitle = requireArguments().getString("DIALOG_ARG_AUDIO_TITLE_HELP");
        if (!TextUtils.isEmpty(audioTitle)) {
            title.setText(audioTitle);
        }

        // Keeps OK enabled only while the title has at least one character. The setText above runs
        // before this watcher is attached, so the show listener further down sets the initial
        // state.
        title.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (getDialog() != null) {
                    Button okButton = (Button) saveRecordingDialogLayoutView.findViewById(com.search.gurbani.ui.R.id.ok);
                    if (okButton != null) {
                        okButton.setEnabled(s.length() > 0);
                    }
                }
            }
        });

        final EditText album = saveRecordingDialogLayoutView.findViewById(com.search.gurbani.ui.R.id.album);
        String audioAlbum = requireArguments().getString("DIALOG_ARG_AUDIO_ALBUM_HELP");
        if (!TextUtils.isEmpty(audioAlbum)) {
            album.setText(audioAlbum);
        }

        final EditText artist = saveRecordingDialogLayoutView.findViewById(com.search.gurbani.ui.R.id.artist);
        String audioArtist = requireArguments().getString("DIALOG_ARG_AUDIO_ARTIST_HELP");
        if (!TextUtils.isEmpty(audioArtist)) {
            artist.setText(audioArtist);
        }

        final EditText genre = saveRecordingDialogLayoutView.findViewById(com.search.gurbani.ui.R.id.genre);
        String audioGenre = requireArguments().getString("DIALOG_ARG_AUDIO_GENRE_HELP");
        if (!TextUtils.isEmpty(audioGenre)) {
            genre.setText(audioGenre);
        }

        // Formats the current time as twelve digits, two each for year, month, day, hour, minute
        // and second, giving a default name of kirtan_ followed by those digits and .mp3.
        final SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

        Button ok_button = (Button) saveRecordingDialogLayoutView.findViewById(com.search.gurbani.ui.R.id.ok);
        ok_button.setOnClickListener(view -> {
            // Scoped storage applies on Q and later unless the app still runs with legacy external
            // storage; only in that case is the document picker used.
            if (BackwardsCompatibility.isQOrLater() && !Environment.isExternalStorageLegacy()) {
                Uri audioCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                ContentValues newSongDetails = new ContentValues();
                newSongDetails.put(MediaStore.Audio.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_MUSIC + File.separator + "gurbanisearcher");
                // Inserting a row under Music/gurbanisearcher gives the picker an initial location
                // there; the result callback deletes the row again.
                Uri targetDirectory = activity.getContentResolver().insert(audioCollection, newSongDetails);
                mPendingInitialUri = targetDirectory;

                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/mpeg,audio/mp4,audio/aac"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // This is only the suggested file name; the user may change it in the picker.
                intent.putExtra(Intent.EXTRA_TITLE, "kirtan_" + format.format(new Date()) + ".mp3");
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, targetDirectory);
                resultLauncherThroughURI.launch(intent);
            } else {
                String musicDirectoryPath;
                // The public music folder is used when external storage is mounted or built in. If
                // that lookup returns null, or storage is neither mounted nor built in, an
                // app-private directory from getDir is used instead.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        BackwardsCompatibility.ExternalStorageType.NOT_REMOVABLE == BackwardsCompatibility.isExternalStorageRemovable()) {
                    File musicDirectory = BackwardsCompatibility.getExternalStoragePublicDirectory(BackwardsCompatibility.BackCompatibleEnvironmentFlags.DIRECTORY_MUSIC);
                    if (musicDirectory == null) {
                        musicDirectoryPath = requireActivity().getDir(BackwardsCompatibility.BackCompatibleEnvironmentFlags.DIRECTORY_MUSIC, Context.MODE_PRIVATE).getPath();
                    } else {
                        musicDirectoryPath = musicDirectory.getPath();
                    }
                } else  {
                    musicDirectoryPath = requireActivity().getDir(BackwardsCompatibility.BackCompatibleEnvironmentFlags.DIRECTORY_MUSIC, Context.MODE_PRIVATE).getPath();
                }

                Intent resultIntent = new Intent(getActivity(), FileChooserActivity.class);
                resultIntent.putExtra("START_PATH", musicDirectoryPath);
                // No start filename is given; the default timestamped name travels inside the
                // FileExtFilter together with the allowed .mp3 and .aac extensions.
                resultIntent.putExtra("START_FILENAME", (String) null);
                resultIntent.putExtra("SELECTION_MODE", 0);
                FileExtFilter filter = new FileExtFilter(new String[] {".mp3", ".aac"}, "kirtan_" + format.format(new Date()) + ".mp3");
                ArrayList<FileExtFilter> filterList = new ArrayList<>();
                filterList.add(filter);
                resultIntent.putParcelableArrayListExtra("FORMAT_FILTER", filterList);
                resultLauncherThroughFilePath.launch(resultIntent);
            }
                });
        Button cancel_button = (Button) saveRecordingDialogLayoutView.findViewById(com.search.gurbani.ui.R.id.cancel);
        // cancel() rather than dismiss() is used, so the fragment's onCancel runs and the listener
        // is told.
        cancel_button.setOnClickListener(view -> {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.cancel();
            }
        });

        builder.setView(saveRecordingDialogLayoutView);
        builder.setTitle(requireArguments().getString("DIALOG_ARG_TITLE")).setIcon(android.R.drawable.ic_dialog_info);
        final Dialog dialog = builder.create();

        // OK is only enabled once a title is present
        dialog.setOnShowListener(dialogInterface -> ok_button.setEnabled(!TextUtils.isEmpty(title.getText().toString())));
        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // onDestroyView() is called right before the dialog is dismissed. This causes the onDismiss()
        // to be called, so reset the dismiss message so it does nothing
        if(dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * Called from both picker results. It re-reads the form from the live dialog because the
     * picker ran in another activity. The title must be non-empty; after that a Uri takes priority
     * over a file name, and either one triggers onOk and dismiss. With a filled title but no
     * listener, or with no dialog, it does nothing.
     */
    private void updateDialog(Uri file, String fileName) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            final EditText title = dialog.findViewById(com.search.gurbani.ui.R.id.rec_title);
            final EditText album = dialog.findViewById(com.search.gurbani.ui.R.id.album);
            final EditText artist = dialog.findViewById(com.search.gurbani.ui.R.id.artist);
            final EditText genre = dialog.findViewById(com.search.gurbani.ui.R.id.genre);

            String song_title = title.getText().toString();
            // Optional fields fall back to empty strings, so the listener never receives null for
            // them.
            String song_album = (album != null && album.getText() != null) ? album.getText().toString() : "";
            String song_artist = (artist != null && artist.getText() != null) ? artist.getText().toString() : "";
            String song_genre = (genre != null && genre.getText() != null) ? genre.getText().toString() : "";

            if (!TextUtils.isEmpty(song_title)) {
                if (mListener != null) {
                    if (file != null) {
                        mListener.onOk(song_title, song_album, song_artist, song_genre, file);
                        dismiss();
                    } else if(!TextUtils.isEmpty(fileName)) {
                        mListener.onOk(song_title, song_album, song_artist, song_genre, fileName);
                        dismiss();
                    } else {
                        title.requestFocus();
                        Toast.makeText(getActivity(),
                                "Please fill in mandatory fields viz filename.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                title.requestFocus();
                Toast.makeText(getActivity(),
                        "Please fill Mandatory fields viz title.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the content resolver for the OpenableColumns display name in the first row. If the
     * query gives no row or no such column, it falls back to the text after the last separator in
     * the Uri's last path segment. For a segment Music/kirtan_1.mp3, lastIndexOf gives 5, cut is 6
     * and the result is kirtan_1.mp3; a segment without a separator gives cut 0 and is returned
     * whole.
     */
    public String getDisplayNameFromMetaData(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index > -1) {
                    return cursor.getString(index);
                }
            }
        }
        String path = uri.getLastPathSegment();
        // cut is -1 only when there is no last segment, which yields null; an empty segment also
        // yields null.
        int cut = (path != null) ? path.lastIndexOf(File.separator) + 1 : -1;
        if (-1 != cut && path.length() > 0) {
            return path.substring(cut);
        }
        return null;
    }
}
