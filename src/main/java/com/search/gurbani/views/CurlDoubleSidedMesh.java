package com.search.gurbani.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A page as a grid of vertices that can be curled around a cylinder. Faces turned towards the
 * viewer show one side of its CurlDoubleSidedPage, faces turned away (the part folded over) show
 * the other, mirrored, as a real sheet would.
 */
public class CurlDoubleSidedMesh {

    /**
     * Which way pages are turned in the spread the mesh belongs to.
     */
    public enum BackPageTextureDirection {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT
    }

    private final int mDivisions;
    private final int mVertexCount;
    private final float[] mGridX; // 0..1 across the page
    private final float[] mGridY; // 0..1 down the page
    private final FloatBuffer mVertices;
    private final FloatBuffer mTexCoordsFacing;
    private final FloatBuffer mTexCoordsTurned;
    private final ShortBuffer mIndices;
    private final int mIndexCount;
    private final RectF mRect = new RectF();
    private final CurlDoubleSidedPage mTexturePage = new CurlDoubleSidedPage();
    private final float[] mTextureExtent = new float[]{1f, 1f, 1f, 1f}; // u, v of front; u, v of back
    private boolean mFlipTexture = false;
    private BackPageTextureDirection mBackPageTextureDirection = BackPageTextureDirection.RIGHT_TO_LEFT;
    private int[] mTextureIds = null;
    private boolean mHasTexture[] = new boolean[2];

