/*
 * Tests for Common's static calls from the game: mail, links, web pages, image sharing, text
 * input, screen flags, properties, alerts, immersive mode and Play Games disconnects. Each test
 * starts the example game, makes a call and runs the main looper. It then checks the started
 * intent, the dialog, the window or the native calls that were recorded.
 */
package com.talmezo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.example.games.basegameutils.GameHelper;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class CommonTest extends GameTest {

	/**
	 * Checks that the next intent is a chooser and returns the intent wrapped inside it.
	 */
	private Intent chosen() {
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void launchEmailOpensAChooserForTheMail() {
		start();
		Common.launchEmail("help@example.org", "Hello");
		idle();
		Intent mail = chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "help@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Null address and subject become an empty address and an empty subject.
		Common.launchEmail(null, null);
		idle();
		mail = chosen();
		assertArrayEquals(new String[] { "" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void openURLViewsTheAddress() {
		start();
		Common.openURL("https://example.org/game");
		idle();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/game"), view.getData());
	}

	@Test
	public void getHtmlPageHandsThePageToTheGame() throws Exception {
		serve("/page", "<p>one</p>\n<p>two</p>\n");
		start();
		Common.getHtmlPage(url("/page"));
		// The page's lines reach the game joined with no line break between them.
		waitFor(() -> called("htmlPageReceived <p>one</p><p>two</p>"));

		// Nothing listens on port 1, so the fetch must fail with failedToGetHtmlPage.
		Common.getHtmlPage("http://127.0.0.1:1/nothing");
		waitFor(() -> called("failedToGetHtmlPage"));
	}

	@Test
	public void shareImageWritesAJpegAndSharesIt() throws Exception {
		start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Common.shareImage("My score", png.toByteArray());
		idle();
		Intent share = chosen();
		assertEquals("image/jpeg", share.getType());
		assertEquals("My score", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(new File(uri.getPath()))) {
			assertEquals(2, in.read(head));
		}
		// A PNG goes in, and the shared file must begin with 0xFF 0xD8, the JPEG start-of-image
		// marker.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);
	}

	@Test
	public void askForUserInputHandsTheCleanedTextOrACancel() {
		start();
		Common.askForUserInput("Your name", "Bob#1");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("Bob#1", input.getText().toString());
		input.setText("Zoë€long name");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// In "Zoë€long name", € becomes x and the text is cut to eight characters, which gives
		// "Zoëxlong".
		assertTrue(called("inputChanged true Zoëxlong"));

		Common.askForUserInput("Your name", "Bob");
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancelling sends false with an empty text.
		assertTrue(called("inputChanged false "));
	}

	@Test
	public void keepScreenOnSetsAndClearsTheFlag() {
		start();
		Common.keepScreenOnAnyThread();
		idle();
		int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(on, activity.getWindow().getAttributes().flags & on);
		Common.stopKeepingScreenAnyThread();
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & on);
	}

	@Test
	public void propertiesDeviceIdNetworkAndFps() {
		start();
		// Version and version code come from the package. Unknown keys and null return "-1".
		assertEquals("1.2", Common.getProperty("version"));
		assertEquals("12", Common.getProperty("VersionCode"));
		assertEquals(Build.MODEL, Common.getProperty("model"));
		assertEquals("-1", Common.getProperty("colour"));
		assertEquals("-1", Common.getProperty(null));

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", Common.getDeviceId());

		assertTrue(Common.isNetworkAvailable());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(Common.isNetworkAvailable());

		Common.setTargetFPS(30);
		// 30 fps becomes an interval in nanoseconds: 1000000000 / 30 = 33333333.
		assertEquals(1000000000L / 30, Cocos2dxRenderer.getAnimationInterval());
	}

	@Test
	public void alertInUIThreadShowsTheMessage() {
		start();
		Common.alertInUIThread("Saved!");
		idle();
		assertEquals("Saved!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void immersiveModeOnCreateAndAgainOnResume() {
		start();
		View decor = activity.getWindow().getDecorView();
		assertTrue(activity.mCommon.mImmersiveModeOn);
		assertEquals(MinLevel19.IMMERSIVE_FLAGS, decor.getSystemUiVisibility());
		// The flags are cleared by hand, so the resume is what must set them again.
		decor.setSystemUiVisibility(0);
		controller.pause().resume();
		assertEquals(MinLevel19.IMMERSIVE_FLAGS, decor.getSystemUiVisibility());
	}

	@Test
	public void destroyDisconnectsPlayGamesThatStopKeptConnected() {
		start();
		PlayGamesTest.signIn(0);
		// With stop no longer disconnecting, the connection survives stop and must be closed by
		// destroy.
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
		controller.pause().stop();
		assertTrue(KaniGooglePlayServices.currentlyConnected());
		controller.destroy();
		assertFalse(KaniGooglePlayServices.currentlyConnected());
	}

	@Test
	public void processInputStringCapsAtEightAndReplacesUnknownMarks() {
		start();
		// # becomes x and nine characters are cut to eight: "abc#defgh" gives "abcxdefg".
		assertEquals("abcxdefg", activity.mCommon.processInputString("abc#defgh"));
		// Å and $ each become x, while Ñ and ñ are kept.
		assertEquals("xxÑñ", activity.mCommon.processInputString("Å$Ññ"));
	}
}
