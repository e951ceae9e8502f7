/*
 * Abstract fragment that shows Gurbani lines in a page-curl view and forwards the view's curl and
 * initialization callbacks to abstract hooks that subclasses implement. onCreateView grabs the
 * curl view, the search marker and its animation frame; onActivityCreated then loads the marker
 * animation, configures the curl view, registers both observers and finally calls onInitView.
 * resetLineGroupIterator installs a ContinuousBitmapProvider built over the current line group
 * iterator and reloads the shabad. The listener must already be set when onActivityCreated runs,
 * because it is called there without a null check.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.search.gurbani.SearchMeta;
import com.search.gurbani.adaptors.ContinuousBitmapProvider;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.ShareBani;
import com.search.gurbani.views.CurlablePageView;

public abstract class GurbaniCurlViewFragment extends GurbaniViewFragment {

    /**
     * Root view captured in onCreateView; getBaniLayout returns null until it has been set.
     */
    protected View mView;

    protected ImageView mSearchMarkerView = null;
    protected FrameLayout mAnimationHoldingFrame = null;
    /**
     * Loaded in onActivityCreated; its listener makes the marker frame visible when the animation
     * starts and hides it again when the animation ends.
     */
    protected Animation mFadeInFadeOutAnim = null;

    protected CurlablePageView mGurbaniCurlView;

    /**
     * A callback interface that all activities containing this fragment must
     * implement, unless a listener is supplied explicitly.
     */
    public interface OnGurbaniCurlViewFragmentListener extends OnGurbaniViewFragmentListener {
        void setSoftwareLayerType();
    }

    /**
     * May be supplied before attach; onAttach only falls back to casting the host context when
     * this is still null.
     */
    protected OnGurbaniCurlViewFragmentListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (mListener == null) {
                mListener = (OnGurbaniCurlViewFragmentListener) context;
            }
        } catch (ClassCastException e) {
            // Rethrown with a message so a host that neither implements the interface nor supplies
            // a listener fails at attach time.
            throw new ClassCastException(context.toString() + " must implement OnGurbaniCurlViewFragmentListener or an Explicit Listener needs to be supplied");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only when the listener is the host context itself, so an explicitly supplied
        // listener survives a detach and reattach.
        if (mListener == getContext()) {
            mListener = null;
        }
    }

    @Override
    protected final View getAnchorViewForSearchPopUp() {
        return mGurbaniCurlView;
    }

    protected abstract BookmarkedLine onPreInitialized();

    protected abstract void onPostInitialized(BookmarkedLine lineForReload, boolean userNavigated);

    @Override
    protected final int getContentLayoutId() {
        return R.layout.gurbani_curl_view_layout;
    }

    protected abstract void onCurlStart(CurlablePageView curlView, CurlablePageView.CurlTarget curlTarget);

    protected abstract void onCurlFinish(CurlablePageView curlView);

    protected abstract void onInitView(CurlablePageView curlView, Bundle extraData);

    @Override
    protected void onCreateView(View view) {
        mView = view;

        mGurbaniCurlView = (CurlablePageView) view.findViewById(R.id.curl_view);

        // mView is the same view passed in, so all three lookups search one layout.
        mSearchMarkerView = (ImageView) mView.findViewById(R.id.search_marker_view);
        mAnimationHoldingFrame = (FrameLayout) mView.findViewById(R.id.animationHoldingFrame);

        // The frame stays hidden until the fade animation starts; clearAnimation hides it again.
        mAnimationHoldingFrame.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFadeInFadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_fadeout_repeat);
        mFadeInFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimationHoldingFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Requires a non-null mListener here, otherwise this throws before any curl view setup
        // happens.
        mListener.setSoftwareLayerType();

        mGurbaniCurlView.setAllowLastPageCurl(false);
        mGurbaniCurlView.setEnableTouchPressure(false);

        mGurbaniCurlView.setAutoMargins(getResources(), true);

        // Curl events are routed to the subclass hooks onCurlStart and onCurlFinish.
        mGurbaniCurlView.setPageCurlObserver(new CurlablePageView.PageCurlObserver() {
            @Override
            public void onCurlStart(CurlablePageView curlView, CurlablePageView.CurlTarget curlTarget) {
                GurbaniCurlViewFragment.this.onCurlStart(curlView, curlTarget);
            }

            @Override
            public void onCurlFinish(CurlablePageView curlView) {
                GurbaniCurlViewFragment.this.onCurlFinish(curlView);
            }
        });

        // Before initializing, the view asks the subclass for a BookmarkedLine; afterwards it
        // reports a line and whether the user navigated, both forwarded to the abstract hooks.
        mGurbaniCurlView.setOnViewInitializedObserver(new CurlablePageView.OnViewInitializedObserver<BookmarkedLine>() {
            @Override
            public BookmarkedLine onPreInitialized() {
                return GurbaniCurlViewFragment.this.onPreInitialized();
            }

            @Override
            public void onPostInitialized(BookmarkedLine lineForReload, boolean userNavigated) {
                GurbaniCurlViewFragment.this.onPostInitialized(lineForReload, userNavigated);
            }
        });

        // Called last so the subclass receives a fully configured curl view with both observers
        // registered; savedInstanceState is passed through as extraData.
        onInitView(mGurbaniCurlView, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The curl view has its own resume and pause handling, driven from the fragment lifecycle.
        mGurbaniCurlView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGurbaniCurlView.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // To prevent unwilling marker from pulsating across on rotation, clear any animation
        // right away!
        super.onConfigurationChanged(newConfig);

        // Hides the marker frame immediately instead of waiting for the animation to end.
        clearAnimation();
    }

    @Override
    public void resetLineGroupIterator(Context context, AbstractSearchableTranslatableLine centerLine, boolean checkForShabadParitionBookmark, AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onSearchMetaApplyListener) {
        super.resetLineGroupIterator(context, centerLine, checkForShabadParitionBookmark, onSearchMetaApplyListener);

        CurlablePageView gurbaniCurlView = mGurbaniCurlView;
        GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
        // The provider reads pages from the freshly reset mLineGroupIterator and its data source,
        // so it is rebuilt on every reset rather than reused.
        CurlablePageView.BitmapProvider bitmapProvider = new ContinuousBitmapProvider(requireActivity().getApplicationContext(), getTranslationContext(application), mPrivateHandler, true, mLineGroupIterator.getDataSource(), mLineGroupIterator);
        bitmapProvider.setContinuousCurl(false);
        gurbaniCurlView.setBitmapProvider(bitmapProvider);
        // Runs only after the new provider is installed, so the reloaded shabad renders from the
        // reset iterator.
        reloadShabad(onSearchMetaApplyListener, 0L);
    }

    /**
     * Shared by the animation's end callback and by configuration changes.
     */
    protected void clearAnimation() {
        // Stop the search marker animation and hide its frame
        mSearchMarkerView.clearAnimation();
        mAnimationHoldingFrame.setVisibility(View.GONE);
    }

    public void requestContentLayout(boolean reset) {
        mGurbaniCurlView.requestContentLayout(reset);
    }

    public View getBaniLayout() {
        if (mView != null) {
            return mView.findViewById(R.id.baniLayout);
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at the item; share is handled only when it does not
        // consume it.
        if (!super.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.share_bani) {
                GurbaniSearchApplication application = (GurbaniSearchApplication) requireActivity().getApplication();
                // Shares the iterator's current line together with the curl view, using the
                // application's translation context.
                ShareBani.shareBani(getActivity(), getTranslationContext(application), mGurbaniCurlView, mLineGroupIterator.get());
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public SearchMeta getSearchMetaForCurrentPosition(Line line) {
        // Stays null when the curl view has not been created yet.
        SearchMeta searchMeta = null;
        if (mGurbaniCurlView != null) {
            // The position is taken from the top line of the page currently visible in the curl
            // view.
            searchMeta = new SearchMeta(line, mGurbaniCurlView.getTopLineInCurrentVisiblePage(), 1.0f, 0, 0, false, null);
        }
        return searchMeta;
    }
}
