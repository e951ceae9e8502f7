/*
 * Serves the UIThemes table of a SQLite database through a content provider with two URI forms:
 * every theme, or one theme picked by numeric id. Queries run on a readable database through an
 * SQLiteQueryBuilder that only lets through the columns listed in the static projection map.
 * Inserts, updates and deletes are the transaction hooks of the base class; update and delete fold
 * the id from the URI into the caller's where clause before writing. Returned cursors watch the
 * base content URI, and notifyChange announces changes on that same URI, so open cursors see
 * writes.
 */
package com.search.gurbani.database;

import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.search.gurbani.database.calendar.SQLiteContentProvider;

import java.util.Arrays;
import java.util.HashMap;

public class ThemeContentProvider extends SQLiteContentProvider {
	
	/**
	 * Stays null until onCreate runs, so getBackupManager returns null before then.
	 */
	BackupManager mBackupManager = null;
	/**
	 * Shared by every provider method to turn a URI into THEMES, THEME_ID or UriMatcher.NO_MATCH.
	 */
	private static final UriMatcher sUriMatcher;
    private ThemeDatabaseHelper mDbHelper;
    private ContentResolver mContentResolver;
    
    
    /**
     * Match codes handed to the matcher; each method switches on them, and anything else falls to
     * its default branch.
     */
    private static final int THEMES = 1;
    private static final int THEME_ID = 2;
    
    /**
     * Maps each column a caller may name to the real column; it is filled once in the static block
     * and only read afterwards.
     */
    private static final HashMap<String, String> sThemeProjectionMap;
    
    static {
        // Both rules use the authority of UITheme.CONTENT_URI; "themes" matches the whole table
        // and "themes/#" matches one trailing number, so "themes/7" gives THEME_ID while
        // "themes/abc" gives NO_MATCH.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(UITheme.CONTENT_URI.getAuthority(),
                "themes",
                THEMES);
        sUriMatcher.addURI(UITheme.CONTENT_URI.getAuthority(),
                "themes/#",
                THEME_ID);
        
        // Theme projection map
        sThemeProjectionMap = new HashMap<String, String>();
        // Every entry maps a name to itself, so the map only filters: a null projection selects
        // all of these columns, and SQLiteQueryBuilder rejects a requested column that is not a
        // key. Keys must match the table's column names exactly as spelled here.
        sThemeProjectionMap.put("_id", "_id");
        sThemeProjectionMap.put("name", "name");
        sThemeProjectionMap.put("is_custom_theme", "is_custom_theme");
        sThemeProjectionMap.put("is_presentataion_mode", "is_presentataion_mode");            
        sThemeProjectionMap.put("background_color", "background_color");
        
        sThemeProjectionMap.put("english_trans_font_color", "english_trans_font_color");
        sThemeProjectionMap.put("english_translitration_font_color", "english_translitration_font_color");
        sThemeProjectionMap.put("gurmukhi_font_color", "gurmukhi_font_color");
        sThemeProjectionMap.put("punjabi_trans_font_color", "punjabi_trans_font_color");
        
        sThemeProjectionMap.put("punjabi_teeka_bhav_arth_font_color", "punjabi_teeka_bhav_arth_font_color");
        sThemeProjectionMap.put("punjabi_teeka_shabad_arth_font_color", "punjabi_teeka_shabad_arth_font_color");
        
        sThemeProjectionMap.put("faridkot_teeka_font_color", "faridkot_teeka_font_color");
        sThemeProjectionMap.put("kosh_word_title_font_color", "kosh_word_title_font_color");
        sThemeProjectionMap.put("kosh_alternate_word_title_font_color", "kosh_alternate_word_title_font_color");
        sThemeProjectionMap.put("kosh_word_detail_font_color", "kosh_word_detail_font_color");
        
        sThemeProjectionMap.put("kosh_word_illustration_font_color", "kosh_word_illustration_font_color");
        sThemeProjectionMap.put("kosh_word_illustration_meta_font_color", "kosh_word_illustration_meta_font_color");
        sThemeProjectionMap.put("hindi_font_color", "hindi_font_color");
        
        sThemeProjectionMap.put("highlight_background_color", "highlight_background_color");
        sThemeProjectionMap.put("highlight_foreground_color", "highlight_foreground_color");
        
