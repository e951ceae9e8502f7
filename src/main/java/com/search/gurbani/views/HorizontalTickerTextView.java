/*
 * Shows a single-line text view that scrolls its text with a linear Scroller when it is wider than
 * the space between the paddings. Each layout restarts a pass from scroll position 0 across the
 * text width. With continuous scrolling on, run() reposts itself until that pass ends. It then
 * starts a new pass from minus the available width, so the text enters from the right. Speed is in
 * pixels per millisecond and sets each pass's duration.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

import com.search.gurbani.ui.R;

public class HorizontalTickerTextView extends AppCompatTextView implements Runnable {

    private Scroller scroller;
    private float speed = 0.01f;
    private boolean continuousScrolling = true;


    public HorizontalTickerTextView(Context context) {
        super(context);
        setup(context, null);
    }

    public HorizontalTickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        setSingleLine(true);
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);

        if(attrs != null) {
            TypedArray xmlAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalTickerTextView);
            // Index 0 is continuous scrolling and index 1 is speed; without XML attributes the
            // field defaults stay, so scrolling remains continuous.
            continuousScrolling = xmlAttributes.getBoolean(0, false);
            speed = xmlAttributes.getFloat(1, 0.01f);
            xmlAttributes.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if(getLineCount() > 0) {
            int textWidth = (int)getLineWidth(0);
            if(textWidth <= availableWidth) {
                setScroller(null);
            } else {
                scroller.forceFinished(true);
                setScroller(scroller);
                // Always true right after forceFinished, so every layout restarts the pass.
                if(scroller.isFinished()) {
                    scroll(0, textWidth);
                }
            }
        }
    }

    /**
     * Uses the layout's first line width, or before a layout exists the painted text width plus
     * compound paddings.
     */
    private float getLineWidth(int line) {
        float measuredWidth = 0.0f;
        Layout layout = getLayout();
        if(layout != null) {
            measuredWidth = layout.getLineWidth(0);
        } else {
            measuredWidth = getPaint().measureText(getText().toString()) + getCompoundPaddingLeft() + getCompoundPaddingRight();
        }
        return measuredWidth;
    }


    private void scroll(int startX, int dx) {
        // Example: dx 500 px at speed 0.01 gives a 50000 ms pass.
        int duration = (int)(dx / speed);
        scroller.startScroll(startX, 0, dx, 0, duration);

        if(continuousScrolling) {
            post(this);
        }
    }

    @Override
    public void run() {
        if(scroller.isFinished()) {
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int selectedStartPos = availableWidth * -1;
            int textWidth = (int) getLineWidth(0);

            if (textWidth <= availableWidth)
                return; // text fits, nothing to scroll

            // Example: available 300, text 500: the pass starts at -300 and moves 800 px, ending
            // at 500 like the first pass.
            scroll(selectedStartPos, textWidth + availableWidth);
        } else {
            post(this);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setContinuousScrolling(boolean value) {
        this.continuousScrolling = value;
    }


}
