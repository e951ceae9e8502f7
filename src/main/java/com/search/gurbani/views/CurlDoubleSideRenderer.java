/*
 * Renders the page meshes of a curl view with OpenGL ES 1.0 and keeps the page rectangles that
 * meshes are placed in. The GL callbacks and most setters and getters lock the object for the
 * fields they share, and the observer is called outside the lock. onSurfaceChanged sets the view
 * rectangle and projection, then updatePageRects splits it into page rectangles by the margins and
 * reports the page size in pixels. onDrawFrame clears to the background colour, draws the book's
 * centre band when the border is on in two-page mode, then draws each mesh in the order added.
 */
package com.search.gurbani.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.TypedValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the page meshes of a curl view. The view is mapped to renderer coordinates running from
 * -ratio to ratio across and from 1 (top) to -1 (bottom). One page (view mode 1) or two facing
 * pages with the book's centre between them (view mode 2) fill the view, less the margins.
 */
public class CurlDoubleSideRenderer<T> extends CurlRenderer implements GLSurfaceView.Renderer {

    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    // Margins used by setAutoMargins, in dp.
    private static final float AUTO_MARGIN_DP = 8;
    private static final float AUTO_MIDDLE_BAND_DP = 16;

    private final Context mContext;
    private final Observer<T> mObserver;
    private final int mBookCenterResId;
    private final List<CurlDoubleSidedMesh> mCurlMeshes = new ArrayList<>();
    private final RectF mViewRect = new RectF();
    private final RectF mPageRectLeft = new RectF();
    private final RectF mPageRectRight = new RectF();
    // Margins as fractions of the view: left, top, right, bottom and the band between two pages.
    private final float[] mOnePageMargins = new float[4];
    private final float[] mTwoPageMargins = new float[5];
    /**
     * Written by enableBorder without the lock; volatile makes the new value visible to the GL
     * thread that reads it.
     */
    private volatile boolean mBorderEnabled;
    private boolean mAutoViewMode = false;
    private int mViewMode = SHOW_ONE_PAGE;
    private int mViewportWidth;
    private int mViewportHeight;
    private int mBackgroundColor = Color.WHITE;
    /**
     * -1 means no texture yet; drawBookCenter creates it on first use.
     */
    private int mBookCenterTextureId = -1;
    /**
     * Four vertices of two floats of four bytes each, 32 bytes, in native byte order as GL reads
     * it.
     */
    private final FloatBuffer mBandVertices = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer mBandTexCoords = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public CurlDoubleSideRenderer(Context context, Observer<T> observer, int bookCenterResId, boolean borderEnabled) {
        mContext = context;
        mObserver = observer;
        mBookCenterResId = bookCenterResId;
        mBorderEnabled = borderEnabled;
    }

    /**
     * With auto view mode, a view wider than high shows two pages, otherwise one.
     */
    public synchronized void setAutoViewMode(boolean autoViewMode) {
        mAutoViewMode = autoViewMode;
    }

    public synchronized int getViewMode() {
        return mViewMode;
    }

    /**
     * The border is the margin around the pages with the book's centre; without it the pages fill
     * the view.
     */
    public void enableBorder(boolean enable) {
        mBorderEnabled = enable;
        updatePageRects();
    }

    public synchronized void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setOnePageModeMargins(float left, float top, float right, float bottom) {
        synchronized (this) {
            mOnePageMargins[0] = left;
            mOnePageMargins[1] = top;
            mOnePageMargins[2] = right;
            mOnePageMargins[3] = bottom;
        }
        updatePageRects();
    }

    public void setTwoPageModeMargins(float left, float top, float right, float bottom, float middleBand) {
        synchronized (this) {
            mTwoPageMargins[0] = left;
            mTwoPageMargins[1] = top;
            mTwoPageMargins[2] = right;
            mTwoPageMargins[3] = bottom;
            mTwoPageMargins[4] = middleBand;
        }
        updatePageRects();
    }