        sThemeProjectionMap.put("gurmukhi_h1_font_color", "gurmukhi_h1_font_color");
        sThemeProjectionMap.put("gurmukhi_h2_font_color", "gurmukhi_h2_font_color");
        sThemeProjectionMap.put("gurmukhi_h3_font_color", "gurmukhi_h3_font_color");
        
        sThemeProjectionMap.put("punjabi_trans_h1_font_color", "punjabi_trans_h1_font_color");
        sThemeProjectionMap.put("punjabi_trans_h2_font_color", "punjabi_trans_h2_font_color");
        sThemeProjectionMap.put("punjabi_trans_h3_font_color", "punjabi_trans_h3_font_color");
        
        sThemeProjectionMap.put("punjabi_teeka_bhav_arth_h1_font_color", "punjabi_teeka_bhav_arth_h1_font_color");
        sThemeProjectionMap.put("punjabi_teeka_bhav_arth_h2_font_color", "punjabi_teeka_bhav_arth_h2_font_color");
        sThemeProjectionMap.put("punjabi_teeka_bhav_arth_h3_font_color", "punjabi_teeka_bhav_arth_h3_font_color");
        
        sThemeProjectionMap.put("punjabi_teeka_shabad_arth_h1_font_color", "punjabi_teeka_shabad_arth_h1_font_color");
        sThemeProjectionMap.put("punjabi_teeka_shabad_arth_h2_font_color", "punjabi_teeka_shabad_arth_h2_font_color");
        sThemeProjectionMap.put("punjabi_teeka_shabad_arth_h3_font_color", "punjabi_teeka_shabad_arth_h3_font_color");
        
        
        sThemeProjectionMap.put("faridkot_teeka_h1_font_color", "faridkot_teeka_h1_font_color");
        sThemeProjectionMap.put("faridkot_teeka_h2_font_color", "faridkot_teeka_h2_font_color");
        sThemeProjectionMap.put("faridkot_teeka_h3_font_color", "faridkot_teeka_h3_font_color");
        
        sThemeProjectionMap.put("hindi_h1_font_color", "hindi_h1_font_color");
        sThemeProjectionMap.put("hindi_h2_font_color", "hindi_h2_font_color");
        sThemeProjectionMap.put("hindi_h3_font_color", "hindi_h3_font_color");
        
        sThemeProjectionMap.put("english_h1_font_color", "english_h1_font_color");
        sThemeProjectionMap.put("english_h2_font_color", "english_h2_font_color");
        sThemeProjectionMap.put("english_h3_font_color", "english_h3_font_color");
        
        sThemeProjectionMap.put("english_translitration_h1_font_color", "english_translitration_h1_font_color");
        sThemeProjectionMap.put("english_translitration_h2_font_color", "english_translitration_h2_font_color");
        sThemeProjectionMap.put("english_translitration_h3_font_color", "english_translitration_h3_font_color");
        
        sThemeProjectionMap.put("granth_view_border_color", "granth_view_border_color");
        sThemeProjectionMap.put("selector_color", "selector_color");
        sThemeProjectionMap.put("nav_bar_tint_color", "nav_bar_tint_color");
        sThemeProjectionMap.put("status_bar_tint_color", "status_bar_tint_color");
        
        sThemeProjectionMap.put("long_vishraam_marker_color", "long_vishraam_marker_color");
        sThemeProjectionMap.put("short_vishraam_marker_color", "short_vishraam_marker_color");
        
        
        sThemeProjectionMap.put("font_scale", "font_scale");  
        sThemeProjectionMap.put("gurmukhi_font", "gurmukhi_font");  
        sThemeProjectionMap.put("punjabi_trans_font", "punjabi_trans_font");  
        sThemeProjectionMap.put("punjabi_teeka_font", "punjabi_teeka_font");  
        sThemeProjectionMap.put("faridkot_teeka_font", "faridkot_teeka_font");  
        sThemeProjectionMap.put("kosh_word_illustration_font", "kosh_word_illustration_font"); 
        sThemeProjectionMap.put("hindi_font", "hindi_font"); 
        
        
        sThemeProjectionMap.put("gurmukhi_font_size", "gurmukhi_font_size"); 
        sThemeProjectionMap.put("punjabi_trans_font_size", "punjabi_trans_font_size"); 
        sThemeProjectionMap.put("punjabi_teeka_bhav_arth_font_size", "punjabi_teeka_bhav_arth_font_size"); 
        sThemeProjectionMap.put("punjabi_teeka_shabad_arth_font_size", "punjabi_teeka_shabad_arth_font_size"); 
        sThemeProjectionMap.put("faridkot_teeka_font_size", "faridkot_teeka_font_size"); 
        sThemeProjectionMap.put("hindi_font_size", "hindi_font_size"); 
        sThemeProjectionMap.put("english_trans_font_size", "english_trans_font_size"); 
        sThemeProjectionMap.put("english_translitration_font_size", "english_translitration_font_size"); 
        
