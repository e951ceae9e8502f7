/*
 * Accepts file names whose ending matches one of a list of extensions, ignoring case, and can
 * style the matched ending of a name for display. The extension array and the sample file name are
 * the only state. They are written to a Parcel and read back in the same order, so the filter can
 * be passed between Android components. makeSpannableText relies on getMatchingExt to find which
 * extension applies before locating it in the text.
 */
package com.search.gurbani.ui;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import java.io.File;
import java.util.Locale;

public class FileExtFilter implements IFileFilter {
	private String[] mExt = null;
	private String mAllowedSampleFileName = null;
	public FileExtFilter(String[] extn, String allowedSampleFileName) {
		this.mExt = extn;
		this.mAllowedSampleFileName = allowedSampleFileName;
	}

	public boolean accept(File file) {
		return accept(file.getName());
	}

	public static final Parcelable.Creator<FileExtFilter> CREATOR = new Parcelable.Creator<FileExtFilter>() {
		@Override
		public FileExtFilter createFromParcel(Parcel paramParcel) {
			return new FileExtFilter(paramParcel);
		}

		@Override
		public FileExtFilter[] newArray(int paramInt) {
			return new FileExtFilter[paramInt];
		}
	};


	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeStringArray(mExt);
		paramParcel.writeString(mAllowedSampleFileName);
	}

	/**
	 * Fields must be read in the order writeToParcel wrote them, array first and then the sample
	 * name, or restoring will mix them up.
	 */
	private FileExtFilter(Parcel paramParcel) {
		this.mExt = paramParcel.createStringArray();
		this.mAllowedSampleFileName = paramParcel.readString();
	}

	@Override
	public boolean accept(String fileName) {
		// Lowercasing both sides with Locale.US keeps the match independent of the device locale,
		// so "Photo.JPG" is accepted for ".jpg".
		String debugName = fileName.toLowerCase(Locale.US);
		for (String e : mExt) {
			if (debugName.endsWith(e.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getSampleAllowedFileName() {
		return mAllowedSampleFileName;
	}

	/**
	 * Returns the extension exactly as stored, with the first match in array order winning, or
	 * null when none matches.
	 */
	private String getMatchingExt(String fileName) {
		fileName = fileName.toLowerCase(Locale.US);
		for (String e : mExt) {
			if (fileName.endsWith(e.toLowerCase(Locale.US))) {
				return e;
			}
		}
		return null;
	}

	@Override
	public Spannable makeSpannableText(String text) {
		String ext = getMatchingExt(text);
		if (ext != null) {
			// the extension matched case-insensitively, so search for it the same way
			int localIndex = text.toLowerCase(Locale.US).lastIndexOf(ext.toLowerCase(Locale.US));
			// For "notes.TXT" with ".txt", lastIndexOf gives 5, so all three spans cover indices 5
			// to 9, the ".TXT" ending; only the last occurrence is styled.
			Spannable wordtoSpan = new SpannableString(text);
			wordtoSpan.setSpan(new StyleSpan(Typeface.ITALIC), localIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD ), localIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new BackgroundColorSpan(0xE4D3FFFF), localIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return wordtoSpan;
		}
		// Null means no extension matched, so callers get no styled text.
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
