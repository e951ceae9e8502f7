/*
 * Supplies the row views for a short list of lines shown in a flip-style presentation, stacking
 * each line's Gurmukhi and Hindi text with whichever translations and teekas are both enabled and
 * present. getView inflates or recycles a row and hides every text container. It then shows the
 * enabled containers, weighting each by its capped text length, a fixed per-language factor and
 * its theme font size. Font scale changes take two steps: modifyTextViewScale records a grow or
 * shrink request in a shared flag byte, and the next getView that draws Gurmukhi or Hindi applies
 * it in setContentAndUpdateFontScale. That step clamps the scale, updates which direction is still
 * allowed and clears the request, and every other view in the row reuses the resulting scale.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.search.gurbani.TranslationContext;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.TranslatableLine;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.util.MutableByte;
import com.search.gurbani.views.CheckableLinearLayout;
import com.search.gurbani.views.autoresizetextview.AutoResizeTextView;

import java.util.List;

/**
 * Generic over Line so it can hold plain lines as well; translation and teeka containers are shown
 * only for items that are TranslatableLine instances.
 */
public class PresentationFlipViewAdapter<T extends Line> extends BaseAdapter {
	/**
	 * Caches the eleven text views and eleven containers of one inflated row, so a recycled row
	 * skips the findViewById lookups.
	 */
	static class LineViewHolder {
		AutoResizeTextView gurmukhiView;
		AutoResizeTextView hindiView;
		AutoResizeTextView punjabiTeekaShabadArthView;
		AutoResizeTextView punjabiTeekaBhavArthView;
		AutoResizeTextView faridkotTeekaView;
		AutoResizeTextView punjabiTransView;
		AutoResizeTextView hindiTeekaShabadArthView;
		AutoResizeTextView hindiTeekaBhavArthView;
		AutoResizeTextView hindiTransView;
		AutoResizeTextView engView;
		AutoResizeTextView englishTransliterationView;
		CheckableLinearLayout gurmukhiContainerView;
		CheckableLinearLayout hindiContainerView;
		CheckableLinearLayout englishTransliterationContainerView;
		CheckableLinearLayout punjabiTeekaShabadArthContainerView;
		CheckableLinearLayout punjabiTeekaBhavArthContainerView;
		CheckableLinearLayout punjabiTransContainerView;
		CheckableLinearLayout faridkotTeekaContainerView;
		CheckableLinearLayout hindiTeekaShabadArthContainerView;
		CheckableLinearLayout hindiTeekaBhavArthContainerView;
		CheckableLinearLayout hindiTransContainerView;
		CheckableLinearLayout engContainerView;
	}
	/**
	 * Kept as the list passed in, so changes the caller makes to it are seen by getCount, getItem
	 * and getItemId.
	 */
	private final List<T> mObjects;
	private boolean mNotifyOnChange = true;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final String mLineGroupUniqueId;
	private final TranslationContext mTranslationContext;
	private final boolean mIsShowHiddenLines;
	private final T mAnchorLine;
	/**
	 * Bit flags shared by modifyTextViewScale and setContentAndUpdateFontScale: 0x01 and 0x02 say
	 * whether growing and shrinking are still allowed, while 0x04 and 0x08 hold a pending grow or
	 * shrink request.
	 */
	private final MutableByte mOpCodeFlags;
	/**
	 * Multiplier handed to every setContent call; changed only by setFontScale or by a pending
	 * request handled in setContentAndUpdateFontScale.
	 */
	private float mFontScale = 1.0f;
	private final Resources mResources;
	/**
	 * Per-container factors, indexed 0 Gurmukhi, 1 Hindi, 2 English transliteration, 3 and 4
	 * Punjabi teeka shabad arth and bhav arth, 5 Punjabi translation, 6 Faridkot teeka, 7 and 8
	 * Hindi teeka shabad arth and bhav arth, 9 Hindi translation, 10 English translation. getView
	 * multiplies each by a character count and a font size to get that container's share of the
	 * row height.
	 */
	private static final double[] TEXT_CONTAINER_WEIGHTS = new double[] { 3.0, 2.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 };
	
	
	/**
	 * Fills one text view and returns the scale used. With no request bit set it uses the current
	 * scale. Otherwise it multiplies the scale by 1.1 or 10/11 and clamps it between limits taken
	 * from the view's size range. It then records which directions remain possible and clears the
	 * request, so each request is applied once.
	 */
	private float setContentAndUpdateFontScale(final Theme theme,
			final T lineObject, final AutoResizeTextView textView,
			final float textWeight) {
		// Bit 0x04 is a grow request and 0x08 a shrink request; the methods of this class never
		// leave both set at once.
		final boolean isToIncreaseFontSize = (mOpCodeFlags.byteValue()
				& 0x04) > 0;
		final boolean isToDecreaseFontSize = (mOpCodeFlags.byteValue()
				& 0x08) > 0;
		// No request pending: the current scale is used unchanged and the allow bits are left as
		// they are.
		if (!isToIncreaseFontSize && !isToDecreaseFontSize) {
			LineListViewAdaptor.setContent(mContext, textView, lineObject,theme,false, mFontScale);
		} else {
			// Both limits come from the view's own text size range, measured against the theme
			// size converted below.
			final float maximumSizePossible = textView.getMaxTextSizePossible(); 
			final float minimumSizeRequired = textView.getMinTextSize();
			// Converts the theme font size from dp to pixels with the display metrics; the ratios
			// below divide the view's limits by this value.
			final float actualTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textWeight, mResources.getDisplayMetrics());
			// Example: a 20 dp size on a density-2 screen gives 40 px. A 200 px maximum then gives
			// a ratio of 5, kept because it is under the cap of 10, and a 10 px minimum gives
			// 0.25, raised to the 0.5 floor.
			final float maxFontScaleRequired = Math.min(maximumSizePossible / actualTextSize, 10.0f);
			final float minFontScaleRequired = Math.max(minimumSizeRequired / actualTextSize, 0.5f);
			if(isToIncreaseFontSize) {
				// One grow step from 1.0 gives 1.1; a scale of 4.8 with a limit of 5 stops at 5
				// rather than 5.28.
				mFontScale = Math.min(mFontScale * (float)1.1, maxFontScaleRequired);
			} else {
				// 10/11 is the inverse of 1.1, so a shrink after an unclamped grow returns to the
				// same scale, for example 1.1 back to 1.0.
				mFontScale = Math.max(minFontScaleRequired, mFontScale * (float)(10.0/11.0));
			}
			LineListViewAdaptor.setContent(mContext, textView, lineObject,theme,false, mFontScale);
			// A difference of zero or more means the scale sits on that limit after clamping. The
			// expand test runs first, so if both limits are reached, as when the maximum ratio is
			// below the minimum, only shrinking stays allowed.
			final float maxFontScaleDiff = mFontScale - maxFontScaleRequired;
			final float minFontScaleDiff = minFontScaleRequired - mFontScale;
			// Bit 0x01 allows expanding, bit 0x02 allows shrinking
			if (maxFontScaleDiff >= 0.0f) {
				// Disable expand button
				mOpCodeFlags.setValue((byte) ((mOpCodeFlags.byteValue() | 0x02) & ~0x01));
			} else if (minFontScaleDiff >= 0.0f) {
				// Disable shrink button
				mOpCodeFlags.setValue((byte) ((mOpCodeFlags.byteValue() | 0x01) & ~0x02));
			} else {
				// Enabled both
				mOpCodeFlags.setValue((byte) (mOpCodeFlags.byteValue() | 0x01 | 0x02));
			}
			// reset the flag
			mOpCodeFlags.setValue((byte) (mOpCodeFlags.byteValue() & ~0x0c));
		}
		return mFontScale;
	}

	/**
	 * The list, translation context and hidden-line setting are read on every getView; the scale
	 * starts at 1.0 unless setFontScale is called.
	 */
	public PresentationFlipViewAdapter(final Context context,
			final TranslationContext translationContext, final T anchorLine,
			final List<T> threeLines, final String lineGroupUniqueId,
			final boolean isShowHiddenLines) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mTranslationContext = translationContext;
		mResources = context.getResources();
		mObjects = threeLines;
		mAnchorLine = anchorLine;
		mLineGroupUniqueId = lineGroupUniqueId;
		mIsShowHiddenLines = isShowHiddenLines;
		// Both expanding and shrinking allowed initially
		mOpCodeFlags = new MutableByte(Integer.valueOf(3));
	}

	/**
	 * Replaces the scale for the next getView without touching the allow bits, so they keep
	 * describing the previous scale until the next grow or shrink request is applied.
	 */
	public void setFontScale(float fontScale) {
		mFontScale = fontScale;
	}
	
	public float getFontScale() {
		return mFontScale;
	}
	
	public int getCount() {
		return mObjects.size();
	}

	/**
	 * List.get throws for a position outside the list; getView calls this first, so it needs a
	 * valid position.
	 */
	public T getItem(final int position) {
		return mObjects.get(position);
	}

	/**
	 * Uses List.indexOf, so it matches by equals and returns -1 when the item is absent.
	 */
	public int getPosition(final T item) {
		return mObjects.indexOf(item);
	}

	/**
	 * Object id is set to line number
	 */
	public long getItemId(final int position) {
		// A negative position or one past the end yields -1 instead of throwing.
		if (mObjects.size() > position && position >= 0) {
			return mObjects.get(position).getLineId();
		}
		return -1;
	}

	
	/**
	 * Builds or reuses one row: either fully laid out with weighted containers, or a GONE row when
	 * the line is hidden and hidden lines are off.
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// The theme and the Gurmukhi, Hindi and teeka switches come from the application object,
		// so mContext must belong to a GurbaniSearchApplication or this cast fails.
		final GurbaniSearchApplication gurbaniSearchApplicationContext = (GurbaniSearchApplication) mContext
				.getApplicationContext();
		final Theme theme = gurbaniSearchApplicationContext
				.getAppearanceTheme();
		final T item = getItem(position);
		AutoResizeTextView gurmukhiView;
		AutoResizeTextView punjabiTransView;
		AutoResizeTextView punjabiTeekaShabadArthView;
		AutoResizeTextView punjabiTeekaBhavArthView;
		AutoResizeTextView faridkotTeekaView;
		AutoResizeTextView hindiTransView;
		AutoResizeTextView hindiTeekaShabadArthView;
		AutoResizeTextView hindiTeekaBhavArthView;
		AutoResizeTextView hindiView;
		AutoResizeTextView engView;
		AutoResizeTextView englishTransliterationView;
		CheckableLinearLayout gurmukhiContainerView;
		CheckableLinearLayout hindiContainerView;
		CheckableLinearLayout englishTransliterationContainerView;
		CheckableLinearLayout punjabiTeekaShabadArthContainerView;
		CheckableLinearLayout punjabiTeekaBhavArthContainerView;
		CheckableLinearLayout punjabiTransContainerView;
		CheckableLinearLayout faridkotTeekaContainerView;
		CheckableLinearLayout hindiTeekaShabadArthContainerView;
		CheckableLinearLayout hindiTeekaBhavArthContainerView;
		CheckableLinearLayout hindiTransContainerView;
		CheckableLinearLayout engContainerView;
		final View view;
		// A new row is inflated and its twenty-two lookups are cached in a holder stored as the
		// view tag. A recycled row reads them back from the tag, which assumes the row was built
		// by this branch.
		if (convertView == null) {
			final LineViewHolder holder = new LineViewHolder();
			view = mInflater.inflate(
					R.layout.gurbani_auto_resize_text_view_layout, parent,
					false);
			holder.gurmukhiView = (AutoResizeTextView) view
					.findViewById(R.id.gurmukhi_text_view_id);
			holder.hindiView = (AutoResizeTextView) view
					.findViewById(R.id.hindi_text_view_id);
			holder.englishTransliterationView = (AutoResizeTextView) view
					.findViewById(R.id.english_translitration_text_view_id);
			holder.punjabiTeekaShabadArthView = (AutoResizeTextView) view
					.findViewById(R.id.punjabi_teeka_shabad_arth_text_view_id);
			holder.punjabiTeekaBhavArthView = (AutoResizeTextView) view
					.findViewById(R.id.punjabi_teeka_bhav_arth_text_view_id);
			holder.punjabiTransView = (AutoResizeTextView) view
					.findViewById(R.id.punjabi_trans_text_view_id);
			holder.faridkotTeekaView = (AutoResizeTextView) view
					.findViewById(R.id.faridkot_teeka_text_view_id);
			holder.hindiTeekaShabadArthView = (AutoResizeTextView) view
					.findViewById(R.id.hindi_teeka_shabad_arth_text_view_id);
			holder.hindiTeekaBhavArthView = (AutoResizeTextView) view
					.findViewById(R.id.hindi_teeka_bhav_arth_text_view_id);
			holder.hindiTransView = (AutoResizeTextView) view
					.findViewById(R.id.hindi_trans_text_view_id);
			holder.engView = (AutoResizeTextView) view
					.findViewById(R.id.english_text_view_id);
			holder.gurmukhiContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.gurmukhiTextContainer);
			holder.hindiContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.hindiTextContainer);
			holder.englishTransliterationContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.englishTransliterationTextContainer);
			holder.punjabiTeekaShabadArthContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.punjabiTeekaShabadArthTextContainer);
			holder.punjabiTeekaBhavArthContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.punjabiTeekaBhavArthTextContainer);
			holder.punjabiTransContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.punjabiTranslationTextContainer);
			holder.faridkotTeekaContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.faridkotTeekaTextContainer);
			holder.hindiTeekaShabadArthContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.hindiTeekaShabadArthTextContainer);
			holder.hindiTeekaBhavArthContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.hindiTeekaBhavArthTextContainer);
			holder.hindiTransContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.hindiTranslationTextContainer);
			holder.engContainerView = (CheckableLinearLayout) view
					.findViewById(R.id.englishTranslationTextContainer);

			view.setTag(holder);
			gurmukhiView = holder.gurmukhiView;
			punjabiTransView = holder.punjabiTransView;
			punjabiTeekaShabadArthView = holder.punjabiTeekaShabadArthView;
			punjabiTeekaBhavArthView = holder.punjabiTeekaBhavArthView;
			faridkotTeekaView = holder.faridkotTeekaView;
			hindiView = holder.hindiView;
			hindiTransView = holder.hindiTransView;
			hindiTeekaShabadArthView = holder.hindiTeekaShabadArthView;
			hindiTeekaBhavArthView = holder.hindiTeekaBhavArthView;
			engView = holder.engView;
			englishTransliterationView = holder.englishTransliterationView;
			gurmukhiContainerView = holder.gurmukhiContainerView;
			punjabiTransContainerView = holder.punjabiTransContainerView;
			punjabiTeekaShabadArthContainerView = holder.punjabiTeekaShabadArthContainerView;
			punjabiTeekaBhavArthContainerView = holder.punjabiTeekaBhavArthContainerView;
			faridkotTeekaContainerView = holder.faridkotTeekaContainerView;
			hindiContainerView = holder.hindiContainerView;
			hindiTransContainerView = holder.hindiTransContainerView;
			hindiTeekaShabadArthContainerView = holder.hindiTeekaShabadArthContainerView;
			hindiTeekaBhavArthContainerView = holder.hindiTeekaBhavArthContainerView;
			engContainerView = holder.engContainerView;
			englishTransliterationContainerView = holder.englishTransliterationContainerView;

		} else {
			view = convertView;
			final LineViewHolder holder = (LineViewHolder) view.getTag();
			gurmukhiView = holder.gurmukhiView;
			punjabiTransView = holder.punjabiTransView;
			punjabiTeekaShabadArthView = holder.punjabiTeekaShabadArthView;
			punjabiTeekaBhavArthView = holder.punjabiTeekaBhavArthView;
			faridkotTeekaView = holder.faridkotTeekaView;
			hindiView = holder.hindiView;
			hindiTransView = holder.hindiTransView;
			hindiTeekaShabadArthView = holder.hindiTeekaShabadArthView;
			hindiTeekaBhavArthView = holder.hindiTeekaBhavArthView;
			engView = holder.engView;
			englishTransliterationView = holder.englishTransliterationView;
			gurmukhiContainerView = holder.gurmukhiContainerView;
			punjabiTransContainerView = holder.punjabiTransContainerView;
			punjabiTeekaShabadArthContainerView = holder.punjabiTeekaShabadArthContainerView;
			punjabiTeekaBhavArthContainerView = holder.punjabiTeekaBhavArthContainerView;
			faridkotTeekaContainerView = holder.faridkotTeekaContainerView;
			hindiContainerView = holder.hindiContainerView;
			hindiTransContainerView = holder.hindiTransContainerView;
			hindiTeekaShabadArthContainerView = holder.hindiTeekaShabadArthContainerView;
			hindiTeekaBhavArthContainerView = holder.hindiTeekaBhavArthContainerView;
			engContainerView = holder.engContainerView;
			englishTransliterationContainerView = holder.englishTransliterationContainerView;
		}
		// Makes each text view take its drawable state, such as checked or pressed, from its
		// parent view instead of tracking its own.
		gurmukhiView.setDuplicateParentStateEnabled(true);
		punjabiTransView.setDuplicateParentStateEnabled(true);
		punjabiTeekaShabadArthView.setDuplicateParentStateEnabled(true);
		punjabiTeekaBhavArthView.setDuplicateParentStateEnabled(true);
		faridkotTeekaView.setDuplicateParentStateEnabled(true);
		hindiView.setDuplicateParentStateEnabled(true);
		hindiTransView.setDuplicateParentStateEnabled(true);
		hindiTeekaShabadArthView.setDuplicateParentStateEnabled(true);
		hindiTeekaBhavArthView.setDuplicateParentStateEnabled(true);
		engView.setDuplicateParentStateEnabled(true);
		englishTransliterationView.setDuplicateParentStateEnabled(true);
		// Every container is hidden first because a recycled row still carries the visibility set
		// for its previous line; the blocks below show only the ones this line needs.
		gurmukhiContainerView.setVisibility(View.GONE);
		punjabiTransContainerView.setVisibility(View.GONE);
		punjabiTeekaShabadArthContainerView.setVisibility(View.GONE);
		punjabiTeekaBhavArthContainerView.setVisibility(View.GONE);
		faridkotTeekaContainerView.setVisibility(View.GONE);
		hindiContainerView.setVisibility(View.GONE);
		hindiTransContainerView.setVisibility(View.GONE);
		hindiTeekaShabadArthContainerView.setVisibility(View.GONE);
		hindiTeekaBhavArthContainerView.setVisibility(View.GONE);
		engContainerView.setVisibility(View.GONE);
		englishTransliterationContainerView.setVisibility(View.GONE);
		// A hidden line returns early as a GONE row with its containers already hidden. The row's
		// own visibility is set in every branch because a recycled row may have been left GONE.
		if (!mIsShowHiddenLines) {
			if (!item.isVisible()) {
				view.setVisibility(View.GONE);
				return view;
			} else {
				view.setVisibility(View.VISIBLE);
			}
		} else {
			view.setVisibility(View.VISIBLE);
		}
		boolean gurmukhiText = gurbaniSearchApplicationContext.isGurmukhiTextEnabled();
		boolean hindiText = gurbaniSearchApplicationContext.isHindiTextEnabled();
		// Only TranslatableLine items can show translations. Each flag below needs its setting on
		// and its text present, and the Faridkot and Hindi ones also need the application's
		// support switch.
		final boolean isNormalTranslatableLine = (item instanceof TranslatableLine);
		final boolean englishTransliteration = mTranslationContext
				.isEnglishTransliterationEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasEngTransliteration();
		final boolean punjabiTeeka = mTranslationContext
				.isPunjabiTeekaEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasPunjabiTeekaShabadArth();
		final boolean punjabiBhavarthTeeka = mTranslationContext
				.isPunjabiTeekaEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasPunjabiTeekaBhavArth();
		final boolean punjabiRegularTranslation = mTranslationContext
				.isPunjabiRegularTranslationEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasPunjabiTranslation();
		final boolean faridkotTeeka = gurbaniSearchApplicationContext
				.isFaridkotTeekaSupported()
				&& mTranslationContext.isFaridkotTeekaEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasFaridkotTeeka();

		final boolean hindiTeeka = gurbaniSearchApplicationContext
				.isHindiTeekaSupported()
				&& mTranslationContext.isHindiTeekaEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasHindiTeekaShabadArth();
		final boolean hindiBhavarthTeeka = gurbaniSearchApplicationContext
				.isHindiTeekaSupported()
				&& mTranslationContext.isHindiTeekaEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasHindiTeekaBhavArth();

		final boolean hindiTranslation = gurbaniSearchApplicationContext
				.isHindiTranslationSupported()
				&& mTranslationContext.isHindiRegularTranslationEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasHindiTranslation();
		final boolean englishTranslation = mTranslationContext
				.isEnglishTranslationEnabled() && isNormalTranslatableLine &&
				((TranslatableLine) item).hasEngTranslation();

		// Each translation's length is capped at the Gurmukhi length, so a 200-character
		// translation of a 40-character line counts as 40 and cannot crowd out the line itself; a
		// disabled one counts as 0.
		final int gurmukhiContentLength = item.getContent().length();
		final int englishTransliterationContentLength = englishTransliteration ? Math
				.min(((TranslatableLine) item).getEngTransliteration().length(),
						gurmukhiContentLength) : 0;
		final int punjabiTeekaShabadArthContentLength = punjabiTeeka ? Math
				.min(((TranslatableLine) item).getPunjabiTeekaShabadArth()
						.length(), gurmukhiContentLength) : 0;
		final int punjabiTeekaTeekaBhavarthContentLength = punjabiBhavarthTeeka ? Math
				.min(((TranslatableLine) item).getPunjabiTeekaBhavArth()
						.length(), gurmukhiContentLength) : 0;
		final int punjabiTranslationContentLength = punjabiRegularTranslation ? Math
				.min(((TranslatableLine) item).getPunjabiTranslation().length(),
						gurmukhiContentLength) : 0;
		final int faridkotTeekaContentLength = faridkotTeeka ? Math.min(
				((TranslatableLine) item).getFaridkotTeeka().length(),
				gurmukhiContentLength) : 0;

		final int hindiTeekaShabadArthContentLength = hindiTeeka ? Math.min(
				((TranslatableLine) item).getHindiTeekaShabadArth().length(),
				gurmukhiContentLength) : 0;
		final int hindiTeekaBhavarthContentLength = hindiBhavarthTeeka ? Math
				.min(((TranslatableLine) item).getHindiTeekaBhavArth().length(),
						gurmukhiContentLength) : 0;
		final int hindiTranslationContentLength = hindiTranslation ? Math.min(
				((TranslatableLine) item).getHindiTranslation().length(),
				gurmukhiContentLength) : 0;
		final int englishTransLationContentLength = englishTranslation ? Math
				.min(((TranslatableLine) item).getEngTranslation().length(),
						gurmukhiContentLength) : 0;
		final double weightedGurmukhiContentLength = TEXT_CONTAINER_WEIGHTS[0]
				* gurmukhiContentLength;
		// Hindi has no length of its own here; it uses the Gurmukhi count with its factor of 2.
		final double weightedHindiContentLength = TEXT_CONTAINER_WEIGHTS[1]
				* gurmukhiContentLength;
		final double weightedEnglishTransliterationLength = TEXT_CONTAINER_WEIGHTS[2]
				* englishTransliterationContentLength;
		final double weightedPunjabiTeekaShabadArthLength = TEXT_CONTAINER_WEIGHTS[3]
				* punjabiTeekaShabadArthContentLength;
		final double weightedPunjabiTeekaTeekaBhavarthLength = TEXT_CONTAINER_WEIGHTS[4]
				* punjabiTeekaTeekaBhavarthContentLength;
		final double weightedPunjabiTranslationLength = TEXT_CONTAINER_WEIGHTS[5]
				* punjabiTranslationContentLength;
		final double weightedFaridkotTeekaLength = TEXT_CONTAINER_WEIGHTS[6]
				* faridkotTeekaContentLength;
		final double weightedHindiTeekaShabadArthLength = TEXT_CONTAINER_WEIGHTS[7]
				* hindiTeekaShabadArthContentLength;
		final double weightedHindiTeekaTeekaBhavarthLength = TEXT_CONTAINER_WEIGHTS[8]
				* hindiTeekaBhavarthContentLength;
		final double weightedHindiTranslationLength = TEXT_CONTAINER_WEIGHTS[9]
				* hindiTranslationContentLength;
		final double weightedEnglishTranslationLength = TEXT_CONTAINER_WEIGHTS[10]
				* englishTransLationContentLength;
		// Total height
		double totalHeight = gurmukhiText ? (weightedGurmukhiContentLength * theme
				.getGurmukhiFontSize())
				: 0;
		// The total adds seven terms, each only when shown: Gurmukhi, Hindi, English
		// transliteration, the two Punjabi teekas, Punjabi translation and English translation.
		// Example: 40 Gurmukhi characters at font 30 give 3 × 40 × 30 = 3600, and a 60-character
		// English translation at font 20 gives 1 × 40 × 20 = 800, for a total of 4400.
		totalHeight += hindiText ? (weightedHindiContentLength * theme
				.getHindiFontSize())
				: 0;
		totalHeight += (englishTransliteration ? (weightedEnglishTransliterationLength * theme
				.getEnglishTransliterationFontSize())
				: 0);
		totalHeight += (punjabiTeeka ? (weightedPunjabiTeekaShabadArthLength * theme
				.getPunjabiTeekaShabadArthFontSize())
				: 0);
		totalHeight += (punjabiBhavarthTeeka ? (weightedPunjabiTeekaTeekaBhavarthLength * theme
				.getPunjabiTeekaBhavArthFontSize())
				: 0);
		totalHeight += (punjabiRegularTranslation ? (weightedPunjabiTranslationLength * theme
				.getPunjabiTransFontSize())
				: 0);
		totalHeight += (englishTranslation ? (weightedEnglishTranslationLength * theme
				.getEnglishTransFontSize())
				: 0);

		// Avoid dividing by zero when nothing is displayed.
		totalHeight = totalHeight == 0.0 ? 1.0 : totalHeight;
		// Starts as the stored scale, so translations still get a scale when neither Gurmukhi nor
		// Hindi is shown.
		float actualFontScale = mFontScale;
		if (gurmukhiText) {
			gurmukhiContainerView.setVisibility(View.VISIBLE);
			// Height 0 with a weight lets the parent LinearLayout divide its space by weight. In
			// the example the Gurmukhi share is 3600 / 4400 ≈ 0.82 and the English translation
			// share is 800 / 4400 ≈ 0.18.
			final LinearLayout.LayoutParams gurmukhiParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0,
					(float) (weightedGurmukhiContentLength
							* theme.getGurmukhiFontSize() / totalHeight));
			gurmukhiContainerView.setLayoutParams(gurmukhiParams);
			// When Gurmukhi is on, this call consumes any pending request, and its result becomes
			// the scale for every later view in the row.
			actualFontScale = setContentAndUpdateFontScale(theme, item,
					gurmukhiView, theme.getGurmukhiFontSize());
			gurmukhiView.setBackgroundColor(theme.getIntBackgroundColor());
		}
		if(hindiText) {
			hindiContainerView.setVisibility(View.VISIBLE);
			final LinearLayout.LayoutParams hindiParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0,
					(float) (weightedHindiContentLength
							* theme.getHindiFontSize() / totalHeight));
			hindiContainerView
					.setLayoutParams(hindiParams);
			// A second setContentAndUpdateFontScale call would find the request already cleared,
			// so the scale returned for Gurmukhi is passed straight through.
			if(gurmukhiText) {
				// Hindi has the same font scale as Gurmukhi
				LineListViewAdaptor.setContent(mContext, hindiView, item, theme, false, actualFontScale);
			} else {
				// Without Gurmukhi, Hindi takes over consuming the request and setting the shared
				// scale.
				actualFontScale = setContentAndUpdateFontScale(theme, item,
						hindiView, theme.getHindiFontSize());
			}
			hindiView.setBackgroundColor(theme.getIntBackgroundColor());
		}
		// The Punjabi teekas, the Punjabi translation and the Faridkot teeka appear only when the
		// Gurmukhi text is shown, even if they are enabled, and all use the row's shared scale.
		if (gurmukhiText) {
			
			// Punjabi Teeka Shabad Arth
			if (punjabiTeeka) {
				punjabiTeekaShabadArthContainerView.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams punjabiTeekaShabadArthParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0,
						(float) (weightedPunjabiTeekaShabadArthLength
								* theme.getPunjabiTeekaShabadArthFontSize() / totalHeight));
				punjabiTeekaShabadArthContainerView
						.setLayoutParams(punjabiTeekaShabadArthParams);
				LineListViewAdaptor.setContent(mContext,
						punjabiTeekaShabadArthView, item, theme, false, actualFontScale);
				punjabiTeekaShabadArthView.setBackgroundColor((theme
						.getIntBackgroundColor()));
			}
			// Punjabi Teeka Bhavarth Arth
			if (punjabiBhavarthTeeka) {
				punjabiTeekaBhavArthContainerView.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams punjabiTeekaBhavarthArthParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0,
						(float) (weightedPunjabiTeekaTeekaBhavarthLength
								* theme.getPunjabiTeekaBhavArthFontSize() / totalHeight));
				punjabiTeekaBhavArthContainerView
						.setLayoutParams(punjabiTeekaBhavarthArthParams);
				LineListViewAdaptor.setContent(mContext,
						punjabiTeekaBhavArthView, item, theme, false, actualFontScale);
				punjabiTeekaBhavArthView.setBackgroundColor((theme
						.getIntBackgroundColor()));
			}
			// Punjabi Regular Translation
			if (punjabiRegularTranslation) {
				punjabiTransContainerView.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams punjabiRegularTransParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						0,
						(float) (weightedPunjabiTranslationLength
								* theme.getPunjabiTransFontSize() / totalHeight));
				punjabiTransContainerView.setLayoutParams(punjabiRegularTransParams);
				LineListViewAdaptor.setContent(mContext, punjabiTransView,
						item, theme, false, actualFontScale);
				punjabiTransView
						.setBackgroundColor((theme.getIntBackgroundColor()));
			}
			// Faridkot Teeka
			if (faridkotTeeka) {
				faridkotTeekaContainerView.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams faridkotTeekaParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						0,
						(float) (weightedFaridkotTeekaLength
								* theme.getFaridkotTeekaFontSize() / totalHeight));
				faridkotTeekaContainerView
						.setLayoutParams(faridkotTeekaParams);
				LineListViewAdaptor.setContent(mContext, faridkotTeekaView,
						item, theme, false, actualFontScale);
				faridkotTeekaView.setBackgroundColor((theme
						.getIntBackgroundColor()));
			}
		}
		// The Hindi teekas and Hindi translation likewise need the Hindi text to be shown.
		if (hindiText) {
			// Hindi Teeka Shabad Arth
			if (hindiTeeka) {
				hindiTeekaShabadArthContainerView.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams hindiTeekaShabadArthParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						0,
						(float) (weightedHindiTeekaShabadArthLength
								* theme.getHindiTeekaShabadArthFontSize() / totalHeight));
				hindiTeekaShabadArthContainerView
						.setLayoutParams(hindiTeekaShabadArthParams);
				LineListViewAdaptor.setContent(mContext,
						hindiTeekaShabadArthView, item, theme, false, actualFontScale);
				hindiTeekaShabadArthView.setBackgroundColor((theme
						.getIntBackgroundColor()));
			}
			// Hindi Teeka Bhavarth
			if (hindiBhavarthTeeka) {
				hindiTeekaBhavArthContainerView.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams hindiTeekaBhavarthArthParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						0,
						(float) (weightedHindiTeekaTeekaBhavarthLength
								* theme.getHindiTeekaBhavArthFontSize() / totalHeight));
				hindiTeekaBhavArthContainerView
						.setLayoutParams(hindiTeekaBhavarthArthParams);
				LineListViewAdaptor.setContent(mContext,
						hindiTeekaBhavArthView, item, theme, false, actualFontScale);
				hindiTeekaBhavArthView.setBackgroundColor((theme
						.getIntBackgroundColor()));
			}
			// Hindi Regular Translation
			if (hindiTranslation) {
				hindiTransContainerView.setVisibility(View.VISIBLE);
				final LinearLayout.LayoutParams hindiTranslationParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						0,
						(float) (weightedHindiTranslationLength
								* theme.getHindiTransFontSize() / totalHeight));
				hindiTransContainerView
						.setLayoutParams(hindiTranslationParams);
				LineListViewAdaptor.setContent(mContext, hindiTransView, item,
						theme, false, actualFontScale);
				hindiTransView.setBackgroundColor((theme
						.getIntBackgroundColor()));
			}
		}

		// English Transliteration
		if (mTranslationContext.isEnglishTransliterationEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasEngTransliteration()) {
			// The condition matches englishTransliteration above. Unlike the Punjabi and Hindi
			// blocks, it does not depend on Gurmukhi or Hindi being shown.
			englishTransliterationContainerView.setVisibility(View.VISIBLE);
			final LinearLayout.LayoutParams englishTransliterationParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					0,
					(float) (weightedEnglishTransliterationLength
							* theme.getEnglishTransliterationFontSize() / totalHeight));
			englishTransliterationContainerView
					.setLayoutParams(englishTransliterationParams);
			LineListViewAdaptor.setContent(mContext, englishTransliterationView, item,
					theme, false, actualFontScale);
			englishTransliterationView
					.setBackgroundColor((theme.getIntBackgroundColor()));
		}
		// English Translation
		if (mTranslationContext.isEnglishTranslationEnabled()
				&& isNormalTranslatableLine
				&& ((TranslatableLine) item).hasEngTranslation()) {
			// Shown under the same rule as the transliteration; its weight uses the English
			// translation length already capped at the Gurmukhi length.
			engContainerView.setVisibility(View.VISIBLE);
			final LinearLayout.LayoutParams englishTranslationParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					0,
					(float) (weightedEnglishTranslationLength
							* theme.getEnglishTransFontSize() / totalHeight));
			engContainerView
					.setLayoutParams(englishTranslationParams);
			LineListViewAdaptor.setContent(mContext, engView, item,
					theme, false, actualFontScale);
			engView.setBackgroundColor((theme.getIntBackgroundColor()));
		}
		return view;
	}

	/**
	 * Records a pending grow or shrink request for the next getView and returns whether one was
	 * recorded. A refused or unrecognized opcode clears any earlier request, so at most one is
	 * ever pending. For example, with flags 0x02 (only shrinking allowed), opcode 81 returns false
	 * and leaves 0x02.
	 */
	public boolean modifyTextViewScale(final int opcode) {
		final byte currentOpcode = mOpCodeFlags.byteValue();
		// 81 (plus key) requests a larger font if expanding is allowed
		if (81 == opcode
				&& (currentOpcode & 0x01) > 0) {
			// Setting 0x04 also clears 0x08, so a later request replaces an opposite one: flags
			// 0x0B become (0x0B | 0x04) & ~0x08 = 0x07.
			mOpCodeFlags.setValue((byte) ((currentOpcode | 0x04) & ~0x08));
			return true;
		// 69 (minus key) requests a smaller font if shrinking is allowed
		} else if (69 == opcode
				&& (currentOpcode & 0x02) > 0) {
			mOpCodeFlags.setValue((byte) ((currentOpcode | 0x08) & ~0x04));
			return true;
		} else {
			mOpCodeFlags
					.setValue((byte) (currentOpcode & ~0x0c));
			return false;
		}
	}

	/**
	 * Declares ids stable; getItemId returns each line's getLineId value rather than its position
	 * in the list.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