    /**
     * Derives the margins from the display's density: a small even margin, and a wider band
     * between two pages for the book's centre. Without allowAutoMargin the margins are cleared.
     */
    public void setAutoMargins(Resources resources, boolean allowAutoMargin) {
        if (!allowAutoMargin) {
            setOnePageModeMargins(0, 0, 0, 0);
            setTwoPageModeMargins(0, 0, 0, 0, 0);
            return;
        }
        final int widthPx = resources.getDisplayMetrics().widthPixels;
        final int heightPx = resources.getDisplayMetrics().heightPixels;
        final float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AUTO_MARGIN_DP, resources.getDisplayMetrics());
        final float band = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AUTO_MIDDLE_BAND_DP, resources.getDisplayMetrics());
        final float mx = widthPx > 0 ? margin / widthPx : 0;
        final float my = heightPx > 0 ? margin / heightPx : 0;
        setOnePageModeMargins(mx, my, mx, my);
        setTwoPageModeMargins(mx, my, mx, my, widthPx > 0 ? band / widthPx : 0);
    }

    public synchronized RectF getPageRect(CurlablePageView.CurlTarget target) {
        return target == CurlablePageView.CurlTarget.CURL_LEFT ? mPageRectLeft : mPageRectRight;
    }

    public synchronized void addCurlMesh(CurlDoubleSidedMesh mesh) {
        // Removing first keeps a mesh in the list once; re-adding moves it to the end, so it is
        // drawn last and, with depth testing off, over the others.
        removeCurlMesh(mesh);
        mCurlMeshes.add(mesh);
    }

    public synchronized void removeCurlMesh(CurlDoubleSidedMesh mesh) {
        while (mCurlMeshes.remove(mesh)) {
            // a mesh is held at most once
        }
    }

    /**
     * Turns a point in view pixels into renderer coordinates.
     */
    public synchronized void translate(PointF pt) {
        // E.g. a 1080 by 1920 viewport has ratio 0.5625; pixel (540, 960) gives x = -0.5625 +
        // 1.125 × 540 / 1080 = 0 and y = 1 - 2 × 960 / 1920 = 0, the centre.
        pt.x = mViewRect.left + (mViewRect.width() * pt.x / mViewportWidth);
        pt.y = mViewRect.top - (-mViewRect.height() * pt.y / mViewportHeight);
    }

    /**
     * Turns a point in renderer coordinates into view pixels.
     */
    public synchronized void translateToScreen(PointF pt) {
        pt.x = (pt.x - mViewRect.left) * mViewportWidth / mViewRect.width();
        // The inverse of translate; height() is negative here (bottom below top), which the minus
        // signs undo, so renderer y 1 maps to pixel 0.
        pt.y = (mViewRect.top - pt.y) * mViewportHeight / -mViewRect.height();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        synchronized (this) {
            // A newly created surface's GL context holds none of the old textures, so the book
            // centre texture is loaded again on the next draw.
            mBookCenterTextureId = -1;
        }
        mObserver.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // The observer's value from before the view and projection are set is handed back to it
        // afterwards.
        final T value = mObserver.onSurfaceBeforeInitialized();
        synchronized (this) {
            mViewportWidth = width;
            mViewportHeight = height;
            // Height always spans 2 units and width 2 × ratio, so one unit is the same number of
            // pixels on both axes.
            final float ratio = (float) width / height;
            mViewRect.top = 1.0f;
            mViewRect.bottom = -1.0f;
            mViewRect.left = -ratio;
            mViewRect.right = ratio;
            if (mAutoViewMode) {
                // Without auto view mode the mode stays as it was, one page by default.
                mViewMode = width > height ? SHOW_TWO_PAGES : SHOW_ONE_PAGE;
            }
        }
        // Outside the block so that the observer call inside it is not made under the lock.
        updatePageRects();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Maps the view rectangle onto the whole viewport, with 1 at the top and -1 at the bottom.
        GLU.gluOrtho2D(gl, mViewRect.left, mViewRect.right, mViewRect.bottom, mViewRect.top);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        mObserver.onSurfaceAfterInitialized(value);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Called before the lock is taken, so meshes it adds or removes through the synchronized
        // methods take effect in this frame.
        mObserver.onDrawFrame();
        synchronized (this) {
            gl.glClearColor(Color.red(mBackgroundColor) / 255f, Color.green(mBackgroundColor) / 255f,
                    Color.blue(mBackgroundColor) / 255f, Color.alpha(mBackgroundColor) / 255f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glLoadIdentity();
            if (mBorderEnabled && mViewMode == SHOW_TWO_PAGES) {
                drawBookCenter(gl);
            }
            for (CurlDoubleSidedMesh mesh : mCurlMeshes) {
                mesh.onDrawFrame(gl);
            }
        }
    }

    /**
     * Draws the book's centre image in the band between the two pages.
     */
    private void drawBookCenter(GL10 gl) {
        if (mBookCenterTextureId == -1) {
            final Bitmap source = BitmapFactory.decodeResource(mContext.getResources(), mBookCenterResId);
            // On a failed decode nothing is drawn and the id stays -1, so decoding is tried again
            // on the next frame.
            if (source == null) {
                return;
            }
            // Scaled into a small power-of-two texture, which every GL ES 1.0 device accepts.
            final Bitmap texture = Bitmap.createScaledBitmap(source, 64, 256, true);
            final int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            mBookCenterTextureId = ids[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mBookCenterTextureId);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
            // texImage2D has copied the pixels into GL, so both bitmaps can be freed; the check
            // avoids recycling one bitmap twice when scaling returns the source itself.
            if (texture != source) {
                texture.recycle();
            }
            source.recycle();
        }
        final float left = mPageRectLeft.right;
        final float right = mPageRectRight.left;
        // An empty band, e.g. with the middle-band margin 0, is not drawn.
        if (right <= left) {
            return;
        }
        mBandVertices.position(0);
        // Strip order top-left, bottom-left, top-right, bottom-right, matching the texture
        // coordinates below with t 0 at the top; both pages share top and bottom in two-page mode,
        // so the left page's are used.
        mBandVertices.put(new float[]{left, mPageRectLeft.top, left, mPageRectLeft.bottom,
                right, mPageRectLeft.top, right, mPageRectLeft.bottom});
        mBandVertices.position(0);
        mBandTexCoords.position(0);
        mBandTexCoords.put(new float[]{0, 0, 0, 1, 1, 0, 1, 1});
        mBandTexCoords.position(0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mBookCenterTextureId);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mBandVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mBandTexCoords);
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Recomputes the page rectangles and tells the observer the page size in pixels.
     */
    private void updatePageRects() {
        final int bitmapW;
        final int bitmapH;
        synchronized (this) {
            // Nothing can be laid out before onSurfaceChanged has set the view rect.
            if (mViewRect.width() == 0 || mViewRect.height() == 0) {
                return;
            }
            final float w = mViewRect.width();
            final float h = -mViewRect.height(); // top is above bottom
            if (mViewMode == SHOW_ONE_PAGE) {
                // Without the border the margins count as zero and the page fills the view.
                final float[] m = mBorderEnabled ? mOnePageMargins : new float[4];
                mPageRectRight.set(mViewRect);
                mPageRectRight.left += w * m[0];
                mPageRectRight.top -= h * m[1];
                mPageRectRight.right -= w * m[2];
                mPageRectRight.bottom += h * m[3];
                mPageRectLeft.set(mPageRectRight);
                // The left rect is the right one moved a full page width left, so its right edge
                // meets the right page's left edge.
                mPageRectLeft.offset(-mPageRectRight.width(), 0);
            } else {
                final float[] m = mBorderEnabled ? mTwoPageMargins : new float[5];
                // E.g. ratio 1.6 gives w 3.2; with a middle band of 0.03 the half band is 3.2 ×
                // 0.03 / 2 = 0.048, so the right page starts at 0.048 and the left page ends at
                // -0.048.
                final float halfBand = w * m[4] / 2;
                mPageRectRight.set(mViewRect);
                mPageRectRight.left = mViewRect.centerX() + halfBand;
                mPageRectRight.top -= h * m[1];
                mPageRectRight.right -= w * m[2];
                mPageRectRight.bottom += h * m[3];
                mPageRectLeft.set(mViewRect);
                mPageRectLeft.right = mViewRect.centerX() - halfBand;
                mPageRectLeft.left += w * m[0];
                mPageRectLeft.top -= h * m[1];
                mPageRectLeft.bottom += h * m[3];
            }
            // Page size in pixels from the right page; e.g. a 1920 by 1200 viewport in two-page
            // mode without border has a right page 1.6 units wide, giving 1.6 × 1920 / 3.2 = 960
            // by 1200.
            bitmapW = (int) ((mPageRectRight.width() * mViewportWidth) / w);
            bitmapH = (int) ((-mPageRectRight.height() * mViewportHeight) / h);
        }
        // Reported outside the lock, on each recomputation even if the size is unchanged.
        mObserver.onPageSizeChanged(bitmapW, bitmapH);
    }
}
