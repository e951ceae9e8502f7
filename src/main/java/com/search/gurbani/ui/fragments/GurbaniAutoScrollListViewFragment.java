/*
 * Provides the base for Gurbani views shown in a ListView, themed from the application's
 * appearance settings and left to subclasses to fill in onInitView. When the list is an
 * AutoScrollableListView, auto-scroll and zoom controls are added to the bottom corners of
 * baniLayout and padded for system gesture insets. Runnables passed to enqueuePendingRunnable wait
 * until the next onStart, run in order there, and are then cleared. Swipe thresholds are rescaled
 * by screen density when the fragment attaches.
 */
package com.search.gurbani.ui.fragments;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.ui.databinding.GurbaniListViewLayoutBinding;
import com.search.gurbani.util.ShareBani;
import com.search.gurbani.views.AutoScrollableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GurbaniAutoScrollListViewFragment extends GurbaniViewFragment {

    public ListView mListView;
    /**
     * These pixel defaults are replaced in onAttach by density-scaled values; at density 2.0 they
     * become 160, 132 and 700.
     */
    int SWIPE_MIN_DISTANCE = 200;
    int SWIPE_MAX_OFF_PATH = 100;
    int SWIPE_THRESHOLD_VELOCITY = 600;

    GurbaniListViewLayoutBinding gurbaniListViewLayoutBinding;
    /**
     * The synchronized wrapper makes each add and clear call synchronized on the list.
     */
    private final List<Runnable> mPendingActionsQueue = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        final float density = getResources().getDisplayMetrics().density;
        SWIPE_MIN_DISTANCE = (int) (80.0f * density);
        SWIPE_MAX_OFF_PATH = (int) (66.0f * density);
        SWIPE_THRESHOLD_VELOCITY = (int) (350.0f * density);
    }

    @Override
    protected void onCreateView(View root) {
        // The root must come from gurbani_list_view_layout, the layout returned by
        // getContentLayoutId, for the binding to find pageListView and baniLayout.
        gurbaniListViewLayoutBinding = GurbaniListViewLayoutBinding.bind(root);
        mListView = gurbaniListViewLayoutBinding.pageListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplicationContext();
        final Theme theme = application.getAppearanceTheme();
        ListView _lv = mListView;
        _lv.setBackgroundColor(theme.getIntBackgroundColor());
        // The cache color hint is set to the theme background, and rows are neither clickable nor
        // focusable, since the list only displays lines.
        _lv.setCacheColorHint(theme.getIntBackgroundColor());
        _lv.setDividerHeight(0);
        _lv.setClickable(false);
        _lv.setLongClickable(false);
        _lv.setItemsCanFocus(false);
        _lv.setFocusable(false);
        if (_lv instanceof AutoScrollableListView) {
            AutoScrollableListView autoScrollableListView = (AutoScrollableListView) _lv;
            // When the application setting is off, only the controller is disabled; both controls
            // are still set up below.
            if (!application.isAutoScrollControlEnabled()) {
                autoScrollableListView.setEnableAutoScrollController(false);
            }
            final CoordinatorLayout baniLayout = gurbaniListViewLayoutBinding.baniLayout;
            // Both suppliers target baniLayout: auto-scroll goes bottom-start and zoom bottom-end,
            // each with 10dp margins.
            View autoScrollControlView = autoScrollableListView.setupAutoScrollControls(
                    () -> baniLayout,
                    () -> {
                        final CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
                        layoutParams.bottomMargin = dpToPx(10);
                        layoutParams.leftMargin = dpToPx(10);
                        return layoutParams;
                    });
            ZoomControls zoomControls = autoScrollableListView.setupZoomController(() -> baniLayout,
                    () -> {
                        final CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                        layoutParams.bottomMargin = dpToPx(10);
                        layoutParams.rightMargin = dpToPx(10);
                        return layoutParams;
                    });
            // Runs only when root insets exist. Left and right gesture insets become padding, and
            // the margins set above are zeroed so the padding replaces them. For example, left 30,
            // bottom 40 and right 30 give bottom padding 40, while a left of 0 gives none. The
            // insets are then passed on to the view.
            ViewCompat.setOnApplyWindowInsetsListener(autoScrollControlView, (v, windowInsets) -> {
                if (ViewCompat.getRootWindowInsets(v) != null) {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures());
                    // bottom padding only when gesture insets are present on left, bottom and right
                    int bottom = insets.left > 0 && insets.bottom > 0 && insets.right > 0 ? insets.bottom : 0;
                    v.setPadding(insets.left, 0, insets.right, bottom);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    lp.bottomMargin = 0;
                    lp.leftMargin = 0;
                    v.setLayoutParams(lp);
                }
                return ViewCompat.onApplyWindowInsets(v, windowInsets);
            });
            // Mirrors the auto-scroll listener, zeroing the right margin instead of the left.
            ViewCompat.setOnApplyWindowInsetsListener(zoomControls, (v, windowInsets) -> {
                if (ViewCompat.getRootWindowInsets(v) != null) {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures());
                    int bottom = insets.left > 0 && insets.bottom > 0 && insets.right > 0 ? insets.bottom : 0;
                    v.setPadding(insets.left, 0, insets.right, bottom);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    lp.bottomMargin = 0;
                    lp.rightMargin = 0;
                    v.setLayoutParams(lp);
                }
                return ViewCompat.onApplyWindowInsets(v, windowInsets);
            });
        }
        // Records the pressed row as the bookmark position on a LineListViewAdaptor, then returns
        // false so the long press is not consumed.
        _lv.setOnItemLongClickListener((parent, view, position, id) -> {
            final ListAdapter adapter = _lv.getAdapter();
            if (adapter instanceof LineListViewAdaptor) {
                ((LineListViewAdaptor) adapter).setBookMarkPosition(position);
            }
            return false;
        });
        onInitView(mListView, savedInstanceState);
    }

    private int dpToPx(int dp) {
        // Truncates toward zero; 10dp at density 2.75 gives 27px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        // Shares the current line group from mLineGroupIterator, using the list and the
        // application's translation context.
        if (item.getItemId()== R.id.share_bani) {
            final GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
            ShareBani.shareBani(getActivity(), getTranslationContext(application), mListView, mLineGroupIterator.get());
            return true;
        }
        return false;
    }

    /**
     * Called last in onActivityCreated, after the list is themed and the controls are in place.
     */
    protected abstract void onInitView(ListView listView, Bundle savedInstanceState);

    @Override
    View getAnchorViewForSearchPopUp() {
        return mListView;
    }

    void enqueuePendingRunnable(Runnable runnable) {
        mPendingActionsQueue.add(runnable);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs the queued runnables in insertion order, then empties the queue so each runs only
        // once.
        for (Runnable runnable : mPendingActionsQueue) {
            runnable.run();
        }
        mPendingActionsQueue.clear();
    }

    @Override
    int getContentLayoutId() {
        return R.layout.gurbani_list_view_layout;
    }
}
