/*
 * Stand-in for the game's C++ side: it implements every native method that the library declares.
 * Each call is reported to ExampleGameActivity.nativeCall as "<method> <arguments>"; byte arrays
 * are shown as text. The answers are the example game's own: its product ids, which of them is
 * permanent, and its save data.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define LINE 4096
#define FN(ret, cls, name, ...) JNIEXPORT ret JNICALL Java_com_talmezo_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define VOID(cls, name, ...) FN(void, cls, name, ##__VA_ARGS__)

static char save_data[LINE] = "level=1";

static void report(JNIEnv *env, const char *fmt, ...)
{
	char line[LINE];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass cls = (*env)->FindClass(env, "com/talmezo/example/ExampleGameActivity");
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "nativeCall", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, mid, (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into out; "null" for null. */
static char *text(JNIEnv *env, jstring s, char *out)
{
	if (s == NULL) {
		return strcpy(out, "null");
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, LINE / 4, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return out;
}

/* Copies a byte array into out as text, with '.' for bytes that are not printable. */
static char *bytes(JNIEnv *env, jbyteArray a, char *out)
{
	jsize n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	if (n > LINE / 4 - 1) {
		n = LINE / 4 - 1;
	}
	if (n > 0) {
		(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out);
	}
	for (jsize i = 0; i < n; i++) {
		if (out[i] < 32 || out[i] > 126) {
			out[i] = '.';
		}
	}
	out[n] = '\0';
	return out;
}

/* Common */
VOID(common_Common, failedToGetHtmlPage) { report(env, "failedToGetHtmlPage"); }
VOID(common_Common, htmlPageReceived, jstring r) { char a[LINE]; report(env, "htmlPageReceived %s", text(env, r, a)); }
VOID(common_Common, inputChanged, jboolean changed, jstring t)
{
	char a[LINE];
	report(env, "inputChanged %s %s", changed ? "true" : "false", text(env, t, a));
}

/* KaniTapJoy */
VOID(common_KaniTapJoy, getCurrentPointsFailed, jstring m) { char a[LINE]; report(env, "getCurrentPointsFailed %s", text(env, m, a)); }
VOID(common_KaniTapJoy, getCurrentPointsReceived, jstring m, jint n)
{
	char a[LINE];
	report(env, "getCurrentPointsReceived %s %d", text(env, m, a), n);
}
VOID(common_KaniTapJoy, spendPointsFailed, jstring m) { char a[LINE]; report(env, "spendPointsFailed %s", text(env, m, a)); }
VOID(common_KaniTapJoy, spendPointsSucceeded) { report(env, "spendPointsSucceeded"); }

/* AdModule */
VOID(common_AdModule, vungleAdWatchedSuccessfully) { report(env, "vungleAdWatchedSuccessfully"); }
VOID(common_AdModule, adReceivedSuccessfully, jint type) { report(env, "adReceivedSuccessfully %d", type); }
VOID(common_AdModule, adFailedToReceive, jint type, jstring name) { char a[LINE]; report(env, "adFailedToReceive %d %s", type, text(env, name, a)); }

/* KaniAdsOriginal */
VOID(common_KaniAdsOriginal, adDataAcquired, jint id, jstring market, jbyteArray buf, jint size)
{
	char a[LINE], b[LINE];
	report(env, "adDataAcquired %d %s %s %d", id, text(env, market, a), bytes(env, buf, b), size);
}
VOID(common_KaniAdsOriginal, doNotShowAds) { report(env, "doNotShowAds"); }

/* KaniBillingListener: the example game sells coins (consumed) and no-ads (permanent). */
FN(jobjectArray, common_KaniBillingListener, getBillingIDsNATIVE)
{
	report(env, "getBillingIDsNATIVE");
	jobjectArray ids = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
	(*env)->SetObjectArrayElement(env, ids, 0, (*env)->NewStringUTF(env, "example.coins"));
	(*env)->SetObjectArrayElement(env, ids, 1, (*env)->NewStringUTF(env, "example.noads"));
	return ids;
}
FN(jboolean, common_KaniBillingListener, isPermanentItemNATIVE, jstring id)
{
	char a[LINE];
	report(env, "isPermanentItemNATIVE %s", text(env, id, a));
	return strcmp(a, "example.noads") == 0;
}
VOID(common_KaniBillingListener, onPurchaseStateChangeNATIVE, jint event, jstring id, jint q, jlong time, jstring payload, jstring order)
{
	char a[LINE], b[LINE], c[LINE];
	report(env, "onPurchaseStateChangeNATIVE %d %s %d %lld %s %s", event, text(env, id, a), q, (long long) time,
		text(env, payload, b), text(env, order, c));
}
VOID(common_KaniBillingListener, setPriceAsStringNATIVE, jstring id, jstring price)
{
	char a[LINE], b[LINE];
	report(env, "setPriceAsStringNATIVE %s %s", text(env, id, a), text(env, price, b));
}
VOID(common_KaniBillingListener, setCurrentOwnedPurchasesNATIVE, jobjectArray names)
{
	char all[LINE] = "", a[LINE];
	jsize n = (*env)->GetArrayLength(env, names);
	for (jsize i = 0; i < n; i++) {
		strncat(all, i ? "," : "", LINE - strlen(all) - 1);
		strncat(all, text(env, (jstring) (*env)->GetObjectArrayElement(env, names, i), a), LINE - strlen(all) - 1);
	}
	report(env, "setCurrentOwnedPurchasesNATIVE %s", all);
}

/* MultiplayerHandler */
VOID(common_multiplayer_MultiplayerHandler, onPeerConnectedNATIVE, jint no) { report(env, "onPeerConnectedNATIVE %d", no); }
VOID(common_multiplayer_MultiplayerHandler, onPeerDisconnectedNATIVE, jint no) { report(env, "onPeerDisconnectedNATIVE %d", no); }
VOID(common_multiplayer_MultiplayerHandler, onPeerDeclinedNATIVE, jstring id) { char a[LINE]; report(env, "onPeerDeclinedNATIVE %s", text(env, id, a)); }
VOID(common_multiplayer_MultiplayerHandler, onRoomConnectedOkNATIVE) { report(env, "onRoomConnectedOkNATIVE"); }
VOID(common_multiplayer_MultiplayerHandler, showWaitingRoomNATIVE) { report(env, "showWaitingRoomNATIVE"); }
VOID(common_multiplayer_MultiplayerHandler, messageReceivedNATIVE, jbyteArray buf, jint size, jint no)
{
	char a[LINE];
	report(env, "messageReceivedNATIVE %s %d %d", bytes(env, buf, a), size, no);
}
VOID(common_multiplayer_MultiplayerHandler, startMultiplayerGameNATIVE, jint n, jint no) { report(env, "startMultiplayerGameNATIVE %d %d", n, no); }
VOID(common_multiplayer_MultiplayerHandler, stopWaitingNATIVE, jint code) { report(env, "stopWaitingNATIVE %d", code); }
VOID(common_multiplayer_MultiplayerHandler, invitationsLoaded) { report(env, "invitationsLoaded"); }
VOID(common_multiplayer_MultiplayerHandler, friendsInvitedWaitingForJoin) { report(env, "friendsInvitedWaitingForJoin"); }

/* CloudSaveGame: the game's save data goes to the cloud and a loaded copy replaces it. */
FN(jbyteArray, common_savegame_CloudSaveGame, getSaveDataNATIVE)
{
	report(env, "getSaveDataNATIVE");
	jsize n = (jsize) strlen(save_data);
	jbyteArray data = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *) save_data);
	return data;
}
VOID(common_savegame_CloudSaveGame, saveDataLoadedNATIVE, jbyteArray buf, jint size)
{
	bytes(env, buf, save_data);
	report(env, "saveDataLoadedNATIVE %s %d", save_data, size);
}
