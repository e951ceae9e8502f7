/*
 * Shows pages from a BitmapProvider as textured OpenGL meshes, one page or a two-page spread at a
 * time, and turns them by dragging a page curl that finishes with a timed animation. A touch down
 * in onTouch picks a curl side. startCurl rotates the three meshes (left, right, curling) and
 * loads the neighbouring page bitmaps; on each move, updateCurlPos and setCurlPos compute the fold
 * position and direction. On release, onDrawFrame animates for 300 ms, swaps the curl mesh into
 * place and moves the provider's current page. setCurrentIndex and updatePages rebuild the meshes
 * from provider offsets, but only once a provider is set and onPageSizeChanged has stored a
 * positive size. findText and the saved-state class let callers jump to matching text and keep the
 * top line across instance-state restores.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.search.gurbani.Pair;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.drawable.RecyclingBitmapDrawable;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.format.FormattedPage;
import com.search.gurbani.lucene.Bookmark;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;
import com.search.gurbani.util.ContextUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as its own touch listener and as the renderer's observer, which calls back for page size,
 * every drawn frame and surface setup.
 */
public class ContinuousDoubleSideCurlView extends CurlablePageView implements View.OnTouchListener, CurlRenderer.Observer<BookmarkedLine>, SearchableView {

    /**
     * POJO for storing pointer position.
     */
    private static class PointerPosition {
        /**
         * Pointer position in renderer coordinates, after CurlRenderer.translate has converted the
         * screen point.
         */
        PointF mPos = new PointF();
        /**
         * Between 0 and 1; the curl radius is scaled by max(1 − pressure, 0), so higher pressure
         * gives a tighter curl.
         */
        float mPressure;
    }
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Set to CURL_LEFT or CURL_RIGHT only by startCurl and back to CURL_NONE when the release
     * animation ends; updatePages and updateCurlPos read it to choose page offsets and geometry.
     */
    private CurlTarget mCurlState = CurlTarget.CURL_NONE; // Current state.
    /**
     * Wall-clock millis at release; onDrawFrame compares it with now to measure the 300 ms
     * animation.
     */
    private long mAnimationStartTime; // Time when animation got started.
    /**
     * Set on release: 2 when the page settles toward the right edge, 1 toward the left.
     * onDrawFrame uses it to decide which side the curl mesh becomes.
     */
    private int mAnimationTargetEvent; // Event which triggered the animation.
    private PageCurlObserver mPageCurlObserver;
    private BitmapProvider mBitmapProvider;
    /**
     * Stays -1 until onPageSizeChanged runs; isViewSizeInitialized and updatePages treat any value
     * of zero or less as no size yet.
     */
    private int mPageBitmapWidth = -1; // Bitmap width.
    private int mPageBitmapHeight = -1; // Bitmap height.
    private CurlDoubleSideRenderer<BookmarkedLine> mRenderer; // GL-renderer class instance.
    /**
     * Down point in renderer coordinates, with y clamped to the page's vertical extent and x
     * snapped to the edge the curl starts from; it anchors the drag vector and the animation's
     * target y.
     */
    private final PointF mDragStartPos = new PointF();
    private final PointerPosition mPointerPos = new PointerPosition();
    /**
     * Scratch fold position and direction, rewritten on every updateCurlPos call; setCurlPos
     * normalises the direction in place.
     */
    private final PointF mCurlPos = new PointF();
    private final PointF mCurlDir = new PointF();
    /**
     * When false, the left mesh is still textured and positioned but never added to the renderer.
     */
    private boolean mRenderLeftPage = true; // If true render left page.
    /**
     * Read at each touch down; when false, the drag that would curl past the last page is refused.
     */
    private boolean mAllowLastPageCurl = true; // If false, last page curl is not allowed.
    /**
     * The three meshes swap roles during a turn: startCurl and onDrawFrame exchange references, so
     * a given mesh object can be left, right or curling at different times.
     */
    private CurlDoubleSidedMesh mPageLeft; // Left page.
    private CurlDoubleSidedMesh mPageRight; // Right page.
    private CurlDoubleSidedMesh mPageCurl; // Curling page.
    /**
     * True from release until the animation ends; while set, onTouch and onTouchEvent ignore
     * input.
     */
    private boolean mAnimate = false;
    private final PointF mAnimationSource = new PointF();
    private final PointF mAnimationTarget = new PointF();
    private boolean mEnableTouchPressure = false;
    private CurlablePageView.OnViewInitializedObserver<BookmarkedLine> mOnViewInitializedObserver;
    /**
     * Line to keep at the top of the screen across a size or orientation change; onPageSizeChanged
     * jumps to its page. A public setCurrentIndex clears it, and each finished page turn refreshes
     * it.
     */
    private Line mLastScreenTopLine = null;
    /**
     * In two-page mode, whether the provider's current page is the one drawn on the left; every
     * two-page offset below (±1 to ±4) depends on it.
     */
    private boolean mIsCurrentPageOnLeft = false;
    /**
     * Static, so it is shared by all instances in the process; init stores it only while it is
     * still undefined, and onPageSizeChanged updates it.
     */
    private static int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Copy of the last ACTION_DOWN, obtained with MotionEvent.obtain and recycled before the next
     * copy; move distances are measured from its raw screen coordinates.
     */
    private MotionEvent mCurrentDownEvent;
    /**
     * Squared, so it can be compared with a squared distance without a square root.
     */
    private int mTouchSlopSquare;

    /**
     * Handles LONG_PRESS messages by calling dispatchLongPress on the view. The view is held
     * weakly, so a queued message does not keep a discarded view reachable.
     */
    private static class GestureHandler extends Handler {

        private static final int LONG_PRESS = 2;

        private final WeakReference<ContinuousDoubleSideCurlView> mView;