    /**
     * @param maxCurlSplits how finely the curl is divided; the grid has twice as many cells
     *                      across each way
     */
    public CurlDoubleSidedMesh(int maxCurlSplits, Context context) {
        // At least 2 divisions. Indices are 16 bit, so (divisions + 1)² must not exceed 65536.
        // Example: 10 splits give 20 divisions, 441 vertices and 2400 indices.
        mDivisions = Math.max(maxCurlSplits, 1) * 2;
        final int side = mDivisions + 1;
        mVertexCount = side * side;
        mGridX = new float[mVertexCount];
        mGridY = new float[mVertexCount];
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                mGridX[row * side + col] = (float) col / mDivisions;
                mGridY[row * side + col] = (float) row / mDivisions;
            }
        }
        mVertices = allocateFloats(mVertexCount * 3);
        mTexCoordsFacing = allocateFloats(mVertexCount * 2);
        mTexCoordsTurned = allocateFloats(mVertexCount * 2);
        // Two triangles per cell with three indices each.
        mIndexCount = mDivisions * mDivisions * 6;
        mIndices = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int row = 0; row < mDivisions; row++) {
            for (int col = 0; col < mDivisions; col++) {
                final short topLeft = (short) (row * side + col);
                final short bottomLeft = (short) ((row + 1) * side + col);
                // Counter-clockwise as seen from the front while the page lies flat.
                mIndices.put(topLeft).put(bottomLeft).put((short) (topLeft + 1));
                mIndices.put(bottomLeft).put((short) (bottomLeft + 1)).put((short) (topLeft + 1));
            }
        }
        mIndices.position(0);
        // mRect is still empty here, so every vertex lies at the origin until setRect and reset or
        // curl are called.
        updateTexCoords();
        reset();
    }

    private static FloatBuffer allocateFloats(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public CurlDoubleSidedPage getTexturePage() {
        return mTexturePage;
    }

    /**
     * Sets the rectangle, in renderer coordinates (top above bottom), the page lies in.
     */
    public synchronized void setRect(RectF rect) {
        // Vertices are not moved; call reset or curl afterwards.
        mRect.set(rect);
    }

    /**
     * With flipTexture set, the side facing the viewer shows the page's back texture (a page
     * already turned over); otherwise its front.
     */
    public synchronized void setFlipTexture(boolean flipTexture, BackPageTextureDirection direction) {
        mFlipTexture = flipTexture;
        mBackPageTextureDirection = direction;
        updateTexCoords();
    }

    /**
     * Lays the page flat in its rectangle.
     */
    public synchronized void reset() {
        mVertices.position(0);
        for (int i = 0; i < mVertexCount; i++) {
            mVertices.put(mRect.left + mGridX[i] * mRect.width());
            // In renderer coordinates bottom is less than top, so a grid y of 0 to 1 runs down the
            // page.
            mVertices.put(mRect.top + mGridY[i] * (mRect.bottom - mRect.top));
            mVertices.put(0f);
        }
        mVertices.position(0);
    }

    /**
     * Forgets the GL textures, e.g. once the GL surface was recreated; they are loaded again on the
     * next frame.
     */
    public synchronized void resetTexture() {
        // The ids belong to the old context. onDrawFrame creates new ones, and the changed flag
        // forces the bitmaps to be uploaded again.
        mTextureIds = null;
        mTexturePage.setTexturesChanged(true);
    }

    /**
     * Curls the page around a cylinder of the radius given. The fold line passes through curlPos
     * at right angles to curlDir; the part of the page behind the fold (against curlDir) is wound
     * around the cylinder and, past half its circumference, lies turned over on the rest.
     */
    public synchronized void curl(PointF curlPos, PointF curlDir, double radius, BackPageTextureDirection direction) {
        mBackPageTextureDirection = direction;
        // The length of sheet that wraps halfway round the cylinder and comes back facing down.
        final double halfCircumference = Math.PI * radius;
        mVertices.position(0);
        for (int i = 0; i < mVertexCount; i++) {
            final float x = mRect.left + mGridX[i] * mRect.width();
            final float y = mRect.top + mGridY[i] * (mRect.bottom - mRect.top);
            // Distance of the vertex from the fold along the curl direction, and along the fold.
            final double along = (x - curlPos.x) * curlDir.x + (y - curlPos.y) * curlDir.y;
            final double across = -(x - curlPos.x) * curlDir.y + (y - curlPos.y) * curlDir.x;
            double newAlong = along;
            double z = 0;
            // Vertices on or ahead of the fold stay flat.
            if (along < 0) {
                final double s = -along; // length of sheet between the fold and the vertex
                if (radius > 0 && s < halfCircumference) {
                    // Example: radius 0.1 and s 0.157 give an angle of π/2, so newAlong is -0.1
                    // and z is 0.1. At s = π·r, newAlong is about 0 and z is 0.2.
                    final double angle = s / radius;
                    newAlong = -radius * Math.sin(angle);
                    z = radius * (1 - Math.cos(angle));
                } else {
                    // Past half the circumference, the sheet lies flat at height 2r and runs
                    // forward from the fold. With radius 0 it is folded flat at once.
                    newAlong = s - halfCircumference;
                    z = 2 * radius;
                }
            }
            // Rotates back from fold coordinates into renderer coordinates.
            mVertices.put((float) (curlPos.x + newAlong * curlDir.x - across * curlDir.y));
            mVertices.put((float) (curlPos.y + newAlong * curlDir.y + across * curlDir.x));
            mVertices.put((float) z);
        }
        mVertices.position(0);
    }

    private void updateTexCoords() {
        // Slot 0 is the front and slot 1 the back. These index mTextureExtent and the textures,
        // not the page's side constants.
        final int facingSide = mFlipTexture ? 1 : 0;
        final int turnedSide = mFlipTexture ? 0 : 1;
        mTexCoordsFacing.position(0);
        mTexCoordsTurned.position(0);
        for (int i = 0; i < mVertexCount; i++) {
            mTexCoordsFacing.put(mGridX[i] * mTextureExtent[facingSide * 2]);
            mTexCoordsFacing.put(mGridY[i] * mTextureExtent[facingSide * 2 + 1]);
            // The turned side is seen from behind, so it is mirrored across the fold's axis.
            mTexCoordsTurned.put((1f - mGridX[i]) * mTextureExtent[turnedSide * 2]);
            mTexCoordsTurned.put(mGridY[i] * mTextureExtent[turnedSide * 2 + 1]);
        }
        mTexCoordsFacing.position(0);
        mTexCoordsTurned.position(0);
    }

    /**
     * Draws the page; called on the GL thread by the renderer.
     */
    public synchronized void onDrawFrame(GL10 gl) {
        // Created on the first frame on the GL thread, where a context is current.
        if (mTextureIds == null) {
            mTextureIds = new int[2];
            gl.glGenTextures(2, mTextureIds, 0);
            for (int textureId : mTextureIds) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                // Clamping keeps linear filtering at the page's edges from sampling the opposite
                // edge.
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            }
        }
        if (mTexturePage.getTexturesChanged()) {
            // The page's SIDE_FRONT goes into slot 0 and SIDE_BACK into slot 1.
            loadTexture(gl, 0, mTexturePage.getBitmap(CurlDoubleSidedPage.SIDE_FRONT));
            loadTexture(gl, 1, mTexturePage.getBitmap(CurlDoubleSidedPage.SIDE_BACK));
            // Texture coordinates depend on the extents the uploads just set.
            updateTexCoords();
            mTexturePage.setTexturesChanged(false);
        }
        final int facingSide = mFlipTexture ? 1 : 0;
        final int turnedSide = mFlipTexture ? 0 : 1;

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
        // Triangles are wound counter-clockwise while flat. Where the sheet is turned over the
        // winding reverses, so culling back faces shows the flat part and culling front faces
        // shows the turned part.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
        // The side facing the viewer first; the turned-over part always lies above it.
        gl.glCullFace(GL10.GL_BACK);
        drawSide(gl, facingSide, mTexCoordsFacing);
        gl.glCullFace(GL10.GL_FRONT);
        drawSide(gl, turnedSide, mTexCoordsTurned);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private void drawSide(GL10 gl, int side, FloatBuffer texCoords) {
        if (mHasTexture[side]) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIds[side]);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        }
        // A side without a texture is a blank white sheet.
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndices);
        if (mHasTexture[side]) {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        // Maps the slot back to the page's side constant.
        final int tint = mTexturePage.getColor(side == 0 ? CurlDoubleSidedPage.SIDE_FRONT : CurlDoubleSidedPage.SIDE_BACK);
        // The tint is a second, blended pass over the side. A fully transparent tint skips it.
        if (Color.alpha(tint) > 0) {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(Color.red(tint) / 255f, Color.green(tint) / 255f, Color.blue(tint) / 255f,
                    Color.alpha(tint) / 255f);
            gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndices);
            gl.glDisable(GL10.GL_BLEND);
        }
    }

    /**
     * Uploads the bitmap into a power-of-two texture, which every GL ES 1.0 device accepts, and
     * records what part of the texture the page covers.
     */
    private void loadTexture(GL10 gl, int side, Bitmap bitmap) {
        // Cleared first, so a missing bitmap leaves the side as a blank white sheet.
        mHasTexture[side] = false;
        if (bitmap == null) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Example: 1080 x 1700 becomes 2048 x 2048, with extents 0.527 and 0.830.
        final int textureWidth = nextPowerOfTwo(width);
        final int textureHeight = nextPowerOfTwo(height);
        final Bitmap texture = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        // The bitmap sits at the top-left. The rest of the texture lies outside the recorded
        // extent.
        new Canvas(texture).drawBitmap(bitmap, 0, 0, null);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIds[side]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
        // texImage2D copies the pixels into GL, so the temporary bitmap can be freed.
        texture.recycle();
        mTextureExtent[side * 2] = (float) width / textureWidth;
        mTextureExtent[side * 2 + 1] = (float) height / textureHeight;
        mHasTexture[side] = true;
    }

    private static int nextPowerOfTwo(int value) {
        int result = 1;
        // Example: 1080 gives 2048, 1024 stays 1024, and 0 or 1 gives 1.
        while (result < value) {
            result <<= 1;
        }
        return result;
    }
}
