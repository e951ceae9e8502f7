/*
 * Contract for a parcelable file-name filter that also styles matching names and supplies a sample
 * name.
 */
package com.search.gurbani.ui;

import android.os.Parcelable;
import android.text.Spannable;

import java.io.File;

public interface IFileFilter extends Parcelable {
	boolean accept(File file);

	boolean accept(String filePath);

	String getSampleAllowedFileName();

	Spannable makeSpannableText(String fileName);
}
