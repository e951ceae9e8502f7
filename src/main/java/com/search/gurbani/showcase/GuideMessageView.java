/*
 * Draws a guide's message box: a vertical, centred stack of a title and a content text, both
 * black, over a rounded rectangle painted in onDraw. Only setColor changes the box and repaints
 * it. The other setters pass their values straight to one of the two text views.
 */
package com.search.gurbani.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The message box of a guide: a title over a text, on a rounded box of the given colour.
 */
class GuideMessageView extends LinearLayout {
  /**
   * Fill of the box; it keeps Paint's default colour, black, until setColor is called.
   */
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF mRect = new RectF();
  private final TextView mTitleTextView;
  private final TextView mContentTextView;

  GuideMessageView(Context context) {
    super(context);
    // A LinearLayout skips onDraw by default, and without this line the rounded box would never be
    // painted.
    setWillNotDraw(false);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);

    final float density = context.getResources().getDisplayMetrics().density;
    // 10 dp in pixels, e.g. 30 px at density 3; the title gets no bottom padding and the content
    // only a third of it on top, so the two lines sit close together.
    final int padding = (int) (10 * density);

    mTitleTextView = new TextView(context);
    mTitleTextView.setPadding(padding, padding, padding, 0);
    mTitleTextView.setGravity(Gravity.CENTER);
    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    mTitleTextView.setTextColor(0xFF000000);
    addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    mContentTextView = new TextView(context);
    mContentTextView.setPadding(padding, padding / 3, padding, padding);
    mContentTextView.setGravity(Gravity.CENTER);
    mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    mContentTextView.setTextColor(0xFF000000);
    addView(mContentTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  void setColor(int color) {
    mPaint.setColor(color);
    invalidate();
  }

  /** A null or empty title hides the title line. */
  void setTitle(CharSequence title) {
    mTitleTextView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    mTitleTextView.setText(title);
  }

  void setContentText(String content) {
    mContentTextView.setText(content);
  }

  void setContentSpan(Spannable content) {
    mContentTextView.setText(content);
  }

  void setTitleTypeFace(Typeface typeface) {
    mTitleTextView.setTypeface(typeface);
  }

  void setContentTypeFace(Typeface typeface) {
    mContentTextView.setTypeface(typeface);
  }

  void setTitleTextSize(int sizeSp) {
    // Replaces the 18 sp set in the constructor.
    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
  }

  void setContentTextSize(int sizeSp) {
    // Replaces the 14 sp set in the constructor.
    mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The box fills the whole view with 7 dp corners and is drawn before super.onDraw; the
    // children are drawn after onDraw, so the texts stay on top of it.
    final float radius = 7 * getResources().getDisplayMetrics().density;
    mRect.set(0, 0, getWidth(), getHeight());
    canvas.drawRoundRect(mRect, radius, radius, mPaint);
    super.onDraw(canvas);
  }
}
