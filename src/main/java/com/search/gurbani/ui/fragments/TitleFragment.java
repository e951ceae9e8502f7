/*
 * A title bar fragment whose layout is fixed by three boolean arguments set in newInstance:
 * whether the bar container is shown, whether the history pop, push and search buttons appear, and
 * whether the animation button appears. onAttach takes the host activity as the listener.
 * onActivityCreated then runs initUI, which wires each button's click to a public dispatch method
 * that checks the same arguments again before calling the listener. The getters hand back a view
 * only when the argument combination that shows it holds, and null otherwise. Every method that
 * looks up views returns quietly while getView() is null, so calls before the view exists or after
 * it is destroyed do nothing.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.search.gurbani.Font;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

public class TitleFragment extends Fragment {

    /**
     * Callbacks the host implements. The boolean results of the history callbacks are passed
     * straight back out of dispatchPopHistory and dispatchPushHistory. The long click result
     * decides whether that event is consumed.
     */
    public interface OnExpandMenuClickListener {

        void onExpandMenu();
        boolean onHistoryPopClicked(ImageView popView, ImageView pushView);
        boolean onHistoryPushClicked(ImageView popView, ImageView pushView);
        SpannableString getRightTitle();
        String getLeftTitle();

        void onLeftIconClicked(ImageView title);

        boolean onLeftIconLongClicked(ImageView title);

        void onOpenContextualMenu();

        void onSearchSelected(ImageView search);

        void onShowWaheguruAnimationClicked(TitleFragment sourceTitleFragment, ImageView waheguruAnimView);
    }

    /**
     * Assigned only in onAttach, from the host activity. Every click path checks it for null, so
     * taps made before a listener exists are dropped.
     */
    private OnExpandMenuClickListener mListener;
    /**
     * Created lazily by getGurmukhiAmarLipiFont and then reused by both setTitleRight and initUI.
     */
    private Font mFont = null;

    /**
     * The three keys stored here are the ones read through requireArguments() throughout the
     * class. A fragment not built by this factory has no arguments, so onActivityCreated would
     * throw IllegalStateException.
     */
    public static TitleFragment newInstance(boolean isTitleOverLayed,
                                            boolean isTitleHistoryBtnsEnabled,
                                            boolean isWaheguruAnimBtnEnabled
    ) {
        TitleFragment f = new TitleFragment();

        Bundle args = new Bundle();
        args.putBoolean("isTitleOverLayed", isTitleOverLayed);
        args.putBoolean("isTitleHistoryBtnsEnabled", isTitleHistoryBtnsEnabled);
        args.putBoolean("isWaheguruAnimBtnEnabled", isWaheguruAnimBtnEnabled);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.title_layout, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        //  Check if the parent activity implements OnExpandMenuClickListener
        Activity activity = getActivity();
        // The null check keeps a listener that is already set from being replaced. A host that is
        // not an OnExpandMenuClickListener fails here, and the exception message names the
        // activity.
        if (mListener == null && activity != null) {
            try {
                setFragmentListener((OnExpandMenuClickListener) activity);
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnExpandMenuClickListener or an Explicit Listener needs to be supplied");
            }
        }
    }

    private void setFragmentListener(OnExpandMenuClickListener onExpandMenuClickListener) {
        mListener = onExpandMenuClickListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initUI runs here rather than in onCreateView because it needs getView() to be non-null
        // and the listener already attached, and both hold by this point in the lifecycle.
        boolean isTitleOverLayed = requireArguments().getBoolean("isTitleOverLayed");
        initUI(isTitleOverLayed);
    }

    /**
     * The first call loads the font from the asset path. Later calls return that same instance and
     * ignore the activity they are given.
     */
    private Font getGurmukhiAmarLipiFont(Activity activity) {
        if (mFont == null) {
            mFont = new Font(activity, "fonts/amrlipi_.ttf");
        }
        return mFont;
    }

    @UiThread
    public void setTitleLeftIcon(int iconResourceId) {
        Activity activity = getActivity();
        View view = getView();

        if (activity != null && view != null) {
            ImageView titleIconView = view.findViewById(R.id.left_icon_view);
            // -1 is the "no icon" value. For example, setTitleLeftIcon(-1) sets the view to GONE,
            // while any other resource id loads that drawable and shows it.
            if (-1 != iconResourceId) {
                titleIconView.setVisibility(View.VISIBLE);
                Drawable icon = ResourcesCompat.getDrawable(activity.getResources(), iconResourceId, null);
                titleIconView.setImageDrawable(icon);
                if (icon instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) icon;
                    // start() is posted to the view's queue instead of being called directly, so
                    // the animation begins on a later pass of the UI thread, after the drawable
                    // has been set.
                    titleIconView.post(animationDrawable::start);
                }
            } else {
                titleIconView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleRight(SpannableString title) {
        FragmentActivity activity = getActivity();
        View view = getView();

        if (activity != null && view != null) {
            TextView titleTextView = view.findViewById(R.id.title_right_text_view);

            // A null title leaves the previous text and font as they were.
            if (title != null) {
                Font gurmukhiAmarLipiFont = getGurmukhiAmarLipiFont(activity);
                gurmukhiAmarLipiFont.setFont(titleTextView);
                // Uses the same 16 dip size that initUI applies, so text set later matches the
                // text set at startup.
                gurmukhiAmarLipiFont.setFontSize(titleTextView, TypedValue.COMPLEX_UNIT_DIP, 16);
                titleTextView.setText(title, TextView.BufferType.SPANNABLE);
            }
        }
    }

    private void setMenuExpandTitleBarVisibility(int visibility) {
        View view = getView();

        if (view != null) {
            ImageView menuExpandTitleBarView = view.findViewById( R.id.menu_expand_title_bar_view );
            if (menuExpandTitleBarView != null) {
                menuExpandTitleBarView.setVisibility(visibility);
            }
        }
    }

    public ImageView getContextualView() {
        View view = getView();
        // The contextual menu icon is returned only when the bar is overlaid and the history
        // buttons are off. This is the case in which initUI makes it visible.
        if (view != null && requireArguments().getBoolean("isTitleOverLayed")
                && !requireArguments().getBoolean("isTitleHistoryBtnsEnabled")) {
            return view.findViewById(R.id.open_contextual_menu_icon_view);
        } else {
            return null;
        }
    }

    public ImageView getExpandMenu() {
        View view = getView();
        // Needs only the overlay flag. The view is looked up inside the title container, which is
        // where initUI wires its click.
        if (view != null && requireArguments().getBoolean("isTitleOverLayed")) {
            LinearLayout containerLayout = view.findViewById(R.id.title_container_view);
            return containerLayout.findViewById(R.id.menu_expand_title_bar_view);
        } else {
            return null;
        }
    }

    public ImageView getHistoryPushView() {
        View view = getView();
        // The pop, push and search getters all require both the history flag and the overlay flag.
        if (view != null && requireArguments().getBoolean("isTitleHistoryBtnsEnabled")
                && requireArguments().getBoolean("isTitleOverLayed")) {
            return view.findViewById(R.id.history_push_view);
        } else {
            return null;
        }
    }

    public ImageView getHistoryPopView() {
        View view = getView();
        if (view != null && requireArguments().getBoolean("isTitleHistoryBtnsEnabled")
                && requireArguments().getBoolean("isTitleOverLayed")) {
            return view.findViewById(R.id.history_pop_view);
        } else {
            return null;
        }
    }

    public ImageView getSearchView() {
        View view = getView();
        if (view != null && requireArguments().getBoolean("isTitleHistoryBtnsEnabled")
                && requireArguments().getBoolean("isTitleOverLayed")) {
            return view.findViewById(R.id.search_view);
        } else {
            return null;
        }
    }

    public ImageView getWaheguruAnimationView() {
        View view = getView();
        // Requires the animation flag together with the overlay flag, the same conditions under
        // which initUI shows the button.
        if (view != null && requireArguments().getBoolean("isWaheguruAnimBtnEnabled")
                && requireArguments().getBoolean("isTitleOverLayed")) {
            return view.findViewById(R.id.waheguru_animation_view);
        } else {
            return null;
        }
    }

    public ImageView getScrollToAnchorView() {
        View view = getView();
        // Returns the same left icon view that setTitleLeftIcon changes, under the same conditions
        // as the history getters.
        if (view != null && requireArguments().getBoolean("isTitleHistoryBtnsEnabled")
                && requireArguments().getBoolean("isTitleOverLayed")) {
            return view.findViewById(R.id.left_icon_view);
        } else {
            return null;
        }
    }

    /**
     * Sets up visibility and click wiring once per view. Hiding the container when the bar is not
     * overlaid does not stop the children inside it from being wired.
     */
    private void initUI(boolean isTitleOverLayed) {
        View view = getView();
        LinearLayout containerLayout = null;

        if (view != null) {
            containerLayout = view.findViewById(R.id.title_container_view);
        }

        if (containerLayout != null) {

            if (isTitleOverLayed) {
                containerLayout.setVisibility(View.VISIBLE);
            } else {
                containerLayout.setVisibility(View.GONE);
            }

            TextView titleLeftTextView = view.findViewById(R.id.title_left_text_view);
            TextView titleRightTextView = containerLayout.findViewById(R.id.title_right_text_view);
            {
                // The left icon starts hidden. The branch below with history buttons off shows it
                // again with the app icon, or setTitleLeftIcon shows it later.
                ImageView titleIconView = view.findViewById(R.id.left_icon_view);
                titleIconView.setVisibility(View.GONE);
                titleIconView.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onLeftIconClicked((ImageView) v);
                    }
                });
                // The long click is reported as consumed only when the listener handles it.
                titleIconView.setOnLongClickListener(v -> {
                    // Unhandled when there is no listener.
                    return mListener != null && mListener.onLeftIconLongClicked((ImageView) v);
                });
            }

            ImageView historyPopView = view.findViewById(R.id.history_pop_view);
            ImageView historyPushView = view.findViewById(R.id.history_push_view);

            historyPopView.setOnClickListener(v -> dispatchPopHistory());

            historyPushView.setOnClickListener(v -> dispatchPushHistory());

            ImageView searchView = view.findViewById(R.id.search_view);
            searchView.setOnClickListener(v -> dispatchSearch());

            boolean isHistoryBtnsEnabled = requireArguments().getBoolean("isTitleHistoryBtnsEnabled");
            // Looks up the same left icon view as the block above, which was scoped inside braces.
            ImageView titleIconView = view.findViewById(R.id.left_icon_view);

            // The left text view is always hidden, even though its text is set further down.
            titleLeftTextView.setVisibility(View.GONE);
            if (isHistoryBtnsEnabled) {
                historyPopView.setVisibility(View.VISIBLE);
                historyPushView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
            } else {
                // With history off, the pop, push and search buttons are replaced by the app icon
                // on the left and a contextual menu button.
                historyPopView.setVisibility(View.GONE);
                historyPushView.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);

                Drawable icon = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_menu_app_icon, requireContext().getTheme());
                titleIconView.setImageDrawable(icon);
                titleIconView.setVisibility(View.VISIBLE);
                ImageView openContextualMenu = view.findViewById(R.id.open_contextual_menu_icon_view);
                openContextualMenu.setVisibility(View.VISIBLE);
                openContextualMenu.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onOpenContextualMenu();
                    }
                });
            }
            Activity activity = getActivity();
            if (activity != null) {
                // The back button is enabled from the application's search history queue size, and
                // forward always starts disabled. For example, a queue size of 3 gives pop enabled
                // and push disabled. With no activity, both buttons are disabled.
                int size = ((GurbaniSearchApplication) activity.getApplication()).getSearchHistoryQueue().size();
                refreshHistoryButtonState(size, 0);
            } else {
                refreshHistoryButtonState(0, 0);
            }

            boolean isWaheguruAnimBtnEnabled = requireArguments().getBoolean("isWaheguruAnimBtnEnabled");

            ImageView waheguruAnimView = view.findViewById(R.id.waheguru_animation_view);

            if (isWaheguruAnimBtnEnabled) {
                waheguruAnimView.setVisibility(View.VISIBLE);
            } else {
                waheguruAnimView.setVisibility(View.GONE);
            }
            // The click is wired even when the button is hidden, and dispatchWaheguruAnimation
            // checks the flag again before acting.
            waheguruAnimView.setOnClickListener(v -> {
                dispatchWaheguruAnimation();
            });

            ImageView menuExpandTitleBarView = containerLayout.findViewById( R.id.menu_expand_title_bar_view );
            menuExpandTitleBarView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onExpandMenu();
                }
            } );

            if (activity != null) {
                // The expand button's visibility follows the application's title bar setting. It
                // is left unchanged when there is no activity.
                setMenuExpandTitleBarVisibility( ((GurbaniSearchApplication) activity.getApplication()).isShowTitleBarEnabled() ? View.VISIBLE : View.GONE );
            }

            // Set the Title Text
            if (mListener != null) {
                // Both titles are taken from the listener only when one is attached. Otherwise the
                // layout's default text stays.
                titleLeftTextView.setText( mListener.getLeftTitle() );

                Font gurmukhiAmarLipiFont = getGurmukhiAmarLipiFont(activity);
                gurmukhiAmarLipiFont.setFont(titleRightTextView);
                gurmukhiAmarLipiFont.setFontSize(titleRightTextView, TypedValue.COMPLEX_UNIT_DIP, 16);
                titleRightTextView.setText(mListener.getRightTitle(), TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Returns true only when the view exists, the animation flag is on and a listener is present.
     * Being public, it lets other code trigger the same action as a tap.
     */
    public boolean dispatchWaheguruAnimation() {
        View view = getView();

        if (view != null && requireArguments().getBoolean("isWaheguruAnimBtnEnabled")) {
            ImageView waheguruAnimationView = view.findViewById(R.id.waheguru_animation_view);
            if (mListener != null) {
                mListener.onShowWaheguruAnimationClicked(this, waheguruAnimationView);
                return true;
            }
        }

        return false;
    }

    /**
     * Follows the same pattern as the animation dispatch, but is gated by the history flag and
     * passes the search view to the listener.
     */
    public boolean dispatchSearch() {
        boolean isTitleHistoryBtnsEnabled = requireArguments().getBoolean("isTitleHistoryBtnsEnabled");
        View view = getView();

        if (view != null && isTitleHistoryBtnsEnabled) {
            ImageView searchView = view.findViewById(R.id.search_view);
            if (mListener != null) {
                mListener.onSearchSelected(searchView);
                return true;
            }
        }

        return false;
    }

    /**
     * Passes both history views so the listener can update either one. It returns the listener's
     * own result, or false when the view, the flag or the listener is missing.
     */
    public boolean dispatchPopHistory() {
        boolean isTitleHistoryBtnsEnabled = requireArguments().getBoolean("isTitleHistoryBtnsEnabled");
        View view = getView();

        if (view != null && isTitleHistoryBtnsEnabled) {
            ImageView historyPopView = view.findViewById(R.id.history_pop_view);
            ImageView historyPushView = view.findViewById(R.id.history_push_view);
            if (mListener != null) {
                return mListener.onHistoryPopClicked(historyPopView, historyPushView);
            }
        }

        return false;
    }

    public boolean dispatchPushHistory() {
        boolean isTitleHistoryBtnsEnabled = requireArguments().getBoolean("isTitleHistoryBtnsEnabled");
        View view = getView();

        if (view != null && isTitleHistoryBtnsEnabled) {
            ImageView historyPopView = view.findViewById(R.id.history_pop_view);
            ImageView historyPushView = view.findViewById(R.id.history_push_view);
            if (mListener != null) {
                return mListener.onHistoryPushClicked(historyPopView, historyPushView);
            }
        }
        return false;
    }

    /**
     * Each button is enabled only when its count is positive. For example, (2, 0) enables pop and
     * disables push, and (0, 0) disables both.
     */
    public void refreshHistoryButtonState(int backStackSize, int forwardStackSize) {
        View view = getView();
        if (view != null) {
            ImageView historyPopView = view.findViewById(R.id.history_pop_view);
            ImageView historyPushView = view.findViewById(R.id.history_push_view);
            if (historyPopView!= null && historyPushView != null) {
                historyPopView.setEnabled(backStackSize > 0);
                historyPushView.setEnabled(forwardStackSize > 0);
            }
        }
    }

    /**
     * Changes only the enabled state, not the visibility, and does not check the animation flag.
     */
    public void enableWaheguruAnimationButton(boolean isEnabled) {
        View view = getView();

        if (view != null) {
            ImageView waheguruAnimationView = view.findViewById(R.id.waheguru_animation_view);
            waheguruAnimationView.setEnabled(isEnabled);
        }
    }
}
