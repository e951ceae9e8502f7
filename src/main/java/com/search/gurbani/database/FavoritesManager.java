/*
 * Keeps a user's favourite scripture lines and their tags in a local SQLite database made of three
 * tables: FavoritesLines (one row per shabad and data source), FavoritesTags (tag text plus
 * language) and FavoritesTaggedLines (timestamped links between the two), with reads of combined
 * data going through the view_favorites view. Adding a favourite finds or creates the tag, finds
 * or inserts the line row, then adds the link row, all inside one transaction. Removing a link
 * also drops the line row once it has no tags left, and deleting tags sweeps away every line left
 * without a link. Most writes call BackupManager.dataChanged and send a local
 * ACTION_FAVORITES_CHANGED broadcast whose boolean extras say which tables changed. The inner
 * click listener drives a star ImageView, adding under an empty tag or removing the line after an
 * optional dialog that lists its tags.
 */
package com.search.gurbani.database;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.search.gurbani.Font;
import com.search.gurbani.database.FavoritesDatabaseHelper.LineColumns;
import com.search.gurbani.database.FavoritesDatabaseHelper.TaggedLineColumns;
import com.search.gurbani.database.FavoritesDatabaseHelper.TagsColumns;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.AmritKirtanLine;
import com.search.gurbani.lucene.DasamGranthLine;
import com.search.gurbani.lucene.FavoritesLine;
import com.search.gurbani.lucene.KabitBhaiGurdasJiLine;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.lucene.ProseVersesBhaiNandLalJiLine;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.util.ArrayList;
import java.util.List;

public class FavoritesManager {
	/**
	 * Used to reach the GurbaniSearchApplication that owns the database helper and to get the
	 * LocalBroadcastManager, so its application context must be that class or the casts below
	 * throw ClassCastException.
	 */
	private Context mContext;
	public static String IS_TAGGED = "isTagged";
	
	public FavoritesManager(Context context){
		mContext = context;
		mBackupManager = new BackupManager(context);
	}
	/**
	 * Told through dataChanged after successful writes, so the system schedules a backup of the
	 * changed favourites data.
	 */
	private final BackupManager mBackupManager;
	/**
	 * Stores the tag under the language "default", so the same tag text saved under "gurmukhi" by
	 * another caller is a separate tag row.
	 */
	public boolean addShabadToFavorites(AbstractSearchableTranslatableLine line, String tag, boolean broadcastUpdate){
		return addShabadToFavorites(line, tag, "default", broadcastUpdate);
	}
	