        sThemeProjectionMap.put("hindi_trans_font_size", "hindi_trans_font_size");
        sThemeProjectionMap.put("hindi_trans_font_color", "hindi_trans_font_color");

        sThemeProjectionMap.put("hindi_trans_h1_font_color", "hindi_trans_h1_font_color");
        sThemeProjectionMap.put("hindi_trans_h2_font_color", "hindi_trans_h2_font_color");
        sThemeProjectionMap.put("hindi_trans_h3_font_color", "hindi_trans_h3_font_color");
        
        sThemeProjectionMap.put("hindi_teeka_shabad_arth_font_size", "hindi_teeka_shabad_arth_font_size");
        sThemeProjectionMap.put("hindi_teeka_shabad_arth_font_color", "hindi_teeka_shabad_arth_font_color");

        sThemeProjectionMap.put("hindi_teeka_shabad_arth_h1_font_color", "hindi_teeka_shabad_arth_h1_font_color");
        sThemeProjectionMap.put("hindi_teeka_shabad_arth_h2_font_color", "hindi_teeka_shabad_arth_h2_font_color");
        sThemeProjectionMap.put("hindi_teeka_shabad_arth_h3_font_color", "hindi_teeka_shabad_arth_h3_font_color");
        
        sThemeProjectionMap.put("hindi_teeka_bhav_arth_font_size", "hindi_teeka_bhav_arth_font_size");
        sThemeProjectionMap.put("hindi_teeka_bhav_arth_font_color", "hindi_teeka_bhav_arth_font_color");

        sThemeProjectionMap.put("hindi_teeka_bhav_arth_h1_font_color", "hindi_teeka_bhav_arth_h1_font_color");
        sThemeProjectionMap.put("hindi_teeka_bhav_arth_h2_font_color", "hindi_teeka_bhav_arth_h2_font_color");
        sThemeProjectionMap.put("hindi_teeka_bhav_arth_h3_font_color", "hindi_teeka_bhav_arth_h3_font_color");
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
    	// Keeps the base class's result and returns it unchanged once the fields below are set.
    	boolean newInstance = super.onCreate();

