package com.talmezo.common;

import android.os.Message;

/**
 * Receives the messages that a WeakHandler is sent.
 */
public interface IMessageHandler {
	public void handleMessageFromHandler(Message msg);
}