	/**
	 * Does no transaction handling: the caller owns any transaction on db, and
	 * addShabadToFavorites wraps this call in one. A tagId of -1 means the tag lookup or insert
	 * failed, so nothing is written. The line is matched on group id plus data source, and an
	 * existing row is reused as is, so each shabad has at most one FavoritesLines row per source
	 * and its stored text is never refreshed here.
	 */
	public boolean addShabadToFavoritesWithoutTransactions(SQLiteDatabase db, AbstractSearchableTranslatableLine line, long tagId, boolean broadcastUpdate ){
		long insertedId = -1;
		if(-1 == tagId){
			return false;
		}
		
		ContentValues contentValues = new ContentValues();
		
		// Gives -1 when no row exists yet or the group id is null, which sends control into the
		// insert branch.
		insertedId = getLineId(db, line.getGroupId(), line.getLineLineage());
		
		// Kept as a string because query selection arguments are strings.
		String linkedId = "" + tagId;
		if(-1 == insertedId){
			contentValues.clear();
			contentValues.put(LineColumns.LINE_ID, line.getLineId());
			contentValues.put(LineColumns.SHABAD_ID, line.getGroupId());
			contentValues.put(LineColumns.PREV_SHABAD_ID, line.getPrevShabadId());
			contentValues.put(LineColumns.NEXT_SHABAD_ID, line.getNextShabadId());
			contentValues.put(LineColumns.SHABAD_INDEX, line.getShabadIndex());
			contentValues.put(LineColumns.FIRST_CHARS, line.getFirstChars());
			contentValues.put(LineColumns.GURMUKHI_CONTENT, line.getContent());
			contentValues.put(LineColumns.ENGLISH_CONTENT, line.getEngTranslation());
			contentValues.put(LineColumns.RAAG, line.getRaag());
			contentValues.put(LineColumns.LINE_NUMBER, line.getLineNumber());
			contentValues.put(LineColumns.AUTHOR, line.getAuthor());
			contentValues.put(LineColumns.PAGE_NUMBER, line.getPageNumber());
			// Optional translations go into the insert only when the line has them; the other
			// columns are left out and take whatever default the table defines.
			if(line.hasEngTransliteration()){
				contentValues.put(LineColumns.ENGLISH_TRANSLITERATION_CONTENT, line.getEngTransliteration());
			}
			if(line.hasPunjabiTranslation()){
				contentValues.put(LineColumns.PUNJABI_TRANS_CONTENT, line.getPunjabiTranslation());
			}
			if(line.hasPunjabiTeekaBhavArth()){
				contentValues.put(LineColumns.PUNJABI_TEEKA_BHAV_ARTH_CONTENT, line.getPunjabiTeekaBhavArth());
			}
			if(line.hasPunjabiTeekaShabadArth()){
				contentValues.put(LineColumns.PUNJABI_TEEKA_SHABAD_ARTH_CONTENT, line.getPunjabiTeekaShabadArth());
			}
			if(line.hasFaridkotTeeka()){
				contentValues.put("faridkotTeeka", line.getFaridkotTeeka());
			}
			if(line.hasHindiTranslation()){
				contentValues.put("hindiTranslation", line.getHindiTranslation());
			}
			if(line.hasHindiTeekaBhavArth()){
				contentValues.put("hindiTeekaBhavArth", line.getHindiTeekaBhavArth());
			}
			if(line.hasHindiTeekaShabadArth()){
				contentValues.put("hindiTeekaShabadArth", line.getHindiTeekaShabadArth());
			}
			
			// The dataSource strings written here must equal those returned by
			// getDataSourceString, because every later lookup and delete filters on them. A line
			// that is both an SGGSLine and a DasamGranthLine is recorded as dasamgranth together
			// with its bani.
			if(line instanceof SGGSLine){
				if(line instanceof DasamGranthLine){
					contentValues.put("dataSource", "dasamgranth");
					contentValues.put(LineColumns.BANI, ((DasamGranthLine) line).getBani());
				}
				else{
					contentValues.put("dataSource", "sggs");
				}
			}
			else if(line instanceof VaarLine){
				contentValues.put(LineColumns.VAAR_INDEX, ((VaarLine) line).getVaarIndex());
				contentValues.put(LineColumns.PAURI_INDEX, ((VaarLine) line).getPauriIndex());
				contentValues.put("dataSource", "vaar");
			}
			else if(line instanceof KabitBhaiGurdasJiLine){
				contentValues.put(LineColumns.KABIT_INDEX, ((KabitBhaiGurdasJiLine) line).getKabitIndex());
				contentValues.put("dataSource", "kabitBhaiGurdasJi");
			}
			else if(line instanceof ProseVersesBhaiNandLalJiLine){
				contentValues.put(LineColumns.PROSE_INDEX, ((ProseVersesBhaiNandLalJiLine) line).getProseIndex());
				contentValues.put("dataSource", "proseBhaiNandLalJi");
			}
			else if(line instanceof AmritKirtanLine){
				contentValues.put("section", ((AmritKirtanLine) line).getChapter().getSection());
				contentValues.put("sectionPageNumber", ((AmritKirtanLine) line).getChapter().getPageNo());
				contentValues.put("shabadName", ((AmritKirtanLine) line).getShabadName());
				contentValues.put("shabadLineNumber", ((AmritKirtanLine) line).getLineNumberInShabad());
				contentValues.put("dataSource", "amritKirtan");
			}
			else{
				// Thrown before anything is inserted into FavoritesLines; when called from
				// addShabadToFavorites the exception leaves the transaction unmarked, so a tag
				// created for this call is rolled back as well.
				throw new IllegalArgumentException("Line of Type " + line.getClass().getName() + " not supported");
			}
			
			// insert returns -1 on failure, which makes the method return false below.
			insertedId = db.insert("FavoritesLines", null, contentValues);
		}
		
		if(-1 != insertedId){	
			// Stays -1 unless a link row for this line and tag is found or inserted.
			long linesInserted = -1;
			Cursor cursor = null;
			
			try{
				// Looks for an existing link first, so adding the same line under the same tag
				// twice leaves a single link row.
				String[] columns = {"_id", "LineId", "TagId"};
				String selection = "LineId =? AND TagId =?";
				String insertedLineIdString = "" + insertedId;
				String[] selectionArgs = {insertedLineIdString, linkedId};
				
				cursor = (db.query("FavoritesTaggedLines", columns, selection, selectionArgs, 
						null, null, null));
				// Only the first match is read; its _id marks the link as already present.
				if(cursor.moveToNext()){
					linesInserted = cursor.getLong(0);
				}
			}
			finally{
				if(null != cursor){
					cursor.close();
				}
			}
			
			
			if(-1 == linesInserted){
				contentValues.clear();
				// New links are stamped with the current time in milliseconds since the epoch.
				contentValues.put(TaggedLineColumns.TIME, System.currentTimeMillis());
				contentValues.put("LineId", insertedId);
				contentValues.put("TagId", tagId);
				linesInserted = db.insert
					("FavoritesTaggedLines", null, contentValues);
			}
			// Reached with a real id both when a new link was inserted and when one already
			// existed, so a repeated add still returns true and still broadcasts.
			if(-1 != linesInserted){
				if(broadcastUpdate){
					mBackupManager.dataChanged();
					// Both the tags and the line table are flagged as changed, since the call may
					// have inserted a line row as well as a link.
					Intent intent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
					intent.putExtra("com.search.gurbani.database.intent.extras.favorites.tags_table_changed", true);
					intent.putExtra("com.search.gurbani.database.intent.extras.favorites.favorites_line_table_changed", true);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
	/**
	 * Opens a transaction on the application's writable database, resolves the tag (creating it if
	 * needed) and delegates the line and link inserts. setTransactionSuccessful is called only
	 * when the delegate succeeds, and endTransaction in finally then commits or rolls back, so a
	 * failed add never leaves a new empty tag behind.
	 */
	public boolean addShabadToFavorites(AbstractSearchableTranslatableLine line, String tag, String language, boolean broadcastUpdate ){
		FavoritesDatabaseHelper db = ((GurbaniSearchApplication)mContext.getApplicationContext()).getFavoritesDBSQLHelper();
		SQLiteDatabase writableDb = db.getWritableDatabase();
		
		writableDb.beginTransaction();
		try{
			
			long insertedId = -1;
			
			ContentValues contentValues = new ContentValues();
			// An exact match on both tag text and language is needed; for example tag "kirtan"
			// with language "default" does not match a row stored with "gurmukhi".
			insertedId = getTagId(tag, language);
			if(-1 == insertedId){
				contentValues.clear();
				contentValues.put(TagsColumns.TAG, tag);
				contentValues.put("language", language);
				// On insert failure this stays -1, which makes the delegate return false and the
				// transaction roll back.
				insertedId = writableDb.insert("FavoritesTags", null, contentValues);
			}
			
			boolean transactionSuccess = addShabadToFavoritesWithoutTransactions(writableDb, line, insertedId, broadcastUpdate);
			
			if(transactionSuccess){
				writableDb.setTransactionSuccessful();
				mBackupManager.dataChanged();
			}
			return transactionSuccess;
		}
		finally{
			writableDb.endTransaction();
		}
	} 
	
	/**
	 * Deletes FavoritesLines rows by primary key with one statement joined by OR. For ids {4, 9}
	 * the clause becomes "_id =? OR _id =?" with arguments {"4", "9"}. Returns the number of rows
	 * removed, or 0 for an empty array without issuing a delete. Sends no broadcast; deleteTags
	 * does that.
	 */
	private int deleteLines(long[] lineIds){
		FavoritesDatabaseHelper db = ((GurbaniSearchApplication)mContext.getApplicationContext()).getFavoritesDBSQLHelper();
		SQLiteDatabase writableDb = db.getWritableDatabase();
		if(lineIds.length > 0){
			StringBuilder whereClause = new StringBuilder();
			String[] whereArguments = new String[lineIds.length];
			for(int i = 0; i < lineIds.length; i++){
				long lineId = lineIds[i];
				if(i == 0){
					whereClause.append("_id =?");
				}
				else{
					whereClause.append(" OR _id =?");
				}
				
				whereArguments[i] = "" + lineId;
			}
			
			return writableDb.delete("FavoritesLines", whereClause.toString(), whereArguments);
		}
		
		return 0;
	}
	
	/**
	 * Deletes every FavoritesLines row for this shabad and data source whatever tags it carries;
	 * this method itself issues no delete on FavoritesTaggedLines. Returns the row count from
	 * delete, and only a count above zero triggers the line-table broadcast and the backup
	 * request.
	 */
	public int deleteLine(SQLiteDatabase db, String shabadId, LineLineage lineLineage, boolean broadcastUpdate){
		int numOfBooksRemoved = -1;
		String lineWhereClause = LineColumns.SHABAD_ID + " =? AND dataSource =?";
		String[] lineWhereArguments = new String[]{shabadId, getDataSourceString(lineLineage)};
		numOfBooksRemoved = db.delete("FavoritesLines", lineWhereClause, lineWhereArguments);
		
		if(numOfBooksRemoved > 0){
			if(broadcastUpdate){
				Intent intent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
				intent.putExtra("com.search.gurbani.database.intent.extras.favorites.favorites_line_table_changed", true);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
			mBackupManager.dataChanged();
		}
		return numOfBooksRemoved;
	}
	
	/**
	 * Removes the link between one line and one tag, then re-reads the line's remaining tags from
	 * view_favorites; with none left the line row itself is deleted. Returns the number of link
	 * rows removed, or 0 when the line is not stored at all.
	 */
	public int removeTaggedLine(SQLiteDatabase db, String shabadId, LineLineage lineLineage, long tagId,boolean broadcastUpdate){
		int tagsDeleted = 0;
		String tag = "" + tagId;
		long lineId = getLineId(db, shabadId, lineLineage);
		if(-1 != lineId){
			String taggedBookWhereClause = "LineId =? AND TagId =?";
			String[] taggedBookWhereArgs = new String[]{"" + lineId, tag};
			tagsDeleted = db.delete("FavoritesTaggedLines", taggedBookWhereClause, taggedBookWhereArgs);
			
			// Read after the delete so the removed tag is no longer counted.
			List<Tag> tags = getTagsForLine(db, shabadId, lineLineage);
			
			// Runs even when no link was deleted, so a stored line that already had no tags is
			// also removed here.
			if(tags.size() == 0){
				deleteLine(db, shabadId, lineLineage, broadcastUpdate);
			}
			
			if(tagsDeleted > 0){
				if(broadcastUpdate){
					Intent intent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
					intent.putExtra("com.search.gurbani.database.intent.extras.favorites.tags_table_changed", true);
					intent.putExtra("com.search.gurbani.database.intent.extras.favorites.favorites_line_table_changed", true);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				mBackupManager.dataChanged();
			}
			return tagsDeleted;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * Resolves the tag by text and language; an unknown tag gives -1, which matches no link row,
	 * though the line row is still dropped if it has no tags.
	 */
	public int removeTaggedLine(SQLiteDatabase db, String shabadId, LineLineage lineLineage, String tag, String language, boolean broadcastUpdate){
		long tagId = getTagId(tag, language);
		return removeTaggedLine(db, shabadId, lineLineage, tagId, broadcastUpdate);
	}
	
	/**
	 * Caller owns any transaction. Inserts a new tag row without first looking for an existing
	 * one, broadcasts only the tags-table flag on success, and does not call the backup manager.
	 * Returns the new row id or -1 on failure.
	 */
	public long createTagWithoutTransactions(SQLiteDatabase db, String tag, String language){
		long tagId = -1;
		ContentValues contentValues = new ContentValues();
		contentValues.put(TagsColumns.TAG, tag);
		contentValues.put("language", language);
		tagId = db.insert("FavoritesTags", null, contentValues);
		
		if(-1 != tagId){
			Intent intent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
			intent.putExtra("com.search.gurbani.database.intent.extras.favorites.tags_table_changed", true);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
		
		return tagId;
	}
	
	/**
	 * Renames every tag row matching the old text and language. The value returned is the number
	 * of rows updated, widened to long, so 0 means no tag matched and no broadcast or backup
	 * request is made.
	 */
	public long updateTag(String oldTag, String oldLanguage, String newTag, String newLanguage){
		long updateTagId = -1;
		FavoritesDatabaseHelper db = ((GurbaniSearchApplication)mContext.getApplicationContext()).getFavoritesDBSQLHelper();
		SQLiteDatabase writableDb = db.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TagsColumns.TAG, newTag);
		contentValues.put("language", newLanguage);
		String whereClause = TagsColumns.TAG + " =? AND language =?";
		String[] whereArgs = {oldTag, oldLanguage};
		updateTagId = writableDb.update("FavoritesTags", contentValues, whereClause, whereArgs);
		
		if(updateTagId > 0){
			Intent intent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
			intent.putExtra("com.search.gurbani.database.intent.extras.favorites.tags_table_changed", true);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			mBackupManager.dataChanged();
		}
		
		return updateTagId;
	}
	/**
	 * Deletes the passed in tags. It also removes all the {@link TaggedLineColumns} entries. It also removes lines left without any tag
	 * @param db the database to use
	 * @param ids list of tags to delete
	 * @return the number of tags deleted
	 */
	public int deleteTags(SQLiteDatabase db, List<Long> ids) {
		int numOfTagsRemoved = 0;
		if(ids.size() > 0){
			// Both clauses share one argument array because they list the same ids in the same
			// order; for ids [3, 7] they become "_id =? OR _id =?" and "TagId=? OR TagId=?" with
			// arguments {"3", "7"}.
			StringBuilder tagWhereClause = new StringBuilder();
			StringBuilder taggedBookWhereClause = new StringBuilder();
			String[] taggedBookWhereArguments = new String[ids.size()];
			
			
			for(int i = 0; i < ids.size(); i++){
				long id = ids.get(i);
				if(i == 0){
					tagWhereClause.append("_id =?");
					taggedBookWhereClause.append("TagId=?");
				}
				else{
					tagWhereClause.append(" OR _id =?");
					taggedBookWhereClause.append(" OR TagId=?");
				}
				
				taggedBookWhereArguments[i] = "" + id;
			}
			numOfTagsRemoved = db.delete("FavoritesTags", tagWhereClause.toString(), taggedBookWhereArguments);
			// Removes every link that pointed to the deleted tags.
			db.delete("FavoritesTaggedLines", taggedBookWhereClause.toString(), taggedBookWhereArguments);
			
			// The left join yields a NULL TagId for lines with no remaining link, so this finds
			// every untagged line in the table, not only those that lost a tag in this call.
			String queryString = "FavoritesLines LEFT OUTER JOIN FavoritesTaggedLines ON ( FavoritesLines._id= FavoritesTaggedLines.LineId)";
			String[] columns = {"FavoritesLines._id", "FavoritesTaggedLines.TagId"};
			Cursor cursor = db.query(true, queryString, columns, "FavoritesTaggedLines.TagId IS NULL", 
					null, 
					"FavoritesLines._id", null, null, null);
			
			// The cursor count sizes the array exactly, and each row fills the next slot.
			long[] lineIds = new long[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()){
				lineIds[i] = cursor.getLong(0);
				i++;
			}
			
			cursor.close();
			
			// Short-circuit order matters: deleteLines runs only when orphan lines exist, and the
			// combined broadcast needs both removed lines and removed tags. Otherwise a tags-only
			// broadcast is sent when tags were removed, and nothing is sent when no tag row
			// matched.
			if(lineIds.length > 0 && deleteLines(lineIds) > 0 && numOfTagsRemoved > 0){
				Intent intent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
				intent.putExtra("com.search.gurbani.database.intent.extras.favorites.tags_table_changed", true);
				intent.putExtra("com.search.gurbani.database.intent.extras.favorites.favorites_line_table_changed", true);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				mBackupManager.dataChanged();
			}
			else if(numOfTagsRemoved > 0){
				Intent intent = new Intent("com.search.gurbani.database.intent.action.ACTION_FAVORITES_CHANGED");
				intent.putExtra("com.search.gurbani.database.intent.extras.favorites.tags_table_changed", true);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				mBackupManager.dataChanged();
			}
		}
		
		return numOfTagsRemoved;
	}

	/**
	 * Returns the _id of the first tag row matching both text and language, or -1 when none
	 * matches or either argument is null, in which case no query runs.
	 */
	public long getTagId(String tag, String language){
		long returnValue = -1;
		
		Cursor cursor = null;
		if(null != tag && null != language){
			try{
				FavoritesDatabaseHelper db = ((GurbaniSearchApplication)mContext.getApplicationContext()).getFavoritesDBSQLHelper();
				SQLiteDatabase readableDb = db.getReadableDatabase();
				String[] tagProjection = {"_id", TagsColumns.TAG, "language"};
				String selection = TagsColumns.TAG + " =? AND language =?";
				String[] selectionArgs = {tag, language};
				cursor = (
						readableDb.query
								("FavoritesTags", tagProjection, selection, selectionArgs, null, null, null));
				if(cursor.moveToNext()){
					returnValue = cursor.getLong(0);
				}
			}
			finally{
				if(null != cursor){
					cursor.close();
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Maps a lineage to the dataSource text stored in FavoritesLines; these values must stay
	 * identical to those written in addShabadToFavoritesWithoutTransactions. Any other lineage
	 * throws IllegalArgumentException, and a null lineage fails at the switch with a
	 * NullPointerException.
	 */
	public static String getDataSourceString(LineLineage lineLineage){
		String returnValue = null;
		switch (lineLineage){
		case SGGS:
			returnValue = "sggs";
			break;
		case DASAM_GRANTH:
			returnValue = "dasamgranth";
			break;
		case VAAR:
			returnValue = "vaar";
			break;
		case KABIT_BHAI_GURDASJI:
			returnValue = "kabitBhaiGurdasJi";
			break;
		case PROSE_BHAI_NAND_LALJI:
			returnValue = "proseBhaiNandLalJi";
			break;
		case AMRIT_KIRTAN:
			returnValue = "amritKirtan";
			break;
		default:
			throw new IllegalArgumentException("Type " + lineLineage.name() + " not supported");
		
		}
		
		return returnValue;
	}
	
	/**
	 * True when view_favorites has at least one row for the line's shabad and data source under
	 * any tag; a null line gives false without touching the database.
	 */
	public boolean checkIfInFavorites( AbstractSearchableTranslatableLine line){
		boolean shabadIdExists = false;
		if(null != line){
			
			Cursor cursor = null;
			
			try{
				FavoritesDatabaseHelper db = ((GurbaniSearchApplication)mContext.getApplicationContext()).getFavoritesDBSQLHelper();
				SQLiteDatabase readableDb = db.getReadableDatabase();
				String[] lineProjection = {LineColumns.SHABAD_ID, "dataSource", LineColumns.GURMUKHI_CONTENT, TagsColumns.TAG};
				String selection = LineColumns.SHABAD_ID + " =? AND dataSource =?";
				String[] selectionArgs = {line.getGroupId(), getDataSourceString(line.getLineLineage())};
				cursor = (readableDb.query("view_favorites", lineProjection, selection, selectionArgs, null, null, null));
				
				int lineCount = cursor.getCount();
				if(lineCount > 0){
					shabadIdExists = true;
				}
			}
			finally{
				if(null != cursor){
					cursor.close();
				}
			}
			
		}
		
		return shabadIdExists;
	}
	
	/**
	 * Static form that also requires a specific tag id, so it answers whether the shabad is stored
	 * under that one tag; a null shabadId gives false.
	 */
	public static boolean checkIfInFavorites(Context context,
			String shabadId, LineLineage lineLineage, long tag){
		boolean shabadIdExists = false;
		if(null != shabadId){
			
			Cursor cursor = null;
			
			try{
				FavoritesDatabaseHelper db = ((GurbaniSearchApplication)context.getApplicationContext()).getFavoritesDBSQLHelper();
				SQLiteDatabase readableDb = db.getReadableDatabase();
				String[] lineProjection = {LineColumns.SHABAD_ID, "dataSource", LineColumns.GURMUKHI_CONTENT, TagsColumns.TAG, "TagId"};
				String selection = LineColumns.SHABAD_ID + " =? AND TagId =? AND dataSource =?";
				String[] selectionArgs = {shabadId, "" + tag, getDataSourceString(lineLineage)};
				cursor = (readableDb.
						query
						("view_favorites", lineProjection, selection, selectionArgs, null, null, null));
				
				int lineCount = cursor.getCount();
				if(lineCount > 0){
					shabadIdExists = true;
				}
			}
			finally{
				if(null != cursor){
					cursor.close();
				}
			}
		}
		
		return shabadIdExists;
	}
	
	/**
	 * Returns the _id of the first FavoritesLines row for this shabad and data source, or -1 when
	 * there is none or shabadId is null. It queries the db passed in, so it sees uncommitted rows
	 * inside the caller's transaction.
	 */
	public long getLineId(SQLiteDatabase db, String shabadId, LineLineage lineLineage){
		long lineId = -1;
		
		
		Cursor cursor = null;
		
		try{
			if(null != shabadId){
				String[] booksProjection = {"_id", LineColumns.SHABAD_ID, "dataSource"};
				String selection = LineColumns.SHABAD_ID + " =? AND dataSource =?";
				String[] selectionArgs = {shabadId, getDataSourceString(lineLineage)};
				cursor = (
						db.query
								("FavoritesLines", booksProjection, selection, selectionArgs, null, null, null));
				if(cursor.moveToNext()){
					lineId = cursor.getLong(0);
				}
			}
		}
		finally{
			if(null != cursor){
				cursor.close();
			}
		}
		
		
		return lineId;
	}
	
	/**
	 * Builds one Tag per view_favorites row for this shabad and data source; an empty list means
	 * the line has no tags. The cursor is closed by try-with-resources even if a column lookup
	 * throws.
	 */
	public List<Tag> getTagsForLine(SQLiteDatabase db, String shabadId, LineLineage lineLineage){
		String[] columns = {LineColumns.SHABAD_ID, "dataSource", TagsColumns.TAG, "language", "TagId"};
		String selection = LineColumns.SHABAD_ID + " =? AND dataSource =?";
		String[] selectionArgs = {shabadId, getDataSourceString(lineLineage)};
		
		List<Tag> tags = new ArrayList<Tag>();
		
		//Check database now
		try (Cursor cursor = db.query("view_favorites", columns, selection, selectionArgs, null, null, null)){
			while (cursor.moveToNext()){
				// TagId is read as an int, so Tag holds it in 32 bits.
				int tagId = cursor.getInt(cursor.getColumnIndexOrThrow("TagId"));
				String tag = cursor.getString(cursor.getColumnIndexOrThrow(TagsColumns.TAG));
				String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
				tags.add(new Tag(tagId, tag, language));
			}
		}
		
		return tags;
	}
	
	/**
	 * Plain holder for a tag's id, text and language; the listener below reads its package-private
	 * fields directly.
	 */
	public static class Tag{
		int tagId;
		String label;
		String language;
		
		public Tag(int tagId, String label, String language){
			this.tagId = tagId;
			this.label = label;
			this.language = language;
		}
	}
	
	/**
	 * Builds a FavoritesLine from the cursor's current row, which must already be positioned and
	 * must expose every named column, including the Amrit Kirtan ones, or getColumnIndexOrThrow
	 * throws IllegalArgumentException. The constructor is chosen by the dataSource text, and a
	 * value matching none of the branches returns null.
	 */
	public static FavoritesLine getFavoritesLine(Cursor data){
		String longString = data.getString(data.getColumnIndexOrThrow(LineColumns.LINE_ID));
		String gurmukhi = data.getString(data.getColumnIndexOrThrow(LineColumns.GURMUKHI_CONTENT));
		String english = data.getString(data.getColumnIndexOrThrow(LineColumns.ENGLISH_CONTENT));
		String transliteration = data.getString(data.getColumnIndexOrThrow(LineColumns.ENGLISH_TRANSLITERATION_CONTENT));
		String raag = data.getString(data.getColumnIndexOrThrow(LineColumns.RAAG));
		String author = data.getString(data.getColumnIndexOrThrow(LineColumns.AUTHOR));
		String lineNumber = data.getString(data.getColumnIndexOrThrow(LineColumns.LINE_NUMBER));
		String shabadId = data.getString(data.getColumnIndexOrThrow(LineColumns.SHABAD_ID));
		String shabadIndex = data.getString(data.getColumnIndexOrThrow(LineColumns.SHABAD_INDEX));
		String prevShabadId = data.getString(data.getColumnIndexOrThrow(LineColumns.PREV_SHABAD_ID));
		String nextShabadId = data.getString(data.getColumnIndexOrThrow(LineColumns.NEXT_SHABAD_ID));
		String firstChars = data.getString(data.getColumnIndexOrThrow(LineColumns.FIRST_CHARS));
		String dataSource = data.getString(data.getColumnIndexOrThrow("dataSource"));
		String pageNumber = data.getString(data.getColumnIndexOrThrow(LineColumns.PAGE_NUMBER));
		String tag = data.getString(data.getColumnIndexOrThrow(TagsColumns.TAG));
		String language = data.getString(data.getColumnIndexOrThrow("language"));
		String punjabiTrans = data.getString(data.getColumnIndexOrThrow(LineColumns.PUNJABI_TRANS_CONTENT));
		String punjabiTeekaShabadArth = 
				data.getString(data.getColumnIndexOrThrow(LineColumns.PUNJABI_TEEKA_SHABAD_ARTH_CONTENT));
		String punjabiTeekaBhavArth = data.getString(data.getColumnIndexOrThrow(LineColumns.PUNJABI_TEEKA_BHAV_ARTH_CONTENT));
		String faridkotTeeka = data.getString(data.getColumnIndexOrThrow("faridkotTeeka"));
		String hindiTranslation = data.getString(data.getColumnIndexOrThrow("hindiTranslation"));
		String hindiTeekaShabadArth = data.getString(data.getColumnIndexOrThrow("hindiTeekaShabadArth"));
		String hindiTeekaBhavArth = data.getString(data.getColumnIndexOrThrow("hindiTeekaBhavArth"));
		String amritKirtanSection = data.getString(data.getColumnIndexOrThrow("section"));
		String amritKirtanSectionPageNumber = data.getString(data.getColumnIndexOrThrow("sectionPageNumber"));
		String shabadName = data.getString(data.getColumnIndexOrThrow("shabadName"));
		String shabadLineNumber = data.getString(data.getColumnIndexOrThrow("shabadLineNumber"));
		// The LINE_ID column is read as text and trimmed before parsing, so surrounding whitespace
		// is tolerated but any other non-numeric text throws NumberFormatException.
		long lineId = Long.parseLong(longString.trim());
		
		FavoritesLine line = null;
		if("sggs".equals(dataSource)){
			line = new FavoritesLine(lineId, lineNumber, firstChars, shabadId, gurmukhi, english, transliteration, 
					punjabiTrans, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, 
					hindiTeekaShabadArth, hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex
					, pageNumber, tag, language, dataSource);
		}
		else if("dasamgranth".equals(dataSource)){
			String bani = data.getString(data.getColumnIndexOrThrow(LineColumns.BANI));
			// In the longer constructor the five arguments after pageNumber are, by position, vaar
			// index, pauri index, prose index, kabit index and bani; each branch fills only its
			// own slots and passes "" for the rest.
			line = new FavoritesLine(lineId, lineNumber, firstChars, shabadId, gurmukhi, english, transliteration, 
					punjabiTrans, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, 
					hindiTeekaShabadArth, hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex
					, pageNumber, "", "", "", "", bani, tag, language, dataSource);
		}
		else if("kabitBhaiGurdasJi".equals(dataSource)){
			String kabitIndex = data.getString(data.getColumnIndexOrThrow(LineColumns.KABIT_INDEX));
			line = new FavoritesLine(lineId, lineNumber, firstChars, shabadId, gurmukhi, english, transliteration, 
					punjabiTrans, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, 
					hindiTeekaShabadArth, hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex
					, pageNumber, "", "", "", kabitIndex, "", tag, language, dataSource);
		}
		else if("proseBhaiNandLalJi".equals(dataSource)){
			String proseIndex = data.getString(data.getColumnIndexOrThrow(LineColumns.PROSE_INDEX));
			line = new FavoritesLine(lineId, lineNumber, firstChars, shabadId, gurmukhi, english, transliteration, 
					punjabiTrans, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, 
					hindiTeekaShabadArth, hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex
					, pageNumber, "", "", proseIndex, "", "", tag, language, dataSource);
			
		}
		else if("vaar".equals(dataSource)){
			String vaarIndex = data.getString(data.getColumnIndexOrThrow(LineColumns.VAAR_INDEX));
			String pauriIndex = data.getString(data.getColumnIndexOrThrow(LineColumns.PAURI_INDEX));
			line = new FavoritesLine(lineId, lineNumber, firstChars, shabadId, gurmukhi, english, transliteration, 
					punjabiTrans, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, 
					hindiTeekaShabadArth, hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex
					, pageNumber, vaarIndex, pauriIndex, "", "", "", tag, language, dataSource);
		}
		else if("amritKirtan".equals(dataSource)){
			// Amrit Kirtan rows use the same five empty slots and add section, section page
			// number, shabad name and line number within the shabad at the end.
			line = new FavoritesLine(
					lineId, lineNumber, firstChars, shabadId, gurmukhi, english, transliteration, 
					punjabiTrans, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, 
					hindiTeekaShabadArth, hindiTeekaBhavArth, raag, author, prevShabadId, nextShabadId, shabadIndex
					, pageNumber, "", "", "", "", "", tag, language, dataSource,
					amritKirtanSection, amritKirtanSectionPageNumber, shabadName, shabadLineNumber);
		}
		return line;
	}
	
	/**
	 * Expects to be attached to an ImageView whose selected state mirrors whether the line is a
	 * favourite. An unselected star adds the line and lights up; a selected star removes the whole
	 * line row, first asking for confirmation when warnings are on and the line has more than one
	 * tag.
	 */
	public class FavoritesViewOnClickListener implements View.OnClickListener{
		boolean mIsWarn;
		AbstractSearchableTranslatableLine mLine;
		public FavoritesViewOnClickListener(AbstractSearchableTranslatableLine line, boolean isWarn){
			mLine = line;
			mIsWarn = isWarn;
		}
		
		@Override
		public void onClick(View v) {
			final ImageView iFavsView = (ImageView) v;
			boolean imageSelected = iFavsView.isSelected();
			if(!imageSelected){
				// Adds under the empty-string tag with the "default" language and broadcasts; the
				// star changes only when the add reports success.
				boolean imageEnabled = addShabadToFavorites(mLine, "", true);
				if(imageEnabled){
					iFavsView.setSelected(true);
					iFavsView.setImageResource(android.R.drawable.btn_star_big_on);
				}
			}
			else{
				String message = "";
				final SQLiteDatabase db = ((GurbaniSearchApplication)mContext.getApplicationContext())
						.getFavoritesDBSQLHelper().getWritableDatabase();
				
				ArrayList<Integer> spanIndexes = new ArrayList<>(6);
				
				List<Tag> tags = getTagsForLine(db, mLine.getGroupId(), mLine.getLineLineage());
				int tagsSize = tags.size();
				// With one tag or with warnings off the line is removed at once without a dialog.
				if(mIsWarn && tagsSize > 1){
					for(int i = 0; i < tagsSize; i++){
						Tag tag = tags.get(i);
						// The dialog lists at most five tags; when a sixth exists "..." is
						// appended and the loop stops. With seven tags the text is entries 1) to
						// 5), each ending ",\n", then "...".
						if(i == 5){
							message += "...";
							break;
						}
						else if(i < tagsSize - 1){
							// Gurmukhi labels are appended through updateSpan so their character
							// offsets are recorded for a separate typeface.
							if(tag.language.equals("gurmukhi")){
								message = updateSpan(message + 
										(i+1) + ") ", tag.label, spanIndexes) + ",\n";
							}
							else{
								message += (i+1) + ") " + tag.label + ",\n";
							}
						}
						else{
							if(tag.language.equals("gurmukhi")){
								message = updateSpan(message +
										(i+1) + ") ", tag.label,
										spanIndexes) + ".";
							}
							else{
								message += (i+1) + ") " + tag.label + ".";
							}
						}
					}
					// Loads the Gurmukhi font from the asset path so the recorded label ranges can
					// be drawn with it.
					Font gurmukhiEnglishFont = new Font(mContext, "fonts/amrlipi_.ttf");
					
					
					SpannableString ss = new SpannableString(message);
					
					
					// spanIndexes holds start and end offsets in pairs, so each step of two
					// applies one span over a single label.
					for(int i = 0; i < spanIndexes.size(); i += 2){
						ss.setSpan(new CustomTypefaceSpan(gurmukhiEnglishFont.getTypeface(), gurmukhiEnglishFont.getFontFullPath(), -1, -1, null, null), 
								spanIndexes.get(i), spanIndexes.get(i+1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					
					AlertDialog.Builder adb=new AlertDialog.Builder(mContext);
					adb.setPositiveButton
					("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming removes the line row for all its tags through deleteLine,
							// which also broadcasts; the star turns off only if a row was actually
							// deleted.
							int numOfBooksRemoved = deleteLine(db, mLine.getGroupId(), mLine.getLineLineage(), true);
							if(numOfBooksRemoved > 0 ){
								iFavsView.setSelected(false);
								iFavsView.setImageResource(android.R.drawable.btn_star_big_off);
							}
						}
					});
					// Cancel only closes the dialog and leaves the favourite and the star
					// unchanged.
					adb.setNegativeButton 
					("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					TextView tv = new TextView(mContext);
					tv.setText(ss, TextView.BufferType.SPANNABLE);
					adb.setTitle("Detatch Tags")
					.setIcon(android.R.drawable.ic_dialog_alert);
	
					adb.setView(tv);
					adb.show();
				}
				else{
					// Same removal as the confirm button, run directly when no warning is needed.
					int numOfBooksRemoved = deleteLine(db, mLine.getGroupId(), mLine.getLineLineage(), true);
					if(numOfBooksRemoved > 0 ){
						iFavsView.setSelected(false);
						iFavsView.setImageResource(android.R.drawable.btn_star_big_off);
					}
				}
			}
		}
		
		/**
		 * Records the offset before and after appending the label and returns the extended text.
		 * For message "1) " (length 3) and a four-character label it adds 3 and 7, so the span
		 * later covers characters 3 to 7.
		 */
		private String updateSpan(String message, String string, ArrayList<Integer> spanIndexes){
			spanIndexes.add(message.length());
			message += string;
			spanIndexes.add(message.length());
			return message;
		}
	}
}
