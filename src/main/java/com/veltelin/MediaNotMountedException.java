/*
 * Unchecked exception for unmounted media, with an optional cause and a public int code constant.
 */
package com.veltelin;

public class MediaNotMountedException extends RuntimeException {
    public static final int MEDIA_NOT_MOUNTED = 5;
    public MediaNotMountedException() {
        super();
    }

    public MediaNotMountedException(Throwable e) {
        super(e);
    }

	private static final long serialVersionUID = 1L;

}