    	mContentResolver = getContext().getContentResolver();
    	// The cast holds because the override below always hands back a ThemeDatabaseHelper.
    	mDbHelper = (ThemeDatabaseHelper) getDatabaseHelper();
    	mBackupManager = new BackupManager(getContext());
    	return newInstance;
    }
	
    @Override
    protected SQLiteOpenHelper getDatabaseHelper(final Context context) {
        // Passes the application context rather than the provider's own context object.
        return ThemeDatabaseHelper.getInstance(context.getApplicationContext());
    }
    
    @Override
    protected BackupManager getBackupManager() {
    	return mBackupManager;
    }
    
  @Override
  protected Uri insertInTransaction(Uri uri, ContentValues values) {
      if (Log.isLoggable("ThemeContentProvider", Log.VERBOSE)) {
          Log.v("ThemeContentProvider", "updateInTransaction: " + uri);
      }

	  long rowID = 0;
      final int match = sUriMatcher.match(uri);
      
      switch (match) {
          case THEMES:
          		// Only the collection URI inserts; a URI with an id, or one that does not match,
          		// leaves rowID at 0.
          		rowID = mDbHelper.themeInsert(values);
          	  	break;
          default:
          		break;
      }

      // A negative row id from the helper is reported as a null URI.
      if (rowID < 0) { // rowID is long
          return null;
      }
      
      // For an insert on ".../themes" that gets row 12, the result is ".../themes/12".
      return ContentUris.withAppendedId(uri, rowID);
  }

  @Override
  protected int updateInTransaction(Uri uri, ContentValues values, String selection,
          String[] selectionArgs) {
      if (Log.isLoggable("ThemeContentProvider", Log.VERBOSE)) {
          Log.v("ThemeContentProvider", "updateInTransaction: " + uri);
      }

      // THEMES and THEME_ID share one branch; only how the where clause and its arguments are
      // built differs.
      final int match = sUriMatcher.match(uri);

      switch (match) {
      		case THEMES:
      		case THEME_ID:
      	        // The id placeholder comes first, so the id must be the first bound argument.
      	        String selectionWithId = "_id=?";
      	        
      	        int whereFront = 0;
                String[] modWhereArgs = null;
      	        
                // Example: URI ".../themes/7", selection "name=?", args {"Dark"} gives "_id=? AND
                // (name=?)" with args {"7", "Dark"}; the caller's arguments move up one slot by
                // whereFront.
                if (match == THEME_ID) {
                    whereFront = 1;
                    if (selection != null) {
                        StringBuilder sb = new StringBuilder(selectionWithId);
                        if (!TextUtils.isEmpty(selection)) {
                            sb.append(" AND (").append(selection).append(')');
                        }
                        selectionWithId = sb.toString();
                        
                        // Null selectionArgs with a non-null selection still gives a one-slot
                        // array holding just the id.
                        int cnt = selectionArgs != null ? selectionArgs.length : 0;
                        modWhereArgs = new String[cnt+1];
                        modWhereArgs[0] = String.valueOf(ContentUris.parseId(uri));
                        if (selectionArgs != null) {
                            for (int i = 0; i < selectionArgs.length; i++) {
                                modWhereArgs[i + whereFront] = selectionArgs[i];
                            }
                        }
                    } else {
                        modWhereArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
                    }
                    
                } else {
                    // "1" is always true in SQLite, so the caller's selection can be joined with
                    // AND without a special case.
                    if (selection != null) {
                        StringBuilder sb = new StringBuilder("1");
                        if (!TextUtils.isEmpty(selection)) {
                            sb.append(" AND (").append(selection).append(')');
                        }
                        selectionWithId = sb.toString();
                        
                        modWhereArgs = new String[selectionArgs != null ? selectionArgs.length : 0];
                        if (selectionArgs != null) {
                            System.arraycopy(selectionArgs, 0, modWhereArgs, 0, selectionArgs.length);
                        }
                    } else {
                    	// A null selection on the collection URI updates every row in UIThemes.
                    	selectionWithId = "1";
                    	modWhereArgs = new String[0];
                    }
                }
 
                // Returns the number of rows changed; a URI that does not match skips this and
                // returns 0.
                return mDb.update("UIThemes", values, selectionWithId,
                		modWhereArgs);
      	  default:
      		 break;
      }
    
      return 0;
  }

  @Override
  protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
      if (Log.isLoggable("ThemeContentProvider", Log.VERBOSE)) {
          Log.v("ThemeContentProvider", "deleteInTransaction: " + uri);
      }

      // Builds the where clause and arguments exactly as updateInTransaction does; only the final
      // call differs.
      final int match = sUriMatcher.match(uri);

      switch (match) {
            case THEMES:
            case THEME_ID:
    	          String selectionWithId = "_id=?";
      	        
    	          int whereFront = 0;
                String[] modWhereArgs = null;
      	        
                if (match == THEME_ID) {
                    whereFront = 1;
                    if (selection != null) {
                        StringBuilder sb = new StringBuilder(selectionWithId);
                        if (!TextUtils.isEmpty(selection)) {
                            sb.append(" AND (").append(selection).append(')');
                        }
                        selectionWithId = sb.toString();
                        
                        int cnt = selectionArgs != null ? selectionArgs.length : 0;
                        modWhereArgs = new String[cnt+1];
                        modWhereArgs[0] = String.valueOf(ContentUris.parseId(uri));
                        if (selectionArgs != null) {
                            for (int i = 0; i < selectionArgs.length; i++) {
                                modWhereArgs[i + whereFront] = selectionArgs[i];
                            }
                        }
                    } else {
                        modWhereArgs = new String[] {String.valueOf(ContentUris.parseId(uri))};
                    }
                    
                } else {
                    if (selection != null) {
                        StringBuilder sb = new StringBuilder("1");
                        if (!TextUtils.isEmpty(selection)) {
                            sb.append(" AND (").append(selection).append(')');
                        }
                        selectionWithId = sb.toString();
                        
                        modWhereArgs = new String[selectionArgs != null ? selectionArgs.length : 0];
                        if (selectionArgs != null) {
                            System.arraycopy(selectionArgs, 0, modWhereArgs, 0, selectionArgs.length);
                        }
                    } else {
                    	// A null selection on the collection URI deletes every theme row.
                    	selectionWithId = "1";
                    	modWhereArgs = new String[0];
                    }
                }

                // Returns the count of deleted rows, or 0 below for an unmatched URI.
                return mDb.delete("UIThemes", selectionWithId,
                		modWhereArgs);

            default:
            	break;
      }

      return 0;

  }
    
      @Override
      protected void notifyChange() {
          // Notifies the base URI, the same URI that query registers on its cursors, so those
          // cursors learn of the change.
          mContentResolver.notifyChange(UITheme.CONTENT_URI, null,
                  true /* syncToNetwork */);
      }
      
      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
              String sortOrder) {
          if (Log.isLoggable("ThemeContentProvider", Log.VERBOSE)) {
              Log.v("ThemeContentProvider", "query uri - " + uri);
          }

          // Reads use their own readable handle from the helper instead of the mDb used by the
          // write hooks.
          final SQLiteDatabase db = mDbHelper.getReadableDatabase();

          String groupBy = null;
          String limit = null;
          SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
          // Starts as the caller's arguments and only gains the id at the front for THEME_ID.
          String[] modSelectionArgs = selectionArgs;

          final int match = sUriMatcher.match(uri);
          switch (match) {
            case THEMES:
            		qb.setTables("UIThemes");
                  	qb.setProjectionMap(sThemeProjectionMap);
                  break;

            case THEME_ID:
            		qb.setTables("UIThemes");
                  	qb.setProjectionMap(sThemeProjectionMap);
		            	// Path segment 1 is the number after "themes", e.g. "7" for
		            	// ".../themes/7"; it goes first because the builder puts the appendWhere
		            	// text before the caller's selection.
		            	modSelectionArgs = insertSelectionArg(modSelectionArgs, 
		            			uri.getPathSegments().get(1));
                  	// The builder wraps this and the caller's selection in parentheses joined by
                  	// AND.
                  	qb.appendWhere("_id=?");
                  break;
          }
          // groupBy and limit are always null here, so the result is never grouped or limited.
          return query(db, qb, projection, selection, modSelectionArgs, sortOrder, groupBy, limit);
      }
      
      /**
       * Inserts an argument at the beginning of the selection arg list.
       */
      private String[] insertSelectionArg(String[] selectionArgs, String arg) {
          // Example: args {"Dark"} with arg "7" gives {"7", "Dark"}; null args give just {"7"}.
          // The caller's array is not modified.
          if (selectionArgs == null) {
              return new String[] {arg};
          } else {
              int newLength = selectionArgs.length + 1;
              String[] newSelectionArgs = new String[newLength];
              newSelectionArgs[0] = arg;
              System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
              return newSelectionArgs;
          }
      }
      
      private Cursor query(final SQLiteDatabase db, SQLiteQueryBuilder qb, String[] projection,
              String selection, String[] selectionArgs, String sortOrder, String groupBy,
              String limit) {
          if (Log.isLoggable("ThemeContentProvider", Log.VERBOSE)) {
              Log.v("ThemeContentProvider", "query sql - projection: " + Arrays.toString(projection)
                      + " selection: " + selection + " selectionArgs: "
                      + Arrays.toString(selectionArgs) + " sortOrder: " + sortOrder
                      + " groupBy: " + groupBy + " limit: " + limit);
          }

          // Passes null for the having clause.
          final Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null,
                  sortOrder, limit);
          if (c != null) {
              // Registers on the base URI, not the URI asked for, so a change to any theme
              // refreshes every open theme cursor.
              c.setNotificationUri(mContentResolver, UITheme.CONTENT_URI);
          }
          return c;
      }

    @Override
    public String getType(Uri uri) {

        // Gives a directory type for the collection and an item type for one id; any other URI
        // throws IllegalArgumentException.
        switch (sUriMatcher.match(uri)) {
	        case THEMES:
	            return "vnd.android.cursor.dir/theme";
	        case THEME_ID:
	            return "vnd.android.cursor.item/theme";
	        default:
	            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }


}
