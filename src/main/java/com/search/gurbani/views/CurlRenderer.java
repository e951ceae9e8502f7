package com.search.gurbani.views;

/**
 * Base of the page-curl renderers: names the callbacks a renderer makes into its view.
 */
public abstract class CurlRenderer {

    /**
     * Callbacks from the renderer, made on the GL thread.
     */
    public interface Observer<T> {
        /**
         * Called before each frame is drawn, so the view can step its animation.
         */
        void onDrawFrame();

        /**
         * Called with the page size, in pixels, whenever the page rectangles change.
         */
        void onPageSizeChanged(int width, int height);

        /**
         * Called when the GL surface is (re)created; textures must be loaded again.
         */
        void onSurfaceCreated();

        /**
         * Called before the surface size is applied; the value returned is handed to
         * onSurfaceAfterInitialized.
         */
        T onSurfaceBeforeInitialized();

        /**
         * Called once the new size and page rectangles are in place, with the value returned by
         * onSurfaceBeforeInitialized.
         */
        void onSurfaceAfterInitialized(T value);
    }
}
