package com.talmezo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the creating thread's looper that hands each message to its IMessageHandler. The
 * target is held weakly, so a pending message does not keep it alive.
 */
public class WeakHandler extends Handler {

	private final WeakReference<IMessageHandler> mTarget;

	public WeakHandler(IMessageHandler target) {
		super(Looper.myLooper());
		mTarget = new WeakReference<IMessageHandler>(target);
	}

	@Override
	public void handleMessage(Message msg) {
		IMessageHandler target = mTarget.get();
		if (target != null) {
			target.handleMessageFromHandler(msg);
		}
	}
}
