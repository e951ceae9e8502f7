/*
 * Gathers platform-level checks and storage lookups that must work on old and new Android
 * releases. A static initializer looks up four optional Context and Environment methods by
 * reflection once, and leaves each field null when the lookup throws. The storage helpers then
 * either invoke the found method or build a path from the external storage root themselves.
 * VERSION is read once at class load, after that block, and every flag and isXOrLater check
 * compares against it. Pointer counts use the same reflective approach but resolve their method
 * lazily on first use.
 */
package com.search.gurbani.compatibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Method;

@SuppressLint("InlinedApi")
public class BackwardsCompatibility {
	
	/**
	 * Each of these four stays null when the platform lacks the method, and the helpers below test
	 * for null to choose their fallback.
	 */
	private static final Method METHOD_GET_EXTERNAL_CACHE_DIR;
	
	private static final Method METHOD_GET_EXTERNAL_FILES_DIR;
	
	private static final Method METHOD_GET_EXTERNAL_PUBLIC_FILES_DIR;
	
	private static final Method METHOD_IS_EXTERNAL_STORAGE_REMOVABLE;
	
	/**
	 * Three-way answer of isExternalStorageRemovable; NOT_DEFINED covers both an absent method and
	 * a failed call.
	 */
	public static enum ExternalStorageType{
		REMOVABLE,
		
		NOT_REMOVABLE,
		
		NOT_DEFINED
	}
	
	static {
		// Locals are used first so each final field is assigned exactly once, whether or not its
		// lookup succeeds.
		Method getExternalCacheDirMethod 		  = null;
		Method getExternalFilesDirMethod 		  = null;
		Method getExternalPublicFilesDirMethod	  = null;
		Method isExternalStorageRemovableMethod   = null;
		
		// look up storage methods reflectively, they are missing on older platforms.
		try {
			// Catching Throwable means an absent method, or any error during lookup, only leaves
			// the local null instead of failing class initialization.
			getExternalCacheDirMethod = Context.class.getMethod("getExternalCacheDir", new Class[]{});
		} catch (Throwable t) {
			
		}
		
		METHOD_GET_EXTERNAL_CACHE_DIR = getExternalCacheDirMethod;
		
		try {
			getExternalFilesDirMethod = Context.class.getMethod("getExternalFilesDir", new Class[]{String.class});
		} catch (Throwable t) {
			
		}
		
		METHOD_GET_EXTERNAL_FILES_DIR = getExternalFilesDirMethod;
		
		try {
			getExternalPublicFilesDirMethod = Environment.class.getMethod("getExternalStoragePublicDirectory", new Class[]{String.class});
		} catch (Throwable t) {
			
		}
		
		METHOD_GET_EXTERNAL_PUBLIC_FILES_DIR = getExternalPublicFilesDirMethod;
		
		try {
			isExternalStorageRemovableMethod = Environment.class.getMethod("isExternalStorageRemovable", new Class[]{});
		} catch (Throwable t) {
			
		}
		
		METHOD_IS_EXTERNAL_STORAGE_REMOVABLE = isExternalStorageRemovableMethod;
	}
	
	// System version codes
	public static final int		   VERSION = BackwardsCompatibility.getSDKVersion();
	
	/**
	 * The flags overlap. lessThan3x is true for every level up to 10, lessThan4x for every level
	 * up to 13, and is44x for 19 and above. For example, VERSION 15 makes is4x and is40x true and
	 * all the others false.
	 */
	public static final boolean	     is2x = (5    <= VERSION) && (VERSION <= 10);

	public static final boolean lessThan3x = (           VERSION <= 10);
	
	public static final boolean     is3x = (11   <= VERSION) && (VERSION <= 13);
	
	public static final boolean lessThan4x = (           VERSION <= 13);
	
	public static final boolean     is4x = 		(14   <= VERSION);

	public static final boolean    is40x = 		(14 <= VERSION && VERSION <= 15);
	
	public static final boolean    is41x = 		(16 == VERSION);

	public static final boolean    is42x = 		(17 == VERSION);

	public static final boolean    is43x = 		(18 == VERSION);
	
	public static final boolean    is44x = 		(19 <= VERSION);
	
