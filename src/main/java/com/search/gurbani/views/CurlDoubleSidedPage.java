package com.search.gurbani.views;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.search.gurbani.drawable.RecyclingBitmapDrawable;

/**
 * The two sides of a curlable page: a texture and a tint colour for each. Side 1 is the front,
 * side 2 the back and side 3 both.
 */
public class CurlDoubleSidedPage {

    /**
     * Bit flags: SIDE_BOTH is SIDE_FRONT | SIDE_BACK, so passing it sets both sides.
     */
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;

    private RecyclingBitmapDrawable mTextureFront;
    private RecyclingBitmapDrawable mTextureBack;
    private int mColorFront;
    private int mColorBack;
    private boolean mTexturesChanged;

    public CurlDoubleSidedPage() {
        reset();
    }

    /**
     * Drops both textures and tints.
     */
    public synchronized void reset() {
        mTextureFront = null;
        mTextureBack = null;
        mColorFront = Color.TRANSPARENT;
        mColorBack = Color.TRANSPARENT;
        // Marks the textures changed so the mesh drops its old upload and draws blank sides.
        mTexturesChanged = true;
    }

    public synchronized void setTexture(RecyclingBitmapDrawable texture, int side) {
        if ((side & SIDE_FRONT) != 0) {
            mTextureFront = texture;
        }
        if ((side & SIDE_BACK) != 0) {
            mTextureBack = texture;
        }
        // setColor does not set this flag because tints are read on every frame.
        mTexturesChanged = true;
    }

    /**
     * A tint drawn over the side's texture; its alpha sets how strongly.
     */
    public synchronized void setColor(int color, int side) {
        if ((side & SIDE_FRONT) != 0) {
            mColorFront = color;
        }
        if ((side & SIDE_BACK) != 0) {
            mColorBack = color;
        }
    }

    synchronized int getColor(int side) {
        // Any side other than SIDE_FRONT, SIDE_BOTH included, gives the back.
        return side == SIDE_FRONT ? mColorFront : mColorBack;
    }

    /**
     * The side's bitmap, or null when it has none or it was recycled meanwhile.
     */
    synchronized Bitmap getBitmap(int side) {
        final RecyclingBitmapDrawable texture = side == SIDE_FRONT ? mTextureFront : mTextureBack;
        final Bitmap bitmap = texture == null ? null : texture.getBitmap();
        // A recycled bitmap cannot be uploaded, so it counts as no texture.
        return (bitmap == null || bitmap.isRecycled()) ? null : bitmap;
    }

    synchronized boolean getTexturesChanged() {
        return mTexturesChanged;
    }

    synchronized void setTexturesChanged(boolean changed) {
        mTexturesChanged = changed;
    }
}