        GestureHandler(ContinuousDoubleSideCurlView view) {
            super();
            mView = new WeakReference<ContinuousDoubleSideCurlView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    // Null once the view has been garbage-collected; in that case the message is
                    // dropped.
                    ContinuousDoubleSideCurlView view = mView.get();
                    if (view != null) {
                        view.dispatchLongPress();
                    }
                    break;
                default:
                    // Any other message code is a programming error and raises at once.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * Applies a provider from onPostExecute, which runs on the main thread after the background
     * step, and then tells the listener. Both steps are skipped if the view is gone.
     */
    private static class BitmapProviderSetterAsyncTask extends android.os.AsyncTask<Void, Integer, Void> {

        private final BitmapProvider bitmapProvider;
        private final OnExecute listener;
        private final WeakReference<ContinuousDoubleSideCurlView> continousDoubleSideCurlViewWeakReference;

        public BitmapProviderSetterAsyncTask(ContinuousDoubleSideCurlView view, BitmapProvider bitmapProvider, OnExecute listener) {
            super();
            this.continousDoubleSideCurlViewWeakReference = new WeakReference<ContinuousDoubleSideCurlView>(view);
            this.bitmapProvider = bitmapProvider;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ContinuousDoubleSideCurlView view = continousDoubleSideCurlViewWeakReference.get();
            if (view != null) {
                // Set here, on the UI thread, as the meshes it rebuilds are read by touch and
                // drawing; then the listener is called.
                view.setBitmapProvider(bitmapProvider);
            }
            // The listener is called only if the view still exists, because it receives the view
            // as its argument.
            if (listener != null && view != null) {
                listener.onPostExecute(view);
            }
        }
    }

    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the constructing thread.
     */
    private final Handler mHandler = new GestureHandler(this);

    public ContinuousDoubleSideCurlView(Context context) {
        super(context);
        init(context);
    }

    public ContinuousDoubleSideCurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContinuousDoubleSideCurlView(Context context, AttributeSet attrs, int defStyle) {
        // Delegates to the two-argument constructor, so defStyle is not passed on to the
        // superclass.
        this(context, attrs);
    }

    private void init(Context context) {
        // Only the first view created captures the orientation, because the field is static; later
        // changes are detected in onPageSizeChanged.
        if (mOrientation == Configuration.ORIENTATION_UNDEFINED) {
            mOrientation = context.getResources().getConfiguration().orientation;
        }
        // Create renderer.
        mRenderer = new CurlDoubleSideRenderer<BookmarkedLine>(context, this, R.drawable.bookcenter, ContextUtil.isGranthViewBorderEnabled(context, isInEditMode()));
        // The renderer draws only when requestRender is called, so every change to meshes or curl
        // below is followed by a render request.
        mRenderer.setAutoViewMode(true);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setOnTouchListener(this);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Initiate mesh vectors.
        mPageLeft = new CurlDoubleSidedMesh(10, context);
        // All three meshes are built the same way; only their flip flag and back-texture direction
        // differ, and these are set again whenever their role changes.
        mPageRight = new CurlDoubleSidedMesh(10, context);
        mPageCurl = new CurlDoubleSidedMesh(10, context);
        // Back textures read LEFT_TO_RIGHT in view mode 2 and RIGHT_TO_LEFT otherwise; the left
        // mesh is mirrored (flip true) and the right one is not.
        CurlDoubleSidedMesh.BackPageTextureDirection direction = (mRenderer.getViewMode() == 2) ? CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT : CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT;
        mPageLeft.setFlipTexture(true, direction);
        mPageRight.setFlipTexture(false, direction);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
    }

    @Override
    public void requestContentLayout(boolean enable) {
        // The border change alters the page rectangles, so a layout pass is requested to recompute
        // them.
        mRenderer.enableBorder(enable);
        requestLayout();
    }

    @Override
    public void onDrawFrame() {
        // Called by the renderer on every frame; it works only during the release animation, and
        // only when a provider is set.
        if (mAnimate && mBitmapProvider != null) {
            long currentTime = System.currentTimeMillis();
            boolean stopAnimation = false;

            // Animation over. The curl mesh becomes the mesh of the side it landed on, and the
            // provider's page moves only if the curl crossed over.
            if (currentTime >= (mAnimationStartTime + 300)) {
                int viewMode = mRenderer.getViewMode();
                CurlDoubleSidedMesh.BackPageTextureDirection direction = (viewMode == 2) ? CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT : CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT;
                // Landed on the right. The curl mesh becomes the right mesh, and the old right
                // mesh is taken off the renderer and kept as the spare curl mesh.
                if (mAnimationTargetEvent == 2) {
                    // Switch curled mesh with right hand side mesh.
                    CurlDoubleSidedMesh right = mPageCurl;
                    CurlDoubleSidedMesh curl = mPageRight;

                    right.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    right.setFlipTexture(false, direction);
                    right.reset();

                    // We've switched meshes, update renderer.
                    mRenderer.removeCurlMesh(curl);
                    mPageCurl = curl;
                    mPageRight = right;

                    stopAnimation = true;

                    // A left curl that lands on the right has turned back. In mode 2, when the
                    // current page is on the right the step is −2. When it is on the left the step
                    // is −2 if that page exists, else −1, and the current page is then drawn on
                    // the right. For example, current on left with only one earlier page: step −1
                    // and mIsCurrentPageOnLeft becomes false.
                    if (mCurlState == CurlTarget.CURL_LEFT) {
                        if (1 == viewMode) {
                            mBitmapProvider.positionCurrentPage(-1);
                        } else {
                            int increment = mIsCurrentPageOnLeft ? -1 : -2;
                            if (mIsCurrentPageOnLeft) {
                                if (mBitmapProvider.hasMorePages(-2)) {
                                    increment = -2;
                                }
                            }
                            if (-1 == increment && mIsCurrentPageOnLeft) {
                                mIsCurrentPageOnLeft = false;
                            }
                            mBitmapProvider.positionCurrentPage(increment);
                        }
                        mLastScreenTopLine = mBitmapProvider.getTopLineInCurrentVisiblePage();
                    } else {
                        // A right curl dragged back to the right: no page change, so onCurlFinish
                        // is not sent.
                        stopAnimation = false;
                    }

                } else if (mAnimationTargetEvent == 1) {
                    // Switch curled mesh with left hand side mesh.
                    CurlDoubleSidedMesh left = mPageCurl;
                    // Landed on the left. The curl mesh becomes the left mesh and the old left
                    // mesh becomes the spare curl mesh.
                    CurlDoubleSidedMesh curl = mPageLeft;

                    left.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                    left.setFlipTexture(true, direction);
                    left.reset();

                    // We've switched meshes, update renderer.
                    mRenderer.removeCurlMesh(curl);
                    // The new left mesh is taken off the renderer again when the left page is not
                    // rendered.
                    if (!mRenderLeftPage) {
                        mRenderer.removeCurlMesh(left);
                    }
                    mPageCurl = curl;
                    mPageLeft = left;

                    stopAnimation = true;
                    // A right curl landing on the left turns forward. In mode 2 the step is +2,
                    // except that when the current page is on the right and no page two ahead
                    // exists, the step is +1 and the current page is then drawn on the left.
                    if (mCurlState == CurlTarget.CURL_RIGHT) {
                        if (1 == viewMode) {
                            mBitmapProvider.positionCurrentPage(1);
                        } else {
                            int increment = 2;
                            if (!mIsCurrentPageOnLeft && !mBitmapProvider.hasMorePages(2)) {
                                increment = 1;
                            }
                            if (!mIsCurrentPageOnLeft && increment == 1) {
                                mIsCurrentPageOnLeft = true;
                            }
                            mBitmapProvider.positionCurrentPage(increment);
                        }
                        mLastScreenTopLine = mBitmapProvider.getTopLineInCurrentVisiblePage();
                    } else {
                        stopAnimation = false;
                    }
                }
                // Reset in every case, so updatePages and the next touch see an idle view; the
                // final render shows the settled meshes.
                mCurlState = CurlTarget.CURL_NONE;
                mAnimate = false;
                requestRender();

                // The observer hears about the end of a turn only when the provider's page
                // actually changed.
                if (mPageCurlObserver != null && stopAnimation) {
                    mPageCurlObserver.onCurlFinish(this);
                }
            } else {
                // Mid-animation the pointer moves from source to target by sqrt(elapsed / 300), so
                // it eases out. For example, at 75 ms progress is sqrt(0.25) = 0.5, halfway.
                // setCurlPos requests a render, which keeps frames coming until the end.
                mPointerPos.mPos.set(mAnimationSource);
                float progress = ((float) (currentTime - mAnimationStartTime)) / 300;
                progress = (float) Math.sqrt(progress);
                mPointerPos.mPos.x += (mAnimationTarget.x - mAnimationSource.x) * progress;
                mPointerPos.mPos.y += (mAnimationTarget.y - mAnimationSource.y) * progress;
                updateCurlPos(mPointerPos);
            }
        }
    }

    @Override
    public Pair<Integer, Integer> getPageDimension() {
        // Null until both sizes are positive; setAnchorPageAsCurrent relies on this to detect an
        // uninitialised view.
        if (mPageBitmapWidth > 0 && mPageBitmapHeight > 0) {
            return new Pair<Integer, Integer>(mPageBitmapWidth, mPageBitmapHeight);
        }
        return null;
    }

    @Override
    public boolean isViewSizeInitialized() {
        return mPageBitmapWidth > 0 && mPageBitmapHeight > 0;
    }

    @Override
    public Line getTopLineInCurrentVisiblePage() {
        // Returns null while there is no provider or no size yet, instead of asking the provider.
        if (mBitmapProvider != null && isViewSizeInitialized()) {
            return mBitmapProvider.getTopLineInCurrentVisiblePage();
        }
        return null;
    }

    @Override
    public Line getLastLineInCurrentVisiblePage() {
        if (mBitmapProvider != null && isViewSizeInitialized()) {
            return mBitmapProvider.getLastLineInCurrentVisiblePage();
        }
        return null;
    }

    @Override
    public BookmarkedLine getTopBookmarkedLineInCurrentVisiblePage() {
        if (mBitmapProvider != null && isViewSizeInitialized()) {
            // The bookmark pairs the formatted line's parent Line with its formatted content, so
            // the same position can be found again through indexOfFormattedLine.
            FormattedLine<FormattedLine.LineMeta<Line>> top = mBitmapProvider.getTopFormattedLineInCurrentVisiblePage();
            if (top != null) {
                return new BookmarkedLine(FormattedLine.getParentLine(top), top.getContent());
            }
        }
        return null;
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
        // On an orientation change with a provider present, the static orientation is updated, the
        // current top line is remembered unless one is already held, and the provider's drawing
        // cache is dropped so pages are redrawn at the new size.
        if (mBitmapProvider != null && getContext().getResources().getConfiguration().orientation != mOrientation) {
            mOrientation = getContext().getResources().getConfiguration().orientation;
            // When no size was stored yet, the new size is set before the cache is invalidated; it
            // is stored again unconditionally below.
            if (!(mPageBitmapWidth > 0) || !(mPageBitmapHeight > 0)) {
                mPageBitmapWidth = width;
                mPageBitmapHeight = height;
            }
            mLastScreenTopLine = (mLastScreenTopLine == null) ? mBitmapProvider.getTopLineInCurrentVisiblePage() : mLastScreenTopLine;
            mBitmapProvider.invalidateDrawingCache();
        }
        // store the dimensions
        mPageBitmapWidth = width;
        mPageBitmapHeight = height;

        // Jumps to the page holding the remembered line, or to page 0 when there is none. It
        // passes false, false, so no extra render is posted and mLastScreenTopLine survives
        // repeated size changes.
        setCurrentIndex((mLastScreenTopLine != null && mBitmapProvider != null && isViewSizeInitialized()) ? mBitmapProvider.indexOfLine(mLastScreenTopLine) : 0, false, false);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Redraws at the new size; the page rectangles themselves arrive through
        // onPageSizeChanged.
        requestRender();
    }

    @Override
    public BookmarkedLine onSurfaceBeforeInitialized() {
        if (mOnViewInitializedObserver != null) {
            // Whatever the observer returns here is handed back to onSurfaceAfterInitialized by
            // the renderer.
            return mOnViewInitializedObserver.onPreInitialized();
        }
        return null;
    }

    @Override
    public void onSurfaceAfterInitialized(BookmarkedLine bookmark) {
        if (mOnViewInitializedObserver != null) {
            // The second argument is true when a top line was remembered, such as one restored
            // from saved state.
            mOnViewInitializedObserver.onPostInitialized(bookmark, mLastScreenTopLine != null);
        }
    }

    @Override
    public void onSurfaceCreated() {
        // A new surface needs the textures again, so each mesh is told to reload its texture.
        mPageLeft.resetTexture();
        mPageRight.resetTexture();
        mPageCurl.resetTexture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are accepted only when idle and with a provider; the page logic itself is in
        // onTouch.
        return !mAnimate && mBitmapProvider != null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Ignored during the release animation and before a provider is set.
        if (mAnimate || mBitmapProvider == null) {
            return false;
        }
        RectF rightPageRect = mRenderer.getPageRect(CurlTarget.CURL_RIGHT);
        RectF leftPageRect = mRenderer.getPageRect(CurlTarget.CURL_LEFT);
        int viewMode = mRenderer.getViewMode();
        // Store pointer position.
        mPointerPos.mPos.set(event.getX(), event.getY());
        // From here on, all positions are in renderer coordinates, the same space as getPageRect.
        mRenderer.translate(mPointerPos.mPos);
        if (mEnableTouchPressure) {
            // Use touch pressure (or rather the size of touch area) to adjust
            // curl radius.
            mPointerPos.mPressure = event.getPressure();
        } else {
            // With pressure ignored, the radius factor is 1 − 0.8 = 0.2 of a third of the page
            // width.
            mPointerPos.mPressure = 0.8f; // Just some nice value.
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mCurrentDownEvent != null) {
                    // The previous copy is recycled before a new one is obtained, so only one copy
                    // is held at a time.
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(event);
                // Remember pointer down position.
                mDragStartPos.set(mPointerPos.mPos);
                // The page rect's top is the larger y here, so the start y is clamped into the
                // range [bottom, top].
                if (mDragStartPos.y > rightPageRect.top) {
                    mDragStartPos.y = rightPageRect.top;
                } else if (mDragStartPos.y < rightPageRect.bottom) {
                    mDragStartPos.y = rightPageRect.bottom;
                }
                switch (viewMode) {
                    // Two-page mode. Going back needs page −2 when the current page is on the
                    // right and −1 when it is on the left. A touch left of the right page's left
                    // edge curls the left page from its outer edge; a touch on the right page
                    // curls it from its right edge.
                    case 2: {
                        int increment;
                        if (!mIsCurrentPageOnLeft) {
                            increment = -2;
                        } else {
                            increment = -1;
                        }
                        if (mDragStartPos.x < rightPageRect.left && mBitmapProvider.hasMorePages(increment)) {
                            mDragStartPos.x = leftPageRect.left;
                            startCurl(CurlTarget.CURL_LEFT);
                        } else if (mDragStartPos.x >= rightPageRect.left) {
                            mDragStartPos.x = rightPageRect.right;
                            // The next page is +1 when the current page is on the right and +2
                            // when it is on the left.
                            final int incrementCurr;
                            if (!mIsCurrentPageOnLeft) {
                                incrementCurr = 1;
                            } else {
                                incrementCurr = 2;
                            }
                            // With no such page, the drag is refused if last-page curls are off
                            // and the current page is on the right. With the current page on the
                            // left, it is refused if curls are off while page +1 exists, or if the
                            // current page is the last page. Otherwise the curl still starts.
                            if (!mBitmapProvider.hasMorePages(incrementCurr)) {
                                if (!mAllowLastPageCurl && !mIsCurrentPageOnLeft) {
                                    return false;
                                }
                                if (mIsCurrentPageOnLeft) {
                                    if (!mAllowLastPageCurl && mBitmapProvider.hasMorePages(1)) {
                                        return false;
                                    }
                                    if (mBitmapProvider.isCurrentPageTheLastPage()) {
                                        return false;
                                    }
                                }
                            }
                            startCurl(CurlTarget.CURL_RIGHT);
                        }
                        break;
                    }
                    case 1: {
                        // Single-page mode splits the page rect at its horizontal centre: the left
                        // half curls back and the right half curls forward.
                        float centre = (rightPageRect.right + rightPageRect.left) / 2;
                        if (mDragStartPos.x < centre && mBitmapProvider.hasMorePages(-1)) {
                            mDragStartPos.x = rightPageRect.left;
                            startCurl(CurlTarget.CURL_LEFT);
                        } else if (mDragStartPos.x >= centre && (mBitmapProvider.isCurrentPageTheLastPage() || mBitmapProvider.hasMorePages(1))) {
                            mDragStartPos.x = rightPageRect.right;
                            if (mAllowLastPageCurl || !mBitmapProvider.isCurrentPageTheLastPage()) {
                                startCurl(CurlTarget.CURL_RIGHT);
                            } else {
                                return false;
                            }
                        }
                        break;
                    }
                }
                // A down touch that started no curl is not handled further, so no curl state or
                // mesh is touched.
                if (mCurlState == CurlTarget.CURL_NONE) {
                    return false;
                }
                // Fall through to position the curl.
            }
            // Reached by moves and by a down touch that started a curl, where the distance is 0.
            // Moving beyond the touch slop cancels any queued long-press message.
            case MotionEvent.ACTION_MOVE: {
                // Measured in raw screen pixels from the stored down event, matching the scaled
                // touch slop.
                int deltaX = (int) (mCurrentDownEvent.getX() - event.getX());
                int deltaY = (int) (mCurrentDownEvent.getY() - event.getY());
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                if (distance > mTouchSlopSquare) {
                    mHandler.removeMessages(GestureHandler.LONG_PRESS);
                }
                updateCurlPos(mPointerPos);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Any queued long press is dropped when the finger lifts or the gesture is
                // cancelled.
                mHandler.removeMessages(GestureHandler.LONG_PRESS);
                if (mCurlState == CurlTarget.CURL_LEFT || mCurlState == CurlTarget.CURL_RIGHT) {
                    mAnimationSource.set(mPointerPos.mPos);
                    mAnimationStartTime = System.currentTimeMillis();

                    // Set delta x towards right border.
                    if ((viewMode == 2 && mPointerPos.mPos.x > rightPageRect.left)
                            || (viewMode == 1 && mPointerPos.mPos.x > ((rightPageRect.left + rightPageRect.right) / 2))) {
                        // In mode 2, a release right of the spine (the right page's left edge), or
                        // in mode 1 right of the page centre, animates to the right page's right
                        // edge. The y stays at the drag start so the fold straightens as it ends.
                        mAnimationTarget.set(mDragStartPos);
                        mAnimationTarget.x = mRenderer.getPageRect(CurlTarget.CURL_RIGHT).right;
                        mAnimationTargetEvent = 2;
                    } else {
                        mAnimationTarget.set(mDragStartPos);
                        if (mCurlState == CurlTarget.CURL_RIGHT || viewMode == 2) {
                            // Otherwise the curl animates left: to the left page's outer edge for
                            // right curls or in mode 2, and to the single page's left edge for a
                            // mode-1 left curl.
                            mAnimationTarget.x = leftPageRect.left;
                        } else {
                            mAnimationTarget.x = rightPageRect.left;
                        }
                        mAnimationTargetEvent = 1;
                    }
                    // onDrawFrame picks up the animation on the frame this render request
                    // triggers.
                    mAnimate = true;
                    requestRender();
                }
                break;
            }
            default:
                // Other actions, such as extra pointers, are consumed without changing the curl.
                return true;
        }
        return true;
    }

