/*
 * Shows a browsable directory listing, filled by a FileLoader, and reports picks and create
 * requests to an OnFileListFragmentListener. newInstance packs the path, format filters, icon,
 * select mode and flags into the arguments, and the rest of the class reads them back from there.
 * onCreateView puts a layout with a path label, a name field and a create button in place of the
 * stock list. onActivityCreated wires those views and starts loader 0, whose result onLoadFinished
 * binds into a SimpleAdapter and stores as mCurrentPath. The format filters decide which names may
 * be typed and how a name is styled.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.search.gurbani.database.loaderframework.acl.FileLoader;
import com.search.gurbani.ui.FileExtFilter;
import com.search.gurbani.ui.IFileFilter;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<FileLoader.ResultFiles> {

  private ImageView mCreateButton;
  private LinearLayout mLayoutCreate;
  private EditText mFileName;
  private TextView myPath;
  private OnFileListFragmentListener mListener;
  private InputMethodManager inputManager;
  /**
   * Starts at "/" and is replaced by the directory the loader reports in onLoadFinished; the
   * create button joins it with the typed name.
   */
  private String mCurrentPath = "/";
  /**
   * Interface to Communicate with Enclosing DialogFragment or Activity.
   */
  public interface OnFileListFragmentListener {
 /**
  * Receives directories to move into, including the parent of a file deleted by long press, and
  * files picked in select mode 1, each with the select mode from the arguments.
  */
 void onFileSelected(File file, int selectMode);
    /**
     * Gets mCurrentPath, a separator and the name field's text, sent only when the field is
     * non-empty and the argument path is writable.
     */
    void onCreateFile(String filePath);
  }

  /**
   * The keys written here must match those read in onCreateView, onActivityCreated, onCreateLoader
   * and the filter helpers; the whole bundle is also passed to the loader as its args.
   */
  public static FileListFragment newInstance(String path, String startFile,
      ArrayList<FileExtFilter> formatFilter, int genericFileIconId, int selectMode, boolean canSelectDir, boolean showPath) {
    FileListFragment dialogFragment = new FileListFragment();
    Bundle args = new Bundle();
    args.putString("path", path);
    args.putParcelableArrayList("formatFilter", formatFilter);
    args.putInt("genericFileIconId", genericFileIconId);
    args.putInt("selectMode", selectMode);
    args.putBoolean("canSelectDir", canSelectDir);
    args.putString("startFile", startFile);
    args.putBoolean("showPath", showPath);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // super builds the stock ListFragment layout; its list, and its empty view if present, are
    // removed, and file_dialog_main is inserted at the list's index with the list's layout params.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    ListView listView = view.findViewById(android.R.id.list);
    ViewGroup parent = (ViewGroup) listView.getParent();
    int index = parent.indexOfChild(listView);
    parent.removeViewAt(index);
    View emptyView = parent.findViewById(android.R.id.empty);
    if (emptyView != null) {
      parent.removeViewAt(parent.indexOfChild(emptyView));
    }
    RelativeLayout rl = (RelativeLayout) inflater.inflate(
        R.layout.file_dialog_main, container, false);
    parent.addView(rl, index, listView.getLayoutParams());

    mLayoutCreate = rl.findViewById(R.id.fdLinearLayoutCreateNew);
    myPath = rl.findViewById(R.id.path);
    mFileName = rl.findViewById(R.id.fdEditTextFile);
    boolean showPath = getArguments().getBoolean("showPath");
    if(!showPath)
      myPath.setVisibility(View.GONE);
    // Rebuilds the text the edit would produce (old text before dstart, new characters, old text
    // after dend) and checks it whole. For example, typing "a" at 4 into "song.txt" checks
    // "songa.txt". Returning null keeps the edit, and returning the replaced span dest[dstart,
    // dend] cancels it.
    InputFilter filter = new InputFilter() {
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence inputSource = source.subSequence(start, end);
        CharSequence beginSource = dest.subSequence(0, dstart);
        CharSequence endSource = dest.subSequence(dend, dest.length());
        CharSequence output = new StringBuilder().append(beginSource.toString()).append(inputSource.toString()).append(endSource.toString()).toString();
        if (checkIfFileIsAllowed(output.toString()))
          return null;
        return dest.subSequence(dstart, dend);
      }
    };
    mFileName.setFilters(new InputFilter[] { filter });
    mCreateButton = rl.findViewById(R.id.fdImageViewCreate);

    return view;
  }

  /**
   * Always returns true, so the long press is consumed. The "/" and "../" entries and files that
   * cannot be written get no dialog.
   */
  protected boolean onListItemLongClick(ListView l, View v, int position, long id) {
    HashMap<String, Object> map = (HashMap < String, Object > ) l.getAdapter().getItem(position);
    FileLoader.FileMetaHolder fh = (FileLoader.FileMetaHolder)map.get("key");
    final File file = new File(fh.mPath);
    if ( !fh.mName.equalsIgnoreCase("/") && !fh.mName.equalsIgnoreCase("../") && file.canWrite()){
        String alertdeletefile = getResources().getString (R.string.alert_delete_file_confirmation);
        showAlert (alertdeletefile, new OkCancelAction () {
            @Override
            public boolean ok () {
                // The listener is sent the parent directory before the file is deleted.
                mListener.onFileSelected(file.getParentFile(),
                        getArguments().getInt("selectMode"));
                FileUtils.deleteFile(file);
                return true;
            }
            @Override
            public boolean cancel () {
                return false;
            }
        });
    }

    return true;
  }

  /**
   * A missing file shows a toast, and a directory goes to the listener for navigation. Another
   * file goes to the listener in select mode 1; in other modes its name is put into the name
   * field, styled by the filters.
   */
  public void onListItemClick(ListView l, View v, int position, long id) {
    HashMap<String, Object> map = (HashMap < String, Object > ) l.getAdapter().getItem(position);
    FileLoader.FileMetaHolder fh = (FileLoader.FileMetaHolder)map.get("key");
    File file = new File(fh.mPath);
    if (!file.exists()){
      Toast.makeText(getActivity(), "File Doesn't Exists", Toast.LENGTH_LONG).show();
    }
    else if (file.isDirectory()){
      int selectMode = getArguments().getInt("selectMode");
      mListener.onFileSelected(file,selectMode);
    }else{
      v.setSelected(true);
      int selectMode = getArguments().getInt("selectMode");
      if (selectMode == 1){
        // in this mode a picked file goes straight to the listener
        mListener.onFileSelected(file, selectMode);
        return;
      }

      String name = file.getName();
      mFileName.setText(getSpannableText(name), TextView.BufferType.SPANNABLE);
    }
  }

  /**
   * Callbacks for the two dialog buttons; showAlert ignores the booleans they return.
   */
  private interface OkCancelAction {
    boolean ok ();
    boolean cancel ();
  }

  private void showAlert(String msg, final OkCancelAction action) {
    AlertDialog alert = new AlertDialog(getActivity()) {
      @Override public boolean onSearchRequested() {return true;}
    };
    alert.setTitle(getResources().getString(R.string.alert_title_confirmation));
    alert.setMessage(msg);
    // With both of these set, only the OK and Cancel buttons close the dialog.
    alert.setCancelable(false);
    alert.setCanceledOnTouchOutside(false);
    alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            action.cancel();
          }});
    alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which){
            action.ok();
          }});
    alert.show();
  }

  /**
   * Uses inputManager, which is set in onActivityCreated, so it must not be called before that
   * point.
   */
  private void setCreateVisible(int visible) {
    mLayoutCreate.setVisibility(visible);
    inputManager.hideSoftInputFromWindow(mLayoutCreate.getWindowToken(), 0);
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    // The host activity becomes the listener only when none is set yet; if it lacks the interface,
    // the cast failure is rethrown with a clearer message.
    try{
      if (mListener == null)
        setDialogFragmentListener((OnFileListFragmentListener) activity);
    }
    catch (ClassCastException e){
      throw new ClassCastException(activity.toString()
          + " must implement OnFileListFragmentListener or an Explicit Listener needs to be supplied");
    }
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    // Fetched here first, because setCreateVisible below needs it.
    inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    Bundle extras = getArguments();
    String path = extras.getString("path");
    if ( path== null) path = "/";
    int selectMode = extras.getInt("selectMode");
    boolean canSelectDir = extras.getBoolean("canSelectDir");
    // Select mode 0 or canSelectDir shows the create row. The name field is prefilled with
    // startFile or a filter's sample name; failing both, and when canSelectDir is set, it takes
    // the last path segment ("/sdcard/Music" gives "Music"). Other modes hide the row and disable
    // the field.
    if(selectMode == 0 || canSelectDir){
        setCreateVisible(View.VISIBLE);
        String fileName = getSampleFile(extras.getString("startFile"));
        if (!TextUtils.isEmpty(fileName))
          mFileName.setText(getSpannableText(fileName), TextView.BufferType.SPANNABLE);
        else if(canSelectDir)
        {
            File file = new File(path);
            mFileName.setText(file.getName());
        }

    }else{
      mFileName.setEnabled(false);
      setCreateVisible(View.GONE);
    }

    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return onListItemLongClick ((ListView)parent, view, position, id);
        }
    });
      FileListFragment fragment = this;
      // The writability check uses the argument path captured here, while the created path uses
      // mCurrentPath as it stands when the button is clicked.
      String finalPath = path;
      mCreateButton.setOnClickListener(v -> {
        File file = new File(finalPath);
        boolean isWritable = file.canWrite();
        if(fragment.mFileName.getText().length() > 0 && isWritable)
          fragment.mListener.onCreateFile(fragment.mCurrentPath + File.separator + fragment.mFileName.getText());
        else if(!isWritable) {
          Toast.makeText(fragment.getActivity(), "Current directory doesn't have write permission, Please choose another directory.", Toast.LENGTH_LONG).show();
        }
      });

    setEmptyText(getString(R.string.no_data));
    // The list stays hidden until onLoadFinished shows it; initLoader reuses an existing loader 0
    // rather than creating a new one.
    setListShown(false);
    getLoaderManager().initLoader(0, getArguments(), this);
    super.onActivityCreated(bundle);
  }

  @NonNull
  @Override
  public Loader<FileLoader.ResultFiles> onCreateLoader(int id, @NonNull Bundle args) {
    // A missing path falls back to "/", and the generic icon is resolved against the activity's
    // theme before it is handed to the loader.
    String path = args.getString("path");
    if (path == null)
      path = "/";

    ArrayList formatFilter = args.getParcelableArrayList("formatFilter");
    Drawable defaultdrawable = ResourcesCompat.getDrawable(requireActivity().getResources(), args.getInt("genericFileIconId"),
            requireActivity().getTheme());
    return new FileLoader(getActivity(), path, formatFilter, defaultdrawable);
  }

  @Override
  public void onLoadFinished(Loader<FileLoader.ResultFiles> loader, FileLoader.ResultFiles resultFiles) {
      requireArguments().getString("path");
      ArrayList<HashMap<String, Object>> mList = resultFiles.mList;
      // Taken from the result, so it reflects the directory actually listed rather than the
      // argument path.
      mCurrentPath = resultFiles.mCurrentPath;
      myPath.setText(getText(R.string.location) + ": " + mCurrentPath);

      // Both "key" and "image" map to the row container. The binder dispatches on the value's
      // type: a Drawable fills the icon, and a FileMetaHolder fills the name, size and permission
      // texts. Returning false leaves any other value to SimpleAdapter's default binding.
      SimpleAdapter listAdapter = new SimpleAdapter(
              getActivity(),
              mList,
              R.layout.file_dialog_row,
              new String[]{ "key", "image"},
              new int[] {R.id.fdrowcontainer, R.id.fdrowcontainer });
      listAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
          @Override
          public boolean setViewValue(View view, Object data, String name) {

              ImageView imageView = view.findViewById(R.id.fdrowimage);
              TextView txtView = view.findViewById(R.id.fdrowtext);
              TextView txtView_meta1 = view.findViewById(R.id.fdrowMeta1);
              TextView txtView_meta2 = view.findViewById(R.id.fdrowMeta2);
              if ( data instanceof Drawable) {
                  imageView.setImageDrawable((Drawable)data);
                  return true;
              }
              else if(data instanceof FileLoader.FileMetaHolder){
                  FileLoader.FileMetaHolder fh = (FileLoader.FileMetaHolder)data;
                  txtView.setText(fh.mName);
                  txtView_meta1.setText(fh.mItems_Size);
                  txtView_meta2.setText(fh.mPermission);
                  return true;
              }

              return false;
          }

      });
      listAdapter.notifyDataSetChanged();
      setListAdapter(listAdapter);

      // Animates only when the fragment is resumed; otherwise the list appears without animation.
      if(isResumed())
          setListShown(true);
      else
          setListShownNoAnimation(true);
  }

  @Override
  public void onLoaderReset(Loader<FileLoader.ResultFiles> loader) {
    // On reset, the list is replaced by an empty one and the label keeps only the location prefix.
    populateUIWithDir ();
  }

  private void setDialogFragmentListener(OnFileListFragmentListener listener){
    mListener = listener;
  }

  /**
   * Uses the same row mapping and binder as onLoadFinished, but with an empty list.
   */
  private void populateUIWithDir (){
    ArrayList<HashMap<String, Object>> mList = new ArrayList<>();
    myPath.setText(getText(R.string.location) + ": ");

      SimpleAdapter listAdapter = new SimpleAdapter(
              getActivity(),
              mList,
              R.layout.file_dialog_row,
              new String[]{ "key", "image"},
              new int[] {R.id.fdrowcontainer,R.id.fdrowcontainer });
      listAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
          @Override
          public boolean setViewValue(View view, Object data, String name) {

              ImageView imageView = view.findViewById(R.id.fdrowimage);
              TextView txtView = view.findViewById(R.id.fdrowtext);
              TextView txtView_meta1 = view.findViewById(R.id.fdrowMeta1);
              TextView txtView_meta2 = view.findViewById(R.id.fdrowMeta2);
              if ( data instanceof Drawable) {
                  imageView.setImageDrawable((Drawable)data);
                  return true;
              }
              else if(data instanceof FileLoader.FileMetaHolder){
                  FileLoader.FileMetaHolder fh = (FileLoader.FileMetaHolder)data;
                  txtView.setText(fh.mName);
                  txtView_meta1.setText(fh.mItems_Size);
                  txtView_meta2.setText(fh.mPermission);
                  return true;
              }

              return false;
          }

      });
      listAdapter.notifyDataSetChanged();
      setListAdapter(listAdapter);

  }

  /**
   * A non-empty name is returned as given. Otherwise the first non-null sample from the filters,
   * in list order, is returned, or the original null or empty value if no filter has one.
   */
  private String getSampleFile(String fileName) {
    if (TextUtils.isEmpty(fileName)) {
      ArrayList<FileExtFilter> formatFilter = getArguments().getParcelableArrayList("formatFilter");
      if (formatFilter != null) {
        for (IFileFilter filter : formatFilter) {
          String name = filter.getSampleAllowedFileName();
          if (name != null) {
            return name;
          }
        }
      }
    }

    return fileName;
  }

  /**
   * The first filter that returns a styled text wins; with no filters, or none matching, the name
   * comes back unstyled.
   */
  private Spannable getSpannableText(String fileName) {
    ArrayList<FileExtFilter> formatFilter = getArguments().getParcelableArrayList("formatFilter");
    if (formatFilter != null) {
      for (IFileFilter filter : formatFilter) {
        Spannable spannedText = filter.makeSpannableText(fileName);
        if (spannedText != null) {
          return spannedText;
        }
      }
    }

    return new SpannableString(fileName);
  }

  /**
   * With no filter list, any name passes. With a list, a name passes only if at least one filter
   * accepts it and it has no backslash, so an empty list rejects every name.
   */
  private boolean checkIfFileIsAllowed(String fileName) {
    ArrayList<FileExtFilter> formatFilter = getArguments().getParcelableArrayList("formatFilter");
    if (formatFilter != null) {
      for (IFileFilter filter : formatFilter) {
        if ((true == filter.accept(fileName)) && (fileName.indexOf('\\') < 0)) {
          return true;
        }
      }
    }
    else
      return true;

    return false;
  }
}