	public static boolean isJellybeanOrLater() {
		return VERSION >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isJellybeanMR1OrLater() {
		return VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isIceCreamSandwitchOrLater() {
		return VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isGingerBreadOrLater() {
		return VERSION >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isHoneycombOrLater() {
		return VERSION >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycombMR1OrLater() {
		return VERSION >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	
	public static boolean isKitKatOrLater() {
		return VERSION >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isLollipopOrLater() {
		return VERSION >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isLollipopMR1OrLesser() {
		return VERSION <= Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	public static boolean isMarshMellowOrLater() {
		return VERSION >= Build.VERSION_CODES.M;
	}
	
	public static boolean isNougatOrLater() {
		return VERSION >= Build.VERSION_CODES.N;
	}
	
	public static boolean isOreoOrLater() {
		return VERSION >= Build.VERSION_CODES.O;
	}
	
	public static boolean isPieOrLater() {
		return VERSION >= Build.VERSION_CODES.P;
	}
	
	public static boolean isQOrLater() {
		return VERSION >= Build.VERSION_CODES.Q;
	}

	/**
	 * Levels 31 and 34 are compared as plain numbers rather than as named Build constants.
	 */
	public static boolean isSOrLater() {
		return VERSION >= 31;
	}

	public static boolean isUpsideDownCakeOrLater() {
		return VERSION >= 34;
	}

	/**
	 * Reads SDK_INT reflectively. If that field cannot be read, it parses the older string field
	 * SDK, which throws NumberFormatException if that string is not numeric.
	 */
	public static int getSDKVersion() {
		try {
			return android.os.Build.VERSION.class.getField("SDK_INT").getInt(null);
		} catch (Exception e) {
			return Integer.parseInt(android.os.Build.VERSION.SDK);
		}
	}
	
	/**
	 * True only on the three ECLAIR level codes, and false on every other level.
	 */
	public static boolean isUseCufon() {
		return 
  		Build.VERSION_CODES.ECLAIR_MR1 == VERSION 	||
  		Build.VERSION_CODES.ECLAIR_0_1 == VERSION 	||
  		Build.VERSION_CODES.ECLAIR 	   == VERSION 	;
	}
	
	public static boolean isEclairOrLater() {
  	  return VERSION >= Build.VERSION_CODES.ECLAIR;
    }
    
    public static boolean isFroyoOrLater() {
  	  return VERSION >= Build.VERSION_CODES.FROYO;
    }
    
    public static class BackCompatibleEnvironmentFlags {
    	
    	/**
    	 * Kept as a plain string so callers can pass it as mediaType to
    	 * getExternalStoragePublicDirectory; on the fallback path it becomes a subdirectory of the
    	 * storage root, e.g. <root>/Music.
    	 */
    	public static String DIRECTORY_MUSIC = "Music";
    }
    
/**
 * Resolved on the first getPointerCount call and reused afterwards.
 */
private static Method mGetPointerCountMethod = null;
    
    /**
     * Return the pointer count for motion events, or 1 when the platform cannot report it.
     */
    public static int getPointerCount(MotionEvent motionEvent) {
		// An absent method yields 1. Any other reflective failure, including an exception thrown
		// by the call itself, is rethrown wrapped in a RuntimeException.
		try {
			if (mGetPointerCountMethod == null) {
				mGetPointerCountMethod = MotionEvent.class.getMethod("getPointerCount", new Class[0]);
			}
			return (Integer) mGetPointerCountMethod.invoke(motionEvent, new Object[0]);
		} catch (NoSuchMethodException e) {
			return 1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
    
	/**
	 * Without the reflected method, the path is built by hand and mediaType is ignored: for
	 * package com.search.gurbani this gives <root>/Android/data/com.search.gurbani/files. With the
	 * method, a failed call is swallowed and null is returned. A null storage root also yields
	 * null.
	 */
	public static File getExternalFilesDir(Context context, String mediaType) {
		if (null == METHOD_GET_EXTERNAL_FILES_DIR) {
			final File externalStorage = Environment.getExternalStorageDirectory();
			if (null == externalStorage) {
				return null;
			}
			
			// the external files directory path. 'Android/data/package-name/files'
			String pkgName = context.getApplicationContext().getPackageName();
			return new File(externalStorage, "Android/data/" + pkgName + "/files");
		} else {
			try {
				return (File) METHOD_GET_EXTERNAL_FILES_DIR.invoke(context, mediaType);
			} catch (Exception e) {
				
			}
		}
		
		return null;
	}
	
	/**
	 * Same scheme as getExternalFilesDir, ending in /cache instead of /files, with null on a null
	 * root or a failed call.
	 */
	public static File getExternalCacheDir(Context context) {
		if (null == METHOD_GET_EXTERNAL_CACHE_DIR) {
			final File externalStorage = Environment.getExternalStorageDirectory();
			if (null == externalStorage) {
				return null;
			}
			
			// the external cache directory path. 'Android/data/package-name/cache'
			String pkgName = context.getApplicationContext().getPackageName();
			return new File(externalStorage, "Android/data/" + pkgName + "/cache");
		} else {
			try {
				return (File) METHOD_GET_EXTERNAL_CACHE_DIR.invoke(context);
			} catch (Exception e) {
				
			}
		}
		
		return null;
	}
	
	/**
	 * The reflected method is static, so it is invoked with a null receiver; the fallback simply
	 * appends mediaType to the storage root.
	 */
	public static File getExternalStoragePublicDirectory(String mediaType) {
		if (null == METHOD_GET_EXTERNAL_PUBLIC_FILES_DIR) {
			final File externalStorage = Environment.getExternalStorageDirectory();
			if (null == externalStorage) {
				return null;
			}
			
			return new File(externalStorage, mediaType);
		} else {
			try {
				return (File) METHOD_GET_EXTERNAL_PUBLIC_FILES_DIR.invoke((Context) null, mediaType);
			} catch (Exception e) {
				
			}
		}
		
		return null;
	}
	
	public static ExternalStorageType isExternalStorageRemovable() {
		if (null == METHOD_IS_EXTERNAL_STORAGE_REMOVABLE) {
			return ExternalStorageType.NOT_DEFINED;
		} else {
			try {
				// Unboxing the result expects the call to return a Boolean; any exception here
				// falls through to NOT_DEFINED.
				if((Boolean) METHOD_IS_EXTERNAL_STORAGE_REMOVABLE.invoke(null)) {
					return ExternalStorageType.REMOVABLE; 
				}
				
				return ExternalStorageType.NOT_REMOVABLE;
			} catch (Exception e) {
				
			}
		}
		
		return ExternalStorageType.NOT_DEFINED;
	}
}
