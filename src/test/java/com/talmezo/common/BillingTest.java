/*
 * Tests for the billing bridge on a running example game. Products, owned items and payments are
 * set up in IabHelper before or during each test. Each test then checks the native calls that
 * reach the game and the results sent back to the activity.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talmezo.billing.util.IabHelper;
import com.talmezo.example.ExampleGameActivity;

import org.junit.Test;

public class BillingTest extends GameTest {

	/**
	 * Asks for a purchase and returns the purchase screen that was started. The screen must carry
	 * the sku, and its intent is used later to send a result back.
	 */
	private Intent purchaseScreen(String sku) {
		assertTrue(KaniBillingListener.requestPurchase(sku, "inapp", ""));
		idle();
		Intent screen = nextStarted();
		assertEquals(sku, screen.getStringExtra("sku"));
		return screen;
	}

	@Test
	public void pricesAndOwnedItemsReachTheGameAtStart() throws Exception {
		IabHelper.addProduct("example.coins", "0,99 €");
		IabHelper.addProduct("example.noads", "2,99 €");
		IabHelper.addOwnedPurchase("example.noads");
		IabHelper.addOwnedPurchase("example.coins");
		// Setting Unknown makes start ask again whether billing is supported, instead of keeping a
		// value from an earlier test.
		KaniBillingListener.mBillingSupported = KaniBillingListener.BillingSupportedEnum.Unknown;
		start();
		// The trailing space is needed because the line after the 1 is not checked. Only the
		// prefix is matched.
		waitFor(() -> reported("onPurchaseStateChangeNATIVE 0 example.coins 1 "));
		assertTrue(called("setPriceAsStringNATIVE example.coins 0,99 €"));
		assertTrue(called("setPriceAsStringNATIVE example.noads 2,99 €"));
		assertTrue(reported("onPurchaseStateChangeNATIVE 0 example.noads 1 "));
		// The owned list must hold only example.noads, even though example.coins was also added as
		// owned.
		assertTrue(called("setCurrentOwnedPurchasesNATIVE example.noads"));
		assertTrue(KaniBillingListener.isBillingSupported());
	}

	@Test
	public void cancelledPurchaseIsReportedAsCanceled() {
		start();
		Intent screen = purchaseScreen("example.coins");
		shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
		// A cancelled screen is reported with code 1042 and "canceled" in the text fields.
		assertTrue(called("onPurchaseStateChangeNATIVE 1042 canceled 0 0 canceled canceled"));
	}

	@Test
	public void paidPurchasesAreRewarded() throws Exception {
		IabHelper.addProduct("example.noads", "2,99 €");
		start();
		Intent screen = purchaseScreen("example.noads");
		IabHelper.payPendingPurchase();
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent());
		assertTrue(reported("onPurchaseStateChangeNATIVE 0 example.noads 1 "));

		screen = purchaseScreen("example.coins");
		IabHelper.payPendingPurchase();
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent());
		// example.coins is not reported when the result arrives, only later from background work,
		// which the test waits for.
		assertFalse(reported("onPurchaseStateChangeNATIVE 0 example.coins"));
		waitFor(() -> reported("onPurchaseStateChangeNATIVE 0 example.coins 1 "));
	}

	@Test
	public void restoreTransactionsReportsOwnedItemsAgain() throws Exception {
		IabHelper.addProduct("example.noads", "2,99 €");
		IabHelper.addOwnedPurchase("example.noads");
		start();
		waitFor(() -> called("setCurrentOwnedPurchasesNATIVE example.noads"));
		// Clearing the record makes the next wait see a call that restoreTransactions made, not
		// the one from start.
		ExampleGameActivity.NATIVE_CALLS.clear();
		assertTrue(KaniBillingListener.restoreTransactions());
		waitFor(() -> called("setCurrentOwnedPurchasesNATIVE example.noads"));
	}

	@Test
	public void confirmPurchaseOkAnswersWhetherBillingIsSupported() {
		KaniBillingListener.mBillingSupported = KaniBillingListener.BillingSupportedEnum.Unknown;
		start();
		assertTrue(KaniBillingListener.confirmPurchaseOk("1"));
	}

	@Test
	public void destroyDisposesTheBillingHelper() {
		start();
		Intent screen = purchaseScreen("example.coins");
		controller.pause().stop().destroy();
		// After destroy, a result with request code 15671 is not handled and nothing is reported
		// to the game.
		assertFalse(activity.mCommon.onActivityResult(15671, Activity.RESULT_CANCELED, screen));
		assertFalse(reported("onPurchaseStateChangeNATIVE"));
	}
}
