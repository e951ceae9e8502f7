package com.search.gurbani.ui;

import java.io.Serializable;

/**
 * One flavour (variant) of a Sunder Gutka bani as offered on the bani-flavour wheel: the bani id,
 * its display name (shown by the wheel through toString) and its format.
 */
public class BaniFlavour implements Serializable {

	/**
	 * Kept fixed so that flavours serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The length variant of a bani. The database stores it by name ("STANDARD", "SHORT", "LONG").
	 */
	public enum BaniFormat {
		/**
		 * The constant names are the stored values, so renaming one makes existing rows read back
		 * as STANDARD.
		 */
		STANDARD,
		SHORT,
		LONG;

		/**
		 * The text stored in the pothiBaniFormat column.
		 */
		public String getPothiBaniFormat() {
			return name();
		}

		/**
		 * Reads the pothiBaniFormat column; anything unknown or null is STANDARD.
		 */
		public static BaniFormat getBaniFormatfromDBString(String dbString) {
			// The match is exact and case-sensitive: "short" or " SHORT" also falls back to
			// STANDARD.
			for (BaniFormat format : values()) {
				if (format.name().equals(dbString)) {
					return format;
				}
			}
			return STANDARD;
		}
	}

	public final String mId;
	public final String mDisplayName;
	public final BaniFormat mFormat;

	public BaniFlavour(String id, String displayName, BaniFormat format) {
		mId = id;
		mDisplayName = displayName;
		mFormat = format;
	}

	@Override
	public String toString() {
		return mDisplayName;
	}
}
