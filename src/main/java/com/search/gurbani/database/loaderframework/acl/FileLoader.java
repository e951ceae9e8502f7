package com.search.gurbani.database.loaderframework.acl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.FileObserver;

import androidx.core.content.res.ResourcesCompat;
import androidx.loader.content.AsyncTaskLoader;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.ui.FileExtFilter;
import com.search.gurbani.ui.IFileFilter;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.MimeTypeParser;
import com.search.gurbani.util.MimeTypes;
import com.search.gurbani.util.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This Class is responsible for executing a File listing request on a background thread.
 * This is for getting available Files.
 */
public class FileLoader extends AsyncTaskLoader<FileLoader.ResultFiles> {
	private final String mPath;
	private final ArrayList<FileExtFilter> mFormatFilter;
	private final Drawable mGenericFileIcon;
	private final Context mContext;
	private ResultFiles mData;
	private FileObserver mFileObserver;

	public FileLoader(Context context, String rootPath,
			ArrayList<FileExtFilter> filter, Drawable fileIcon) {
		super(context);
		mContext = context;
		mPath = rootPath;
		mFormatFilter = filter;
		mGenericFileIcon = fileIcon;
	}

	/**
	 * This is where the bulk of our work is done.  This function is called in a background thread
	 * and should generate a new set of data to be published by the loader.
	 */
	@Override
	public ResultFiles loadInBackground() {
		return getDirImpl(mPath, mFormatFilter, getMimeTypes(),
				mGenericFileIcon);
	}

