package com.search.gurbani.ui.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread handler that can be paused: while paused, the messages that storeMessage accepts
 * are kept and delivered on resume, in the order they came; the others are dropped.
 */
public abstract class PauseHandler extends Handler {
	private final List<Message> mMessageQueueBuffer = new ArrayList<>();
	private boolean mPaused;

	protected PauseHandler() {
		super(Looper.getMainLooper());
	}

	public final void resume() {
		mPaused = false;
		while (!mMessageQueueBuffer.isEmpty()) {
			// Sent back through the queue in arrival order. If paused again before they arrive,
			// storeMessage filters them once more.
			sendMessage(mMessageQueueBuffer.remove(0));
		}
	}

	public final void pause() {
		mPaused = true;
	}

	/**
	 * Tells whether a message that came while paused is kept for resume.
	 */
	protected abstract boolean storeMessage(Message message);

	protected abstract void processMessage(Message message);

	@Override
	public final void handleMessage(Message msg) {
		if (mPaused) {
			if (storeMessage(msg)) {
				// Copied because the looper recycles msg once handleMessage returns.
				final Message msgCopy = Message.obtain();
				msgCopy.copyFrom(msg);
				mMessageQueueBuffer.add(msgCopy);
			}
		} else {
			processMessage(msg);
		}
	}
}
