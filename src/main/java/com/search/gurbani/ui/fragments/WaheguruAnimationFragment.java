/*
 * Shows an animated background: a background image, six stacked ring images that spin forever at
 * speeds doubling from ring to ring, and floating text views that fade, grow and drift off screen.
 * onCreate fills the font and color tables, then onCreateView builds the layout and the rings, and
 * onActivityCreated starts fifteen endlessly repeating text views and listens for touches. Each
 * touch adds a one-shot text view at the finger, which removes itself when its animation ends or
 * is cancelled. Endless animators are kept in one list so onDestroyView can cancel them, and the
 * floating views are tracked to cap how many exist at once.
 */
package com.search.gurbani.ui.fragments;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.search.gurbani.Font;
import com.search.gurbani.Pair;
import com.search.gurbani.ui.R;

import java.util.ArrayList;

public class WaheguruAnimationFragment extends Fragment {

    /**
     * Text views currently on screen, endless and touch-created alike; its size is checked against
     * 50 before a touch adds another.
     */
    private final ArrayList<TextView> mFloatingTextViews = new ArrayList<>(20);
    /**
     * Repeating animator sets, the ring set and each endless text set, kept only so onDestroyView
     * can cancel them.
     */
    private final ArrayList<Animator> mEndlessAnimators = new ArrayList<>();
    private View mView;
    private ViewGroup mContentLayout;
    /**
     * Fonts chosen by index in setUpTextView; an index equal to the length means the default bold
     * typeface.
     */
    private Font[] mFonts = new Font[6];
    private int[] mColors = new int[6];
    /**
     * Candidate backgrounds; onCreateView picks one at random, and only index 0 gets the rotating
     * rings.
     */
    private int[] mBackgroundResource = new int[1];

    public WaheguruAnimationFragment() {
    }