	/**
	 * Called when there is new data to deliver to the client.  The super class will take care of
	 * delivering it; the implementation here just adds a little more logic.
	 */
	@Override
	public void deliverResult(ResultFiles data) {
		if (isReset()) {
			// An async query came in while the loader is stopped. We don't need the result.
			onReleaseResources(data);
			return;
		}
		ResultFiles oldData = mData;
		mData = data;

		// The result is stored even while stopped, so that onStartLoading can hand it over later
		// without a reload.
		if (isStarted()) {
			// If the Loader is currently started, we can immediately deliver its results.
			super.deliverResult(data);
		}

		// At this point we can release the resources associated with 'oldData'
		// if needed; now that the new result is delivered we know that it is no
		// longer in use.
		if (oldData != null && oldData != data) {
			onReleaseResources(oldData);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mData != null) {
			// Deliver any previously loaded data immediately.
			deliverResult(mData);
		}

		// Start watching for changes in the directory.
		if (mFileObserver == null) {
			// The observer is created once and reused until onReleaseResources clears it. It
			// watches only mPath itself, not its subdirectories.
			mFileObserver = new FileObserver(mPath,
					FileObserver.CREATE | FileObserver.DELETE
							| FileObserver.DELETE_SELF | FileObserver.MOVED_FROM
							| FileObserver.MOVED_TO | FileObserver.MODIFY
							| FileObserver.MOVE_SELF) {
				@Override
				public void onEvent(int event, String path) {
					// The onEvent() method is called from a separate thread, but
					// onContentChanged() participates in a briefly synchronized
					// scheme, and won't do anything untoward. Hence, we're safe
					// simply notifying the Loader that something has changed.
					onContentChanged();
				}
			};
		}
		mFileObserver.startWatching();

		// takeContentChanged also clears the flag, so a change seen while stopped causes exactly
		// one reload on the next start.
		if (takeContentChanged() || mData == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}

	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(ResultFiles data) {
		super.onCanceled(data);

		// At this point we can release the resources associated with 'data'
		// if needed.
		onReleaseResources(data);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'mData'
		// if needed.
		if (mData != null) {
			onReleaseResources(mData);
			mData = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an actively loaded data
	 * set.
	 */
	protected void onReleaseResources(ResultFiles data) {
		// For a simple List<> there is nothing to do.  For something
		// like a Cursor,
		// we would close it here.
		// Stop monitoring for changes only when the current data is released, at reset; an older
		// data set replaced by a reload leaves the directory watched.
		if (mFileObserver != null && data == mData) {
			mFileObserver.stopWatching();
			// Cleared so that the next onStartLoading builds and starts a fresh observer.
			mFileObserver = null;
		}
	}

	/**
	 * Helper function to do the actual work.
	 *
	 * @return object of type ResultFiles
	 */
	private ResultFiles getDirImpl(String mCurDir,
			ArrayList<FileExtFilter> mFilter, MimeTypes mimetypes,
			Drawable genericFileIcon) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

		Drawable folderIcon = ResourcesCompat.getDrawable(
				mContext.getResources(), R.drawable.folder, null);

		File currentPath = new File(mCurDir);
		String parentPath = null;

		// This is null when the path is not a readable directory. The result then holds only the
		// "/" and "../" entries, or nothing at all for the root.
		File[] files = currentPath.listFiles();
		// add root + parent directory special file...
		if (currentPath.getParent() != null) {

			// add root
			File rootPath = new File("/");
			// Any path with a parent starts the list with an entry for "/" and then one for "../",
			// ahead of its children. For "/data/app" these point to "/" and "/data".
			String rootSize = FileUtils.getFileSize(mContext, rootPath);
			String rootPermission = FileUtils.getPermission(rootPath);
			FileMetaHolder rootHolder = new FileMetaHolder("/", "/", rootSize,
					rootPermission);
			addItem(items, rootHolder, folderIcon);

			// add parent dir
			parentPath = currentPath.getParent();

			String parentSize = FileUtils.getFileSize(mContext,
					currentPath.getParentFile());
			String parentPermission = FileUtils.getPermission(currentPath
					.getParentFile());

			FileMetaHolder parentMetaHolder = new FileMetaHolder(parentPath,
					"../", parentSize, parentPermission);
			addItem(items, parentMetaHolder, folderIcon);
		}

		// ret shares the items list, so the entries added below end up in the returned result.
		ResultFiles ret = new ResultFiles(items, mCurDir, parentPath);

		// A TreeMap sorts by name in case-sensitive String order, so "Zeta" comes before "alpha".
		// All directories are listed before any file.
		TreeMap<String, File> dirs = new TreeMap<String, File>();
		TreeMap<String, File> files_f = new TreeMap<String, File>();
		if (files != null) {

			if (files.length > 0) {

				for (File currentFile : files) {
					if (currentFile.isDirectory()) {
						dirs.put(currentFile.getName(), currentFile);
					} else {

						// do File filtering
						String fileName = currentFile.getName();

						// A null filter list accepts every file, while an empty list accepts none.
						// The first filter that accepts a file ends the search.
						if (null != mFilter) {
							boolean matched = false;
							for (IFileFilter filter : mFilter) {
								matched = filter.accept(currentFile);
								if (true == matched) {
									break;
								}
							}

							if (matched) {
								files_f.put(fileName, currentFile);
							}
						} else {
							files_f.put(fileName, currentFile);
						}
					}
				}

				// fill the HashMap and first place all directories, than all
				// files.  this way we also get a alphabetical sorting
				// getting directories...
				for (File file : dirs.tailMap("").values()) {
					// If the folder drawable cannot be loaded, directories are left out of the
					// list entirely.
					if (folderIcon != null) {
						FileMetaHolder fileMetaHolder = new FileMetaHolder(
								file.getPath(), file.getName(),
								FileUtils.getFileSize(mContext, file),
								FileUtils.getPermission(file));
						addItem(items, fileMetaHolder, folderIcon);
					}
				}

				// getting files...
				for (File file : files_f.tailMap("").values()) {
					String mimetype = mimetypes.getMimeType(file.getName());
					Drawable dr = getDrawableForMimetype(file, mimetypes,
							mimetype);
					if (dr != null) {
						FileMetaHolder fileMetaHolder = new FileMetaHolder(
								file.getPath(), file.getName(),
								FileUtils.getFileSize(mContext, file),
								FileUtils.getPermission(file));
						addItem(items, fileMetaHolder, dr);

					} else {
						FileMetaHolder fileMetaHolder = new FileMetaHolder(
								file.getPath(), file.getName(),
								FileUtils.getFileSize(mContext, file),
								FileUtils.getPermission(file));
						// Files with no type icon, and with no APK icon, get the bundled generic
						// file drawable.
						addItem(items, fileMetaHolder, ResourcesCompat
								.getDrawable(mContext.getResources(),
										R.drawable.file, null));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Each entry is a map holding the FileMetaHolder under "key" and its icon under "image".
	 * Readers of ResultFiles depend on these two keys.
	 */
	private void addItem(ArrayList<HashMap<String, Object>> data,
			FileMetaHolder name, Drawable drawable) {
		HashMap<String, Object> temp = new HashMap<String, Object>();
		temp.put("key", name);
		temp.put("image", drawable);

		data.add(temp);
	}

	private MimeTypes getMimeTypes() {
		MimeTypeParser mtp = null;
		try {
			mtp = new MimeTypeParser(mContext, mContext.getPackageName());
		} catch (PackageManager.NameNotFoundException ex) {
			// our very own package does not exist?! never should happen, but
			// need to catch
		}
		XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
		try {
			// If the own package cannot be found, an empty MimeTypes is used and no file gets a
			// type-specific icon. Parse failures are rethrown unchecked and end the background
			// load.
			return (mtp != null)  ? mtp.fromXmlResource(in) : new MimeTypes();
		} catch (XmlPullParserException e) {
			throw new RuntimeException("FileBrowser: XmlPullParserException");
		} catch (IOException e) {
			throw new RuntimeException("FileBrowser: IOException");
		}
	}

	/**
	 * Currently this method loads the icon of apks and the icons associated
	 * with mimetypes
	 */
	private Drawable getDrawableForMimetype(File file, MimeTypes mimetypes,
			String mimetype) {
		if (mimetype == null)
			return null;

		PackageManager mPackMan = mContext.getPackageManager();

		// other application is requested
		if (mimetype.equals("application/vnd.android.package-archive")) {
			String sourcePath = file.getPath();
			PackageInfo packageInfo = mPackMan.getPackageArchiveInfo(
					sourcePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				final ApplicationInfo appInfo = packageInfo.applicationInfo;

				if (BackwardsCompatibility.isFroyoOrLater()) {
					// point the app info at the archive so its icon can be loaded
					appInfo.sourceDir = sourcePath;
					appInfo.publicSourceDir = sourcePath;
				}
				return appInfo.loadIcon(mPackMan);
			}
		}

		// only positive icon resource ids are looked up
		try {
			int iconres = mimetypes.getIcon(mimetype);
			if (iconres > 0) {
				// Icon resource ids are resolved against this application's own resources.
				Resources mRes = mPackMan.getResourcesForApplication(mContext
						.getPackageName());
				Drawable drawable = ResourcesCompat.getDrawable(mRes, iconres,
						null);
				return drawable;
			}
		} catch (android.content.res.Resources.NotFoundException nofe) {
			// fall through, ignore
		} catch (android.content.pm.PackageManager.NameNotFoundException nnfe) {
			// fall through, ignore
		}
		// Null sends the caller to the generic file icon.
		return null;
	}

	/**
	 * mParentPath stays null when mCurrentPath has no parent, and mList then holds no "/" or "../"
	 * entries.
	 */
	public static class ResultFiles {
		public ArrayList<HashMap<String, Object>> mList;
		public String mCurrentPath;
		public String mParentPath;

		public ResultFiles(ArrayList<HashMap<String, Object>> listItem,
				String currentPath, String parentPath) {
			mList = listItem;
			mCurrentPath = currentPath;
			mParentPath = parentPath;
		}
	}

	/**
	 * For the "/" and "../" entries, mName is the display text and mPath is the target directory.
	 */
	public static class FileMetaHolder {
		public String mItems_Size;
		public String mPermission;
		public String mPath;
		public String mName;

		public FileMetaHolder(String path, String name, String items_size,
				String permission) {
			mPath = path;
			mName = name;
			mItems_Size = items_size;
			mPermission = permission;
		}
	}
}