    @Override
    public void setAllowLastPageCurl(boolean allowLastPageCurl) {
        mAllowLastPageCurl = allowLastPageCurl;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Skipped in layout-editor preview; otherwise passed to the renderer and redrawn.
        if (!isInEditMode()) {
            mRenderer.setBackgroundColor(color);
            requestRender();
        }
    }

    /**
     * Update curl position.
     *
     * @param pointerPos Curl position.
     */
    private void setCurlPos(PointF pointerPos, PointF dir, double radius) {
        // Right curls, and left curls in mode 1, both fold over the right page rect, so they share
        // this branch.
        int viewMode = mRenderer.getViewMode();
        if (((mCurlState == CurlTarget.CURL_RIGHT || (mCurlState == CurlTarget.CURL_LEFT && viewMode == 1)))) {
            RectF rightRect = mRenderer.getPageRect(CurlTarget.CURL_RIGHT);

            // Adjust position to fit the display
            if (pointerPos.x >= rightRect.right) {
                // A pointer at or past the right edge means nothing is folded, so the curl mesh is
                // laid flat and the method stops.
                mPageCurl.reset();
                requestRender();
                return;
            }
            if (pointerPos.x < rightRect.left) {
                pointerPos.x = rightRect.left;
            }

			/*
             * Calculate where the fold line crosses the left page edge and
             * keep it within the page's top and bottom.
			 */
            if (dir.y != 0) {
                // The fold line is perpendicular to dir. leftY is where that line, through the
                // pointer, meets x = left, and equals pointer.y + diffX·dir.x/dir.y. For example,
                // pointer (0.5, 0.2), left 0 and dir (1, −2) give leftY = 0.5·1/−2 + 0.2 = −0.05.
                // When the test holds, dir becomes perpendicular to the pointer-to-corner vector,
                // so the fold passes through that corner.
                float diffX = pointerPos.x - rightRect.left;
                float leftY = diffX * dir.x / dir.y + pointerPos.y;
                if (dir.y < 0 && leftY < rightRect.top) {
                    dir.x = (pointerPos.y - rightRect.top);
                    dir.y = (rightRect.left - pointerPos.x);
                } else if (dir.y > 0 && leftY > rightRect.bottom) {
                    dir.x = (rightRect.bottom - pointerPos.y);
                    dir.y = (pointerPos.x - rightRect.left);
                }
            }

        } else if (mCurlState == CurlTarget.CURL_LEFT) {
            // Left curls in mode 2 mirror the branch above on the left rect: the outer edge is its
            // left side and the fold is measured where it meets x = right.
            RectF leftRect = mRenderer.getPageRect(CurlTarget.CURL_LEFT);

			/*
             * Adjust position to fit the display.
			 */
            if (pointerPos.x <= leftRect.left) {
                // A pointer at or beyond the left page's outer edge means nothing is folded.
                mPageCurl.reset();
                requestRender();
                return;
            }
            if (pointerPos.x > leftRect.right) {
                pointerPos.x = leftRect.right;
            }

			/*
             * Calculate where the fold line crosses the right page edge and
             * keep it within the page's top and bottom.
			 */
            if (dir.y != 0) {
                float diffX = pointerPos.x - leftRect.right;
                // rightY is the y where the fold line meets the left page's right edge. The
                // replacement directions make the fold pass through the top-right or bottom-right
                // corner of the left page.
                float rightY = diffX * dir.x / dir.y + pointerPos.y;
                if (dir.y < 0 && rightY < leftRect.top) {
                    dir.x = (leftRect.top - pointerPos.y);
                    dir.y = (pointerPos.x - leftRect.right);
                } else if (dir.y > 0 && rightY > leftRect.bottom) {
                    dir.x = (pointerPos.y - leftRect.bottom);
                    dir.y = (leftRect.right - pointerPos.x);
                }
            }

        }

        final double dist = Math.sqrt(dir.x * dir.x + dir.y * dir.y);
        if (dist == 0) {
            // A zero direction cannot be normalized.
            mPageCurl.reset();
        } else {
			/*
			 * normalize direction.
			 */
            dir.x /= dist;
            // After normalising, dir is a unit vector, which the mesh's curl call receives
            // together with the texture direction for the current view mode.
            dir.y /= dist;

            mPageCurl.curl(pointerPos, dir, radius, viewMode == 2 ? CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT : CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT);
        }
        requestRender();
    }

