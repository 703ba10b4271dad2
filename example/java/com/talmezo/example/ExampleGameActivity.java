package com.talmezo.example;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.example.games.basegameutils.BaseGameActivity;
import com.talmezo.common.Common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's activity, as a Cocos2d-x game wires the library: the game's native library is loaded
 * before Common exists, Common gets the layout that the game draws in, and the lifecycle is handed
 * on. Server addresses and ids are static settings that whoever starts the game sets first.
 */
public class ExampleGameActivity extends BaseGameActivity {

	/** What the game's native side was called with, one "<method> <arguments>" a call. */
	public static final List<String> NATIVE_CALLS = new CopyOnWriteArrayList<String>();

	static {
		System.loadLibrary("examplegame");
	}

	public Common mCommon;
	public RelativeLayout mLayout;

	/** Called by the native side for each call it gets. */
	public static void nativeCall(String line) {
		System.out.println("native: " + line);
		NATIVE_CALLS.add(line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new RelativeLayout(this);
		setContentView(mLayout);
		mCommon = new Common(this, this, mLayout, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mCommon.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCommon.onResume(this);
	}

	@Override
	protected void onPause() {
		mCommon.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		mCommon.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mCommon.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		mCommon.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mCommon.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSignInSucceeded() {
		mCommon.onSignInSucceeded();
	}

	@Override
	public void onSignInFailed() {
		mCommon.onSignInFailed();
	}
}