    public static WaheguruAnimationFragment newInstance() {
        return new WaheguruAnimationFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so these tables are built once
        // while the views are rebuilt each time.
        setRetainInstance(true);
        mFonts[0] = new Font(getActivity(), "fonts/prabhki.ttf");
        mFonts[1] = new Font(getActivity(), "fonts/ghwadh_4.ttf");
        mFonts[2] = new Font(getActivity(), "fonts/raajaa.ttf");
        mFonts[3] = new Font(getActivity(), "fonts/raaj.ttf");
        mFonts[4] = new Font(getActivity(), "fonts/gurhindi.ttf");
        mFonts[5] = new Font(getActivity(), "fonts/gurhindi.ttf");
        mColors[0] = ContextCompat.getColor(getContext(), android.R.color.white);
        mColors[1] = ContextCompat.getColor(getContext(), R.color.holo_lime_bright);
        mColors[2] = ContextCompat.getColor(getContext(), R.color.holo_green_dark);
        mColors[3] = ContextCompat.getColor(getContext(), R.color.holo_purple_dark);
        mColors[4] = ContextCompat.getColor(getContext(), R.color.holo_orange_dark_bright);
        mColors[5] = ContextCompat.getColor(getContext(), R.color.holo_red_dark);
        mBackgroundResource[0] = R.drawable.waheguru;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so mView and mContentLayout are already set here.
        super.onActivityCreated(savedInstanceState);
        ((ImageView) mView.findViewById(R.id.background_image_view)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once 50 views exist, touches are ignored and not consumed.
                if (50 <= mFloatingTextViews.size()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only left and top carry the touch point; addTextView uses them to centre the
                    // text on the finger and passes right and bottom (0) through as margins.
                    Rect eventRect = new Rect(
                            (int) event.getX(),
                            (int) event.getY(),
                            0,
                            0
                    );
                    TextView textView = addTextView(eventRect, 0, false, new OnAnimationEnded() {
                        @Override
                        public void onAnimationEnded(TextView textView) {
                            // Removing the view from both the layout and the list frees a slot
                            // under the 50 cap.
                            mContentLayout.removeView(textView);
                            mFloatingTextViews.remove(textView);
                        }
                    });
                    mFloatingTextViews.add(textView);
                    return true;
                }
                return false;
            }
        });
        // The first endless view starts at once; the rest pass -1 so addTextView gives each a
        // random delay within the 20 s cycle.
        for (int i = 0; i < 15; i++) {
            TextView textView = addTextView(null, i == 0 ? 0 : -1, true, null);
            mFloatingTextViews.add(textView);
        }
    }

    @SuppressWarnings("RedundantCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.waheguru_animation_layout, container, false);
        mContentLayout = mView.findViewById(R.id.waheguru_animation_containter_view);
        ImageView imageView = mView.findViewById(R.id.background_image_view);
        // Math.random() is below 1, so with a single entry the product is below 1 and the index is
        // 0.
        int index = (int) ((Math.random() * mBackgroundResource.length)) % mBackgroundResource.length;
        imageView.setImageResource(mBackgroundResource[index]);

        TextView centerTextView = mView.findViewById(R.id.center_text_view);
        // The centre view is hidden but still gets font 0, color 0 and a raised elevation.
        if (index == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            centerTextView.setVisibility(View.GONE);
            setUpTextView(centerTextView, 0, 0);
            ViewCompat.setElevation(centerTextView, 50f);
            AnimatorSet animatorSet = new AnimatorSet();
            Interpolator interpolator = new LinearInterpolator();
            // The rings run together with linear motion; durations halve from 64 s down to 2 s, so
            // each inner ring spins twice as fast as the one before it.
            animatorSet.playTogether(
                    addRotatingImageView(R.drawable.waheguru_circle_1, interpolator, 64000),
                    addRotatingImageView(R.drawable.waheguru_circle_2, interpolator, 32000),
                    addRotatingImageView(R.drawable.waheguru_circle_3, interpolator, 16000),
                    addRotatingImageView(R.drawable.waheguru_circle_4, interpolator, 8000),
                    addRotatingImageView(R.drawable.waheguru_circle_5, interpolator, 4000),
                    addRotatingImageView(R.drawable.waheguru_circle_6, interpolator, 2000)
            );
            animatorSet.start();
            // The set repeats forever, so it must be kept here or it could not be cancelled when
            // the view goes away.
            mEndlessAnimators.add(animatorSet);
        } else {
            centerTextView.setVisibility(View.GONE);
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Only repeating sets are cancelled; touch-created sets are not stored here.
        for (Animator animator : mEndlessAnimators) {
            animator.cancel();
        }
        mEndlessAnimators.clear();
        // Cleared because the views belong to the destroyed layout; onActivityCreated adds fresh
        // ones.
        mFloatingTextViews.clear();
        super.onDestroyView();
    }

    /**
     * Adds a centred, wrap-content image on top of the layout and returns an unstarted animator
     * that turns it through a full 360° again and again; the caller starts it.
     */
    private ObjectAnimator addRotatingImageView(int resourceId, Interpolator interpolator, long duration) {
        ImageView imageView = new ImageView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
                );
        mContentLayout.addView(imageView, layoutParams);
        imageView.bringToFront();
        imageView.setImageResource(resourceId);
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                imageView, "rotation", 0f, 360f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setRepeatCount(Animation.INFINITE);
        return animator;
    }

    @SuppressWarnings("unused")
    public void setOnWaheGuruAnimationListener(OnWaheGuruAnimationListener listener) {
    }

    /**
     * Applies 32sp text, the indexed color and, for a valid font index, that font with its
     * font-specific text; an index at or past the font count falls back to the default bold
     * typeface and plain text. Each view gets a random elevation from 0 to 49 and is brought to
     * the front.
     */
    private void setUpTextView(TextView textView, int fontIndex, int colorIndex) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        textView.setTextColor(mColors[colorIndex]);
        if (fontIndex < mFonts.length) {
            textView.setTypeface(mFonts[fontIndex].getTypeface(), Typeface.BOLD);
            textView.setText("vwihgurU");
        } else {
            textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            textView.setText("Waheguru");
        }
        ViewCompat.setElevation(textView, (int) (Math.random() * 50));
        textView.bringToFront();
    }

    /**
     * Builds one floating text view, adds it to the layout and starts a 20 s set that fades it
     * from 1 to 0, scales it from 0.2 to 2.5 and moves it toward a random off-screen point. With
     * eventRect it is placed at the touch, otherwise centred. Repeating sets use decelerating
     * motion and are stored for cancelling; one-shot sets overshoot and report to the listener
     * when they end or are cancelled. A negative startDelay means a random delay.
     */
    private TextView addTextView(Rect eventRect, long startDelay, boolean infiniteRepeat, final OnAnimationEnded listener) {
        final TextView textView = new TextView(getActivity());
        // Draws from 0 to mFonts.length inclusive, so one draw in seven (with six fonts) gets the
        // plain default-typeface text.
        int fontIndex = (int) (Math.random() * (mFonts.length + 1)) % (mFonts.length + 1);
        // the same random value picks the color and the random start delay
        double colorRandom = Math.random();
        int colorIndex = (int) (colorRandom * mColors.length) % mColors.length;
        // Starts invisible so the text stays hidden during the start delay, until the alpha
        // animation sets it to 1.
        ViewHelper.setAlpha(textView, 0f);
        setUpTextView(textView, fontIndex, colorIndex);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
        );
        // Measures the text as styled so the margins place its centre on the touch point; with
        // NO_GRAVITY the margins are measured from the top-left corner.
        if (eventRect != null) {
            TextPaint paint = textView.getPaint();
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            int charHeight = metricsInt.bottom - metricsInt.top;
            int charWidth = (int) paint.measureText(textView.getText().toString());

            layoutParams.setMargins(
                    eventRect.left - charWidth / 2,
                    eventRect.top - charHeight / 2,
                    eventRect.right,
                    eventRect.bottom
            );
            layoutParams.gravity = Gravity.NO_GRAVITY;
            // One extra pixel over the measured width, so the text fits on one line.
            layoutParams.width = charWidth + 1;
            layoutParams.height = charHeight;
        }
        mContentLayout.addView(textView, layoutParams);
        AnimatorSet animatorSet = new AnimatorSet();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The 2.5 scale matches the end scale below, so the end offset accounts for the text at
        // full size.
        Pair<Float, Float> randomPoint = getRandomPoint(
                textView.getPaint(),
                textView.getText().toString(),
                2.5f,
                metrics.widthPixels,
                metrics.heightPixels
        );
        float x = randomPoint.first;
        float y = randomPoint.second;

        Interpolator interpolator = new OvershootInterpolator();
        Interpolator scaleAndAlphaInterpolator = new AccelerateInterpolator(.5f);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(textView, "translationY", 0f, y);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(textView, "translationX", 0f, x);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(textView, "scaleX", 0.2f, 2.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(textView, "scaleY", 0.2f, 2.5f);
        if (infiniteRepeat) {

            translationYAnimator.setInterpolator(decelerateInterpolator);
            translationXAnimator.setInterpolator(decelerateInterpolator);
            alphaAnimator.setInterpolator(scaleAndAlphaInterpolator);
            scaleXAnimator.setInterpolator(decelerateInterpolator);
            scaleYAnimator.setInterpolator(decelerateInterpolator);
            translationYAnimator.setRepeatCount(Animation.INFINITE);
            translationXAnimator.setRepeatCount(Animation.INFINITE);
            alphaAnimator.setRepeatCount(Animation.INFINITE);
            scaleXAnimator.setRepeatCount(Animation.INFINITE);
            scaleYAnimator.setRepeatCount(Animation.INFINITE);
        } else {
            translationYAnimator.setInterpolator(interpolator);
            translationXAnimator.setInterpolator(interpolator);
            alphaAnimator.setInterpolator(interpolator);
            scaleXAnimator.setInterpolator(interpolator);
            scaleYAnimator.setInterpolator(interpolator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnded(textView);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnded(textView);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        animatorSet.playTogether(
                alphaAnimator,
                translationYAnimator,
                translationXAnimator,
                scaleXAnimator,
                scaleYAnimator
        );
        animatorSet.setDuration(20_000);
        // Example: colorRandom 0.5 gives 100 + 0.5 × (20000 − 100) = 10050 ms; it also gives color
        // index 3, so color and delay are linked.
        animatorSet.setStartDelay(startDelay >= 0 ? startDelay : 100 + (long) (colorRandom * (animatorSet.getDuration() - 100)));
        animatorSet.start();
        if (infiniteRepeat) {
            mEndlessAnimators.add(animatorSet);
        }
        return textView;
    }

    /**
     * Picks one of eight directions and returns a translation that moves a view from the centre by
     * half the screen plus half the scaled text. Example: width 1080 and text 200 px wide at scale
     * 2.5 (500 px) give x = −(1080 + 500) / 2 = −790 for a leftward move.
     */
    private Pair<Float, Float> getRandomPoint(TextPaint paint, String text, float scale, int width, int height) {
        int dir = (int) (Math.random() * 8) % 8;
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        float charHeight = metricsInt.bottom - metricsInt.top;
        // The width is truncated to whole pixels before scaling.
        float charWidth = (int) paint.measureText(text);
        charHeight *= scale;
        charWidth *= scale;

        switch (dir) {
            case 0: // left -> center
                return new Pair<>(-(width + charWidth) / 2, 0f);
            case 1: // left -> bottom
                return new Pair<>(-(width + charWidth) / 2, +(height + charHeight) / 2);
            case 2: // center -> bottom
                return new Pair<>(0f, +(height + charHeight) / 2);
            case 3: // right -> bottom
                return new Pair<>(+(width + charWidth) / 2, +(height + charHeight) / 2);
            case 4: // right -> center
                return new Pair<>(+(width + charWidth) / 2, 0f);
            case 5: // right -> top
                return new Pair<>(+(width + charWidth) / 2, -(height + charHeight) / 2);
            case 6: // center -> top
                return new Pair<>(0f, -(height + charHeight) / 2);
            case 7: // left -> top
                return new Pair<>(-(width + charWidth) / 2, -(height + charHeight) / 2);
        }
        return new Pair<>(0f, 0f);
    }

    @SuppressWarnings("unused")
    public interface OnWaheGuruAnimationListener {
    }

    /**
     * Called with the finished view so the caller can remove it from the layout and from the
     * tracking list.
     */
    private interface OnAnimationEnded {
        void onAnimationEnded(TextView textView);
    }
}