    @Override
    public BitmapProvider getBitmapProvider() {
        return mBitmapProvider;
    }

    @Override
    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        // Links the provider to this view and resets to page 0.
        mBitmapProvider = bitmapProvider;
        // Requires a non-null provider. setCurrentIndex(0) then also clears the remembered top
        // line and rebuilds the meshes.
        mBitmapProvider.setView(this);
        setCurrentIndex(0);
    }

    @Override
    public void setBitmapProviderAsync(BitmapProvider bitmapProvider, OnExecute listener) {
        // The provider is applied later on the main thread, so until the listener runs,
        // getBitmapProvider still returns the previous one.
        executeTask(new BitmapProviderSetterAsyncTask(this, bitmapProvider, listener));
    }

    protected void executeTask(AsyncTask<Void, Integer, ?> asyncTask) {
        // From Honeycomb on, the thread-pool executor is chosen explicitly, because plain
        // execute() there runs tasks one after another on a single background thread.
        if (BackwardsCompatibility.isHoneycombOrLater()) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            asyncTask.execute((Void[]) null);
        }
    }

    /**
     * Makes the anchor page the current page.
     */
    @Override
    public void setAnchorPageAsCurrent() {
        if (getPageDimension() == null) {
            // Requires a known page size; before onPageSizeChanged this throws instead of jumping.
            throw new NullPointerException("CurlView not yet Initialized");
        }
        if (mBitmapProvider != null) {
            setCurrentIndex(mBitmapProvider.indexOfAnchor());
        }
    }

    @Override
    public boolean setCurrentPageContainingLine(Line line) {
        return setCurrentPageContainingLine(line.getLineId());
    }

    /**
     * An index of −1 means the line is not in the provider's pages; the page is left unchanged and
     * false is returned.
     */
    private boolean setCurrentPageContainingLine(long lineId) {
        int index = -1;
        if (mBitmapProvider != null) {
            index = mBitmapProvider.indexOfLine(lineId);
            if (index > -1) {
                setCurrentIndex(index);
            }
        }
        return index > -1;
    }

    @Override
    public boolean setCurrentPageContainingBookmark(Bookmark bookmark) {
        return setCurrentPageContainingFormattedLine(bookmark.getLineId(), bookmark.getFormattedContent());
    }

    /**
     * Matches on both the line id and its formatted content, like the bookmark built by
     * getTopBookmarkedLineInCurrentVisiblePage.
     */
    private boolean setCurrentPageContainingFormattedLine(long lineId, CharSequence content) {
        int index = -1;
        if (mBitmapProvider != null) {
            index = mBitmapProvider.indexOfFormattedLine(lineId, content);
            if (index > -1) {
                setCurrentIndex(index);
            }
        }
        return index > -1;
    }

    @Override
    public void setCurrentIndex(int newIndex) {
        // Public jumps render and forget the remembered top line, so a later size change keeps the
        // new page instead of returning to the old line.
        setCurrentIndex(newIndex, true, true);
    }

    private void setCurrentIndex(int newIndex, boolean requestRender, boolean resetLastScreenTopLine) {
        if (mBitmapProvider != null) {
            // The provider's index must change before updatePages, because every mesh offset there
            // is relative to the current page.
            mBitmapProvider.setCurrentPageIndex(newIndex);
        }
        if (resetLastScreenTopLine) {
            mLastScreenTopLine = null;
        }
        // Runs even without a provider; updatePages then returns at once.
        updatePages();
        if (requestRender) {
            // Posted so the render request is issued on the view's thread, even when the caller is
            // another thread.
            post(this::requestRender);
        }
    }

    /**
     * Set if touch pressure affects curl radius.
     *
     * @param enabled if true touch input affects curl radius.
     */
    @Override
    public void setEnableTouchPressure(boolean enabled) {
        mEnableTouchPressure = enabled;
    }

    @Override
    public void setMargins(float singleL, float singleT, float singleR, float singleB) {
        // Single-page margins; the two-page ones are set by the five-argument overload.
        mRenderer.setOnePageModeMargins(singleL, singleT, singleR, singleB);
    }

    @Override
    public void setMargins(float dualL, float dualT, float dualR, float dualB, float dualMiddleBand) {
        mRenderer.setTwoPageModeMargins(dualL, dualT, dualR, dualB, dualMiddleBand);
    }

    @Override
    public void setAutoMargins(Resources resources, boolean firstPageInBook) {
        mRenderer.setAutoMargins(resources, firstPageInBook);
    }

    @Override
    public void setRenderLeftPage(boolean renderLeftPage) {
        // Applied the next time meshes are rebuilt or a curl starts, not immediately.
        mRenderLeftPage = renderLeftPage;
    }

    @Override
    public RectF getRightPageRectangle() {
        // Page rects are in renderer coordinates; both corners are mapped to screen pixels so
        // callers can place overlays.
        RectF pageRect = mRenderer.getPageRect(CurlTarget.CURL_RIGHT);
        PointF leftMargin = new PointF(pageRect.left, pageRect.top);
        PointF rightMargin = new PointF(pageRect.right, pageRect.bottom);
        mRenderer.translateToScreen(leftMargin);
        mRenderer.translateToScreen(rightMargin);
        return new RectF(leftMargin.x, leftMargin.y, rightMargin.x, rightMargin.y);
    }

    @Override
    public RectF getLeftPageRectangle() {
        RectF pageRect = mRenderer.getPageRect(CurlTarget.CURL_LEFT);
        PointF leftMargin = new PointF(pageRect.left, pageRect.top);
        PointF rightMargin = new PointF(pageRect.right, pageRect.bottom);
        mRenderer.translateToScreen(leftMargin);
        mRenderer.translateToScreen(rightMargin);
        return new RectF(leftMargin.x, leftMargin.y, rightMargin.x, rightMargin.y);
    }

    @Override
    public void setPageCurlObserver(PageCurlObserver pageCurlObserver) {
        mPageCurlObserver = pageCurlObserver;
    }

    @Override
    public void setOnViewInitializedObserver(CurlablePageView.OnViewInitializedObserver<BookmarkedLine> onViewInitializedObserver) {
        mOnViewInitializedObserver = onViewInitializedObserver;
    }

    @Override
    public void setOnLongPressListener(CurlablePageView.OnLongPressListener onLongPressListener) {
    }

    @Override
    public void setSizeChangedObserver(SizeChangedObserver sizeChangedObserver) {
    }

    /**
     * Start curl.
     */
    private void startCurl(CurlTarget curlTarget) {
        // The observer is told before any mesh changes. Every branch removes all three meshes,
        // swaps the curl mesh with the mesh on the curling side, fills the swapped-in mesh with
        // neighbouring pages and adds the needed meshes back. The mesh that showed the page being
        // turned keeps its texture and becomes the curl.
        if (mPageCurlObserver != null) {
            mPageCurlObserver.onCurlStart(this, curlTarget);
        }
        CurlDoubleSidedMesh.BackPageTextureDirection direction;
        CurlDoubleSidedMesh tmp;
        CurlDoubleSidedPage front;
        int viewMode = mRenderer.getViewMode();
        // Single-page mode uses RIGHT_TO_LEFT back textures for every mesh.
        if (viewMode == 1) {
            direction = CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT;
            switch (curlTarget) {
                case CURL_RIGHT:
                    // Remove meshes from renderer.
                    mRenderer.removeCurlMesh(mPageLeft);
                    mRenderer.removeCurlMesh(mPageRight);
                    mRenderer.removeCurlMesh(mPageCurl);

                    // Swap meshes.
                    tmp = mPageRight;
                    mPageRight = mPageCurl;
                    mPageCurl = tmp;

                    // The left mesh, whose texture is unchanged, is shown only if a previous page
                    // exists.
                    if (mBitmapProvider.hasMorePages(-1)) {
                        mPageLeft.setFlipTexture(true, direction);
                        mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                        mPageLeft.reset();
                        if (mRenderLeftPage) {
                            mRenderer.addCurlMesh(mPageLeft);
                        }
                    }

                    // The page revealed under the curl is +1, with the same bitmap on both sides
                    // and a translucent white (alpha 51) tint on the back.
                    if (mBitmapProvider.hasMorePages(1)) {
                        front = mPageRight.getTexturePage();
                        RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(1, true);
                        updatePage(front, bitmap, bitmap, null, Color.argb(255 / 5, 255, 255, 255));
                        mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                        mPageRight.setFlipTexture(false, direction);
                        mPageRight.reset();
                        mRenderer.addCurlMesh(mPageRight);
                    }

                    // Add curled page to renderer.
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    // The former right mesh, still holding the current page, now curls from the
                    // right rect; the state is set last, after the meshes are ready.
                    mPageCurl.setFlipTexture(false, direction);
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                    mCurlState = CurlTarget.CURL_RIGHT;
                    break;
                // Turning back in single-page mode: the former left mesh, holding page −1, becomes
                // the curl over the right rect, and the new left mesh is given page −2.
                case CURL_LEFT:
                    // Remove meshes from renderer.
                    mRenderer.removeCurlMesh(mPageLeft);
                    mRenderer.removeCurlMesh(mPageRight);
                    mRenderer.removeCurlMesh(mPageCurl);

                    // Swap meshes.
                    tmp = mPageLeft;
                    mPageLeft = mPageCurl;
                    mPageCurl = tmp;

                    front = mPageLeft.getTexturePage();

                    if (mBitmapProvider.hasMorePages(-2)) {
                        RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(-2, true);
                        updatePage(front, bitmap, bitmap, null, Color.argb(255 / 5, 255, 255, 255));
                        mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                        mPageLeft.setFlipTexture(true, direction);
                        mPageLeft.reset();
                        if (mRenderLeftPage) {
                            mRenderer.addCurlMesh(mPageLeft);
                        }
                    }

                    // The current page stays under the incoming page whenever it is the last page
                    // or a next page exists.
                    if (mBitmapProvider.isCurrentPageTheLastPage() || mBitmapProvider.hasMorePages(1)) {
                        mPageRight.setFlipTexture(false, direction);
                        mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                        mPageRight.reset();
                        mRenderer.addCurlMesh(mPageRight);
                    }

                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    mPageCurl.setFlipTexture(false, direction);
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                    mCurlState = CurlTarget.CURL_LEFT;
                    break;
                default:
                    break;
            }
        } else {
            // Two-page mode uses LEFT_TO_RIGHT back textures for every mesh.
            direction = CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT;
            switch (curlTarget) {
                case CURL_RIGHT:
                    // Remove meshes from renderer.
                    mRenderer.removeCurlMesh(mPageLeft);
                    mRenderer.removeCurlMesh(mPageRight);
                    mRenderer.removeCurlMesh(mPageCurl);

                    // Swap meshes.
                    tmp = mPageRight;
                    mPageRight = mPageCurl;
                    mPageCurl = tmp;

                    final int incrementRecto;
                    // The page on the left stays visible: that is page 0 when the current page is
                    // on the left and −1 when it is on the right.
                    if (mIsCurrentPageOnLeft) {
                        incrementRecto = 0;
                    } else {
                        incrementRecto = -1;
                    }
                    if (mBitmapProvider.hasMorePages(incrementRecto)) {
                        mPageLeft.setFlipTexture(true, direction);
                        mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                        mPageLeft.reset();
                        if (mRenderLeftPage) {
                            mRenderer.addCurlMesh(mPageLeft);
                        }
                    }

                    final int increment;
                    if (mIsCurrentPageOnLeft) {
                        // The right mesh shows the next spread's right page: front +2 and back +3
                        // when the current page is on the right, or front +3 and back +4 when it
                        // is on the left.
                        increment = 4;
                    } else {
                        increment = 3;
                    }

                    if (mBitmapProvider.hasMorePages(increment)) {
                        front = mPageRight.getTexturePage();
                        RecyclingBitmapDrawable fb = mBitmapProvider.getBitmap(increment - 1, true);
                        RecyclingBitmapDrawable bb = mBitmapProvider.getBitmap(increment, true);
                        updatePage(front, fb, bb, null, null);
                        mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                        mPageRight.setFlipTexture(false, direction);
                        mPageRight.reset();
                        mRenderer.addCurlMesh(mPageRight);
                    } else if (mBitmapProvider.hasMorePages(increment - 1)) {
                        front = mPageRight.getTexturePage();
                        RecyclingBitmapDrawable fb = mBitmapProvider.getBitmap(increment - 1, true);
                        updatePage(front, fb, fb, null, Color.argb(255 / 5, 255, 255, 255));
                        mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                        mPageRight.setFlipTexture(false, direction);
                        mPageRight.reset();
                        mRenderer.addCurlMesh(mPageRight);
                    }

                    // Add curled page to renderer.
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    // The curl mesh, which already holds the textures of the right page being
                    // turned, is placed on the right rect unflipped.
                    mPageCurl.setFlipTexture(false, direction);
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                    mCurlState = CurlTarget.CURL_RIGHT;
                    break;
                case CURL_LEFT:
                    // Remove meshes from renderer.
                    mRenderer.removeCurlMesh(mPageLeft);
                    mRenderer.removeCurlMesh(mPageRight);
                    mRenderer.removeCurlMesh(mPageCurl);

                    // Swap meshes.
                    tmp = mPageLeft;
                    mPageLeft = mPageCurl;
                    mPageCurl = tmp;

                    final int incrementVerso;
                    if (!mIsCurrentPageOnLeft) {
                        // Going back, the left mesh shows the previous spread's left page: −4 and
                        // −3 when the current page is on the right, or −3 and −2 when it is on the
                        // left.
                        incrementVerso = -4;
                    } else {
                        incrementVerso = -3;
                    }

                    front = mPageLeft.getTexturePage();

                    if (mBitmapProvider.hasMorePages(incrementVerso)) {
                        updatePage(front, mBitmapProvider.getBitmap(incrementVerso, true),
                                mBitmapProvider.getBitmap(incrementVerso + 1, true), null, null);
                        mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                        mPageLeft.setFlipTexture(true, direction);
                        mPageLeft.reset();
                        if (mRenderLeftPage) {
                            mRenderer.addCurlMesh(mPageLeft);
                        }
                    } else if (mBitmapProvider.hasMorePages(incrementVerso + 1)) {
                        // If only the later page exists, it fills both sides with a tinted front.
                        RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(incrementVerso + 1, true);
                        updatePage(front, bitmap, bitmap, Color.argb(255 / 5, 255, 255, 255), null);
                        mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                        mPageLeft.setFlipTexture(true, direction);
                        mPageLeft.reset();
                        if (mRenderLeftPage) {
                            mRenderer.addCurlMesh(mPageLeft);
                        }
                    }

                    // The right page stays under the incoming page: always when the current page
                    // is on the right, and only if page +1 exists when it is on the left.
                    if (mIsCurrentPageOnLeft) {
                        if (mBitmapProvider.hasMorePages(1)) {
                            mPageRight.setFlipTexture(false, direction);
                            mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                            mPageRight.reset();
                            mRenderer.addCurlMesh(mPageRight);
                        }
                    } else {
                        mPageRight.setFlipTexture(false, direction);
                        mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                        mPageRight.reset();
                        mRenderer.addCurlMesh(mPageRight);
                    }

                    if (viewMode == 1) {
                        mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                        mPageCurl.setFlipTexture(false, CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT);
                    } else {
                        mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                        mPageCurl.setFlipTexture(true, CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT);
                    }
                    // The curl mesh keeps the textures of the left page being turned.
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                    mCurlState = CurlTarget.CURL_LEFT;
                    break;
                default:
                    break;
            }
        }
    }

    private void updatePage(CurlDoubleSidedPage page, RecyclingBitmapDrawable front, RecyclingBitmapDrawable back,
                            Integer frontColor, Integer backColor) {
        // First Update Texture
        page.reset();
        // Identical non-null bitmaps are set once for both sides; otherwise each non-null bitmap
        // goes on its own side. Colours are optional per side, and a null colour leaves that side
        // as reset left it.
        if (front != null && front == back) {
            page.setTexture(front, CurlDoubleSidedPage.SIDE_BOTH);
        } else {
            if (front != null) {
                page.setTexture(front, CurlDoubleSidedPage.SIDE_FRONT);
            }
            if (back != null) {
                page.setTexture(back, CurlDoubleSidedPage.SIDE_BACK);
            }
        }
        if (frontColor != null) {
            page.setColor(frontColor, CurlDoubleSidedPage.SIDE_FRONT);
        }
        if (backColor != null) {
            page.setColor(backColor, CurlDoubleSidedPage.SIDE_BACK);
        }
    }

    /**
     * Updates bitmaps for page meshes.
     */
    private void updatePages() {
        // Rebuilds every mesh from the current page. It does nothing until a provider and a
        // positive size exist. Each mesh gets provider offsets chosen by the curl state and view
        // mode; Integer.MIN_VALUE marks a mesh with no page in that state.
        if (mBitmapProvider == null || mPageBitmapWidth <= 0 || mPageBitmapHeight <= 0) {
            return;
        }
        // Remove meshes from renderer.
        mRenderer.removeCurlMesh(mPageLeft);
        mRenderer.removeCurlMesh(mPageRight);
        mRenderer.removeCurlMesh(mPageCurl);

        // Single-page offsets. Idle: left −1 and right 0. Curling left: left −2 and curl −1.
        // Curling right: right +1 and curl 0.
        if (1 == mRenderer.getViewMode()) {
            int currRight = Integer.MIN_VALUE;
            int currLeft = Integer.MIN_VALUE;
            int currCurr = Integer.MIN_VALUE;

            if (mCurlState == CurlTarget.CURL_LEFT) {
                currLeft = -2;
                currCurr = -1;
            } else if (mCurlState == CurlTarget.CURL_RIGHT) {
                currRight = 1;
                currCurr = 0;
            } else {
                currLeft = -1;
                currRight = 0;
            }
            if (currRight != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currRight)) {
                CurlDoubleSidedPage f = mPageRight.getTexturePage();
                RecyclingBitmapDrawable fb = mBitmapProvider.getBitmap(currRight, true);
                updatePage(f, fb, fb, null, Color.argb(255 / 5, 255, 255, 255));
                mPageRight.setFlipTexture(false, CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT);
                mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                mPageRight.reset();
                mRenderer.addCurlMesh(mPageRight);
            }
            if (currLeft != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currLeft)) {
                CurlDoubleSidedPage bb = mPageLeft.getTexturePage();
                RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(currLeft, true);
                updatePage(bb, bitmap, bitmap, null, Color.argb(255 / 5, 255, 255, 255));
                mPageLeft.setFlipTexture(true, CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT);
                mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                mPageLeft.reset();
                if (mRenderLeftPage) {
                    mRenderer.addCurlMesh(mPageLeft);
                }
            }
            if (currCurr != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currCurr)) {
                CurlDoubleSidedPage b = mPageCurl.getTexturePage();
                RecyclingBitmapDrawable bb = mBitmapProvider.getBitmap(currCurr, true);
                updatePage(b, bb, bb, null, Color.argb(255 / 5, 255, 255, 255));
                // The curl mesh is mirrored on the right rect for a right curl and unmirrored on
                // the left rect otherwise.
                if (mCurlState == CurlTarget.CURL_RIGHT) {
                    mPageCurl.setFlipTexture(true, CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT);
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                } else {
                    mPageCurl.setFlipTexture(false, CurlDoubleSidedMesh.BackPageTextureDirection.RIGHT_TO_LEFT);
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                }
                mPageCurl.reset();
                mRenderer.addCurlMesh(mPageCurl);
            }
        } else {
            // Left and Right
            int currLeftFb = Integer.MIN_VALUE;
            // Two-page offsets, for example when idle. With the current page on the right, the
            // right mesh shows 0 on its front and 1 on its back, and the left mesh shows −2 and
            // −1. With the current page on the left, the pairs become 1/2 and −1/0.
            int currLeftBb = Integer.MIN_VALUE;
            int currRightFb = Integer.MIN_VALUE;
            int currRightBb = Integer.MIN_VALUE;
            int currCurrLower = Integer.MIN_VALUE;
            int currCurrUpper = Integer.MIN_VALUE;
            if (mCurlState == CurlTarget.CURL_LEFT) {
                if (!mIsCurrentPageOnLeft) {
                    currLeftFb = -4;
                    currLeftBb = -3;
                    currCurrLower = -2;
                    currCurrUpper = -1;
                } else {
                    currLeftFb = -3;
                    currLeftBb = -2;
                    currCurrLower = -1;
                    currCurrUpper = 0;
                }
            } else if (mCurlState == CurlTarget.CURL_RIGHT) {
                if (!mIsCurrentPageOnLeft) {
                    currRightFb = 3;
                    currRightBb = 2;
                    currCurrLower = 0;
                    currCurrUpper = 1;
                } else {
                    currRightFb = 4;
                    currRightBb = 3;
                    currCurrLower = 1;
                    currCurrUpper = 2;
                }
            } else {
                if (!mIsCurrentPageOnLeft) {
                    currRightFb = 1;
                    currRightBb = 0;
                    currLeftFb = -2;
                    currLeftBb = -1;
                } else {
                    currRightFb = 2;
                    currRightBb = 1;
                    currLeftFb = -1;
                    currLeftBb = 0;
                }
            }

            // On the right mesh, the Bb offset goes on the front and Fb on the back when the Fb
            // page exists. Otherwise only Bb is used, on both sides, with a tinted back.
            if (currRightBb != Integer.MIN_VALUE && currRightFb != Integer.MIN_VALUE) {
                CurlDoubleSidedPage front = mPageRight.getTexturePage();
                if (currRightFb != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currRightFb)) {
                    RecyclingBitmapDrawable fb = mBitmapProvider.getBitmap(currRightFb, true);
                    RecyclingBitmapDrawable bb = mBitmapProvider.getBitmap(currRightBb, true);
                    updatePage(front, bb, fb, null, null);
                    mPageRight.setFlipTexture(false, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    mPageRight.reset();
                    mRenderer.addCurlMesh(mPageRight);
                } else if (currRightBb != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currRightBb)) {
                    RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(currRightBb, true);
                    updatePage(front, bitmap, bitmap, null, Color.argb(255 / 5, 255, 255, 255));
                    mPageRight.setFlipTexture(false, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageRight.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    mPageRight.reset();
                    mRenderer.addCurlMesh(mPageRight);
                }
            }
            // On the left mesh, Fb goes on the front and Bb on the back. If the Fb page is
            // missing, Bb fills both sides with a tinted front.
            if (currLeftFb != Integer.MIN_VALUE && currLeftBb != Integer.MIN_VALUE) {
                CurlDoubleSidedPage front = mPageLeft.getTexturePage();
                if (currLeftFb != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currLeftFb)) {
                    RecyclingBitmapDrawable fb = mBitmapProvider.getBitmap(currLeftFb, true);
                    RecyclingBitmapDrawable bb = mBitmapProvider.getBitmap(currLeftBb, true);
                    updatePage(front, fb, bb, null, null);
                    mPageLeft.setFlipTexture(true, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                    mPageLeft.reset();
                    if (mRenderLeftPage) {
                        mRenderer.addCurlMesh(mPageLeft);
                    }
                } else if (currLeftBb != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currLeftBb)) {
                    RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(currLeftBb, true);
                    updatePage(front, bitmap, bitmap, Color.argb(255 / 5, 255, 255, 255), null);
                    mPageLeft.setFlipTexture(true, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageLeft.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                    mPageLeft.reset();
                    if (mRenderLeftPage) {
                        mRenderer.addCurlMesh(mPageLeft);
                    }
                }
            }
            // The curl mesh carries the lower offset on its front and the upper on its back. Left
            // curls check the lower page first and right curls the upper, and each falls back to
            // the other page alone on both sides.
            CurlDoubleSidedPage front = mPageCurl.getTexturePage();
            if (mCurlState == CurlTarget.CURL_LEFT) {
                if (currCurrLower != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currCurrLower)) {
                    RecyclingBitmapDrawable bb = mBitmapProvider.getBitmap(currCurrLower, true);
                    RecyclingBitmapDrawable fb = mBitmapProvider.getBitmap(currCurrUpper, true);
                    updatePage(front, bb, fb, null, null);
                    mPageCurl.setFlipTexture(false, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                } else if (currCurrUpper != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currCurrUpper)) {
                    RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(currCurrUpper, true);
                    updatePage(front, bitmap, bitmap, Color.argb(255 / 5, 255, 255, 255), null);
                    mPageCurl.setFlipTexture(false, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_LEFT));
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                }
            } else if (mCurlState == CurlTarget.CURL_RIGHT) {
                if (currCurrUpper != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currCurrUpper)) {
                    RecyclingBitmapDrawable bb = mBitmapProvider.getBitmap(currCurrLower, true);
                    RecyclingBitmapDrawable fb = mBitmapProvider.getBitmap(currCurrUpper, true);
                    updatePage(front, bb, fb, null, null);
                    mPageCurl.setFlipTexture(true, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                } else if (currCurrLower != Integer.MIN_VALUE && mBitmapProvider.hasMorePages(currCurrLower)) {
                    RecyclingBitmapDrawable bitmap = mBitmapProvider.getBitmap(currCurrLower, true);
                    updatePage(front, bitmap, bitmap, null, Color.argb(255 / 5, 255, 255, 255));
                    mPageCurl.setFlipTexture(true, CurlDoubleSidedMesh.BackPageTextureDirection.LEFT_TO_RIGHT);
                    mPageCurl.setRect(mRenderer.getPageRect(CurlTarget.CURL_RIGHT));
                    mPageCurl.reset();
                    mRenderer.addCurlMesh(mPageCurl);
                }
            }
        }
    }

    /**
     * Calculates positions for the curl.
     *
     * @param pointerPos The position of the pointer.
     */
    private void updateCurlPos(PointerPosition pointerPos) {
        // Default curl radius.
        double radius = (double) (mRenderer.getPageRect(CurlTarget.CURL_RIGHT).width() / 3)
                * Math.max(1.0f - pointerPos.mPressure, 0.0f);

        // The radius above is a third of the right page width times (1 − pressure). For example,
        // width 1.2 at the fixed pressure 0.8 gives 0.4 · 0.2 = 0.08.
        mCurlPos.set(pointerPos.mPos);

        // If curl happens on right page, or on left page on two page mode,
        // curl along the drag vector.

        int viewMode = mRenderer.getViewMode();
        // The fold direction is the drag vector from the snapped start point to the pointer.
        if (mCurlState == CurlTarget.CURL_RIGHT
                || (mCurlState == CurlTarget.CURL_LEFT && viewMode == 2)) {
            mCurlDir.x = mCurlPos.x - mDragStartPos.x;
            mCurlDir.y = mCurlPos.y - mDragStartPos.y;
            float dist = (float) Math.sqrt(mCurlDir.x * mCurlDir.x + mCurlDir.y
                    * mCurlDir.y);

            float pageWidth = mRenderer.getPageRect(CurlTarget.CURL_RIGHT).width();

			/*
			 * Shrink the curl once the drag comes close to twice the page
			 * width.
			 */
            double curlLen = radius * Math.PI;
            // curlLen, π times the radius, is half the curl's circumference. Once the drag nears
            // twice the page width, the curl shrinks to the remaining length and becomes 0 at 2w.
            // For example, width 1, radius 0.08 and curlLen ≈ 0.251: a drag of 1.9 exceeds 1.749,
            // so curlLen becomes 0.1 and the radius ≈ 0.032.
            if (dist > (pageWidth * 2) - curlLen) {
                curlLen = Math.max((pageWidth * 2) - dist, 0f);
                radius = curlLen / Math.PI;
            }

			/*
			 * Set curl position.
			 */
            if (dist >= curlLen) {
                // Past curlLen, the fold sits behind the pointer by half the excess: dist 1.0 and
                // curlLen 0.25 move it back 0.375 toward the start. Shorter drags push it ahead by
                // sin(sqrt(dist/curlLen)·π)·radius, which is 0 at both ends.
                double translate = (dist - curlLen) / 2;
                mCurlPos.x -= mCurlDir.x * translate / dist;
                mCurlPos.y -= mCurlDir.y * translate / dist;
            } else {
                double translate = Math.sin(Math.sqrt(dist / curlLen) * Math.PI) * radius;
                mCurlPos.x += mCurlDir.x * translate / dist;
                mCurlPos.y += mCurlDir.y * translate / dist;
            }
        } else if (mCurlState == CurlTarget.CURL_LEFT) {
            // Mode-1 left curl: the radius is limited to the pointer's distance from the page's
            // left edge (never negative), and the pointer is shifted left by the smaller of its
            // distance to the right edge and the radius.
            float pageLeftX = mRenderer.getPageRect(CurlTarget.CURL_RIGHT).left;
            radius = Math.max(Math.min(mCurlPos.x - pageLeftX, radius), 0.0);

            float pageRightX = mRenderer.getPageRect(CurlTarget.CURL_RIGHT).right;
            mCurlPos.x -= Math.min(pageRightX - mCurlPos.x, radius);
            mCurlDir.x = mCurlPos.x + mDragStartPos.x;
            mCurlDir.y = mCurlPos.y - mDragStartPos.y;
        } else {
            // No curl in progress, so nothing is recomputed.
            return;
        }

        setCurlPos(mCurlPos, mCurlDir, radius);
    }

    @Override
    public Pair<Integer, Integer> findText(String text, SearchType searchType) {
        // Searches forward from the page after the current one, wrapping round to the first page,
        // and moves to the first page with a match. It returns the matched page's screen left x
        // and the match's y, or null.
        GurbaniSearchApplication app = getApplicationContext();
        BitmapProvider bitmapProvider = getBitmapProvider();
        List<FormattedPage<FormattedLine.LineMeta<Line>>> pages = bitmapProvider.getFormattedPages();
        int currentPageIndex = bitmapProvider.getCurrentPageIndex();
        int findTextPageIndex = -1;
        int startIndex;
        int currentlyVisibleYOrigin = -1;
        boolean wrapped = false;

        int count = pages.size();
        // If the current page is the last one or beyond, the search runs from 0 up to the current
        // page and counts as already wrapped. For example, 10 pages with current 9 searches 0 to
        // 9.
        int maxIncrement = count - 1;

        if (currentPageIndex >= maxIncrement) {
            startIndex = 0;
            maxIncrement = currentPageIndex;
            wrapped = true;
        } else {
            startIndex = currentPageIndex + 1;
        }

        if (SearchType.SEARCH_BY_PAGE_NUMBER == searchType) {
            // Page numbers are 1-based, so "5" means index 4. Integer.parseInt throws for
            // non-numeric text. No y origin is set on this path, so the method moves the page but
            // returns null.
            findTextPageIndex = Integer.parseInt(text) - 1;
        } else {
            search:
            for (int i = startIndex; i <= maxIncrement; i++) {
                FormattedPage<FormattedLine.LineMeta<Line>> page = pages.get(i);

                List<FormattedLine<FormattedLine.LineMeta<Line>>> formattedLines = page.getLines();

                for (int lineCount = 0; lineCount < formattedLines.size(); lineCount++) {
                    FormattedLine<FormattedLine.LineMeta<Line>> line = formattedLines.get(lineCount);

                    FormattedLine.ContentType contentType = FormattedLine.getContentType(line);

                    // Only Gurmukhi lines are tested, plus Hindi lines when Hindi-only text is
                    // enabled; other content types are skipped.
                    if ((FormattedLine.ContentType.GURMUKHI == contentType)
                            || (app.isOnlyHindiTextEnabled() && (FormattedLine.ContentType.HINDI == contentType))) {
                        Line parentLine = FormattedLine.getParentLine(line);
                        String lineToTest = "";

                        switch (searchType) {
                            // Stored first characters are converted to Hindi in Hindi-only mode,
                            // so the query is compared in the script being shown.
                            case SEARCH_BY_FIRST_CHAR:
                                lineToTest = parentLine.getFirstChars();
                                if (app.isOnlyHindiTextEnabled()) {
                                    lineToTest = GurmukhiToHindiFontMapper.convert(lineToTest);
                                }
                                if (lineToTest.contains(text)) {
                                    findTextPageIndex = i;
                                    // The reported y is the line's origin minus half its height.
                                    currentlyVisibleYOrigin = (int) line.getOriginY()
                                            - line.getLineHeight() / 2;
                                    break search;
                                }
                                break;

                            case SEARCH_BY_PHRASE:
                                lineToTest = parentLine.getContent();
                                if (app.isOnlyHindiTextEnabled()) {
                                    lineToTest = GurmukhiToHindiFontMapper.convert(lineToTest);
                                }
                                if (lineToTest.contains(text)) {
                                    findTextPageIndex = i;
                                    currentlyVisibleYOrigin = (int) line.getOriginY()
                                            - line.getLineHeight() / 2;
                                    break search;
                                }
                                break;

                            case SEARCH_BY_LINE_ID:
                                // Line ids must match exactly, unlike the substring tests above.
                                lineToTest = parentLine.getLineId() + "";
                                if (lineToTest.contentEquals(text)) {
                                    findTextPageIndex = i;
                                    currentlyVisibleYOrigin = (int) line.getOriginY()
                                            - line.getLineHeight() / 2;
                                    break search;
                                }
                                break;

                            default:
                                throw new IllegalArgumentException("Search Type " + searchType.name()
                                        + " not supported for CurlView");
                        }
                    }
                }

                // After the last page, continue from the first page up to the current one.
                if (i == maxIncrement && !wrapped) {
                    // After the last page the loop restarts at 0, since i = −1 plus the loop's
                    // increment gives 0, and stops at the current page. For example, with 10 pages
                    // and current 4 it searches 5 to 9, then 0 to 4, so the current page is
                    // searched last.
                    maxIncrement = currentPageIndex;
                    i = -1;
                    wrapped = true;
                }
            }
        }
        int currentlyVisibleDisplayIndex = -1;
        // In two-page mode the target keeps the current spread pairing, judged by the parity of
        // its distance from the current page. For example, with the current page 4 on the left, a
        // match on 6 becomes current with the left page's x. A match on 7 sets 6 as current and
        // reports the right page's x. A negative odd difference gives a remainder of −1, so it
        // also counts as odd.
        if (findTextPageIndex >= 0 && findTextPageIndex <= maxIncrement) {
            if (getViewMode() == 2) {
                if (mIsCurrentPageOnLeft) {
                    if (((findTextPageIndex - currentPageIndex) % 2) == 0) {
                        setCurrentIndex(findTextPageIndex);
                        currentlyVisibleDisplayIndex = (int) getLeftPageRectangle().left;
                    } else if (findTextPageIndex > 0) {
                        findTextPageIndex = findTextPageIndex - 1;
                        setCurrentIndex(findTextPageIndex);
                        currentlyVisibleDisplayIndex = (int) getRightPageRectangle().left;
                    } else {
                        setCurrentIndex(findTextPageIndex);
                        currentlyVisibleDisplayIndex = (int) getLeftPageRectangle().left;
                    }
                } else {
                    // With the current page on the right, an even distance keeps the match on the
                    // right. An odd one moves to the following page, when it lies inside the
                    // current line group's page count, so the match shows on the left.
                    if (((findTextPageIndex - currentPageIndex) % 2) == 0) {
                        setCurrentIndex(findTextPageIndex);
                        currentlyVisibleDisplayIndex = (int) getRightPageRectangle().left;
                    } else if ((findTextPageIndex + 1) < getBitmapProvider().getPageCountInCurrentLineGroup()) {
                        findTextPageIndex = findTextPageIndex + 1;
                        setCurrentIndex(findTextPageIndex);
                        currentlyVisibleDisplayIndex = (int) getLeftPageRectangle().left;
                    } else {
                        setCurrentIndex(findTextPageIndex);
                        currentlyVisibleDisplayIndex = (int) getRightPageRectangle().left;
                    }

                }
            } else {
                setCurrentIndex(findTextPageIndex);
                currentlyVisibleDisplayIndex = (int) getRightPageRectangle().left;
            }
        }
        // A result needs both a y from a text match and a page x; otherwise null is returned.
        if ((currentlyVisibleYOrigin >= 0) && (currentlyVisibleDisplayIndex >= 0)) {
            return new Pair<Integer, Integer>(currentlyVisibleDisplayIndex, currentlyVisibleYOrigin);
        } else {
            return null;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Line topLine = getTopLineInCurrentVisiblePage();
        // Long.MIN_VALUE marks that no top line was visible.
        return new SavedState(superState, (topLine != null) ? topLine.getLineId() : Long.MIN_VALUE);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built by onSaveInstanceState, or the cast fails.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        long topLineId = savedState.topLineId;
        if (Long.MIN_VALUE != topLineId) {
            // The restored line is only remembered; the next onPageSizeChanged jumps to its page.
            // Without a provider the saved id is dropped.
            if (mBitmapProvider != null) {
                mLastScreenTopLine = mBitmapProvider.getLine(topLineId);
            }
        }
    }

    /**
     * Writes the superclass state and then the top line id; the Parcel constructor reads them back
     * in that same order.
     */
    static class SavedState extends BaseSavedState {

        long topLineId;

        SavedState(Parcelable superState, long topLineId) {
            super(superState);
            this.topLineId = topLineId;
        }

        private SavedState(Parcel in) {
            super(in);
            this.topLineId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(this.topLineId);
        }

        /**
         * Parcelable types need this static CREATOR so the platform can rebuild the state from a
         * Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public String toString() {
            return "ContinousCurlView.SavedState" + "{" + Integer.toHexString(System.identityHashCode(this)) + " topLineId=" + topLineId + "}";
        }
    }

    @Override
    public int getViewMode() {
        return mRenderer.getViewMode();
    }

    public GurbaniSearchApplication getApplicationContext() {
        // Assumes the application object is a GurbaniSearchApplication; any other type makes the
        // cast throw.
        return (GurbaniSearchApplication) getContext().getApplicationContext();
    }

    private void dispatchLongPress() {
    }

    @Override
    public boolean isOnLastPage(Bookmark bookmark) {
        // Answers true when there is no bookmark, no provider, or the bookmark's line is not found
        // in the pages.
        if (bookmark != null && mBitmapProvider != null) {
            int index = mBitmapProvider.indexOfFormattedLine(bookmark.getLineId(), bookmark.getFormattedContent());
            if (index > -1) {
                return mBitmapProvider.isLastPage(index);
            }
        }
        return true;
    }

    @Override
    public boolean isCurrentPageTheLastPage() {
        // With no provider, the view reports that it is on the last page.
        return mBitmapProvider == null ? true : mBitmapProvider.isCurrentPageTheLastPage();
    }
}
