/*
 * Central Android bridge for a cocos2d-x game: the constructor creates each optional service
 * module chosen by the static feature flags, and the lifecycle and sign-in methods forward
 * activity events to whichever modules exist. Static entry points store their arguments in static
 * fields and send a message id through mHandler. handleMessageFromHandler reads those fields back
 * and runs the matching action, reporting results to the native side through the native methods.
 * Static calls depend on the constructor having set gCommonInstance, mHandler and mBaseActivity,
 * and each one null-checks these first. Screen-on and system-bar changes are posted as runnables
 * to mUIStuffHandler.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.common.savegame.CloudSaveGame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Created once per activity; the static members let code without a reference reach the latest
 * instance.
 */
public class Common implements IMessageHandler {

	
	/**
	 * Message ids sent by the static request methods; each one matches a case in
	 * handleMessageFromHandler.
	 */
	public static final int LAUNCH_MAIL = 1;
	public static final int LAUNCH_URL = 2;
	public static final int LAUNCH_SHARE = 3;
	public static final int GET_HTML = 4;
	public static final int ASK_FOR_INPUT = 6;
	
	/**
	 * Filled by the constructor from VersionHack and returned only through getProperty.
	 */
	private static int mVersionCode;
	
	/**
	 * Hand-off fields from the static request methods to handleMessageFromHandler, which reads
	 * them when the message is handled. A second request made before then overwrites the first
	 * one's values.
	 */
	public static String mMailAddress = null;
	public static String mMailTopic = null;
	public static String mURL = null;
	public static String mHtmlUrl = null;
	public static String mShareString = null;
	public static byte[] mSharePicture = null;
	public static String mInputText = null;
	public static String mInputTextCurrent = null;
	public static String mInputString = null;
	private static String mVersion;
	private static String mModel;
	
	/**
	 * Static copy of the activity set by the constructor; static methods check it for null and do
	 * nothing before construction.
	 */
	public static BaseGameActivity mBaseActivity;
	
	/**
	 * These flags are read only in the constructor, so they must be changed before Common is
	 * constructed to have any effect.
	 */
	public static boolean ADMODULE_ENABLED = true;
	public static boolean ADMODULE_DISABLE_FULLSCREEN_ADS = false;
	public static boolean FACEBOOK_ENABLED = false;
	public static boolean KANIGPS_ENABLED = true;   //will not affect admodule
	public static boolean KANIADS_ENABLED = true;
	public static boolean KANIADS_ORIGINAL_ENABLED = true;
	public static boolean KANIANALYTICS_ENABLED = true;
	public static boolean BILLINGLISTENER_ENABLED = true;
	public static boolean KANITAPJOY_ENABLED = false;
	
	/**
	 * Last constructed instance; the static screen-on methods use it to reach the per-instance
	 * handler and runnables.
	 */
	public static Common gCommonInstance = null;
	private static WeakHandler mHandler;
	
	/**
	 * Each module field stays null when its flag is off or its constructor threw, which is why
	 * every use below null-checks it.
	 */
	public AdModule mAdModule = null;
	public KaniGooglePlayServices mKaniGps = null;
	public KaniAds2 mKaniAds = null;
	public KaniAdsOriginal mKaniAdsOriginal = null;
	public KaniAnalytics mKaniAnalytics = null;
	public KaniBillingListener mBillingListener = null;
	public SelfDestruct mDestruct = null;
	public KaniTapJoy mKaniTapjoy = null;
	public CloudSaveGame mCloudSave = null;
	
	
	/**
	 * A Handler created without a Looper binds to the constructing thread's looper, so posted
	 * runnables run on the thread that built Common.
	 */
	private Handler mUIStuffHandler = new Handler();
	/**
	 * The runnables are kept as fields so removeCallbacks can find and cancel a pending post of
	 * the same object.
	 */
	private Runnable mKeepScreenOnRunner = new Runnable() {	        		
		@Override
		public void run() {
			keepScreenOnMainThread();
		}	        	
	};
	
	private Runnable mStopKeepingScreenOnRunner = new Runnable() {	        		
		@Override
		public void run() {
			stopKeepingScreenOnMainThread();
		}	        	
	};	
	
	/**
	 * Set by setImmersiveModeOnIfPossible; onResume uses it to choose between restoring
	 * translucent bars and the low-profile flag.
	 */
	public boolean mImmersiveModeOn = false;	
	
	private final String TAG = "Talmezo.Common";
	
	/**
	 * gCommonInstance and mHandler are assigned first, and the activity afterwards. Each module is
	 * built in its own try block, so one failing constructor only leaves its own field null and
	 * the rest still start.
	 */
	public Common(BaseGameActivity act, Context cont, RelativeLayout masterLayout, Bundle savedInstanceState) {		
		System.out.println("COMMON CONSTR");
		gCommonInstance = this;
		mHandler = new WeakHandler(this);		
		mCloudSave = new CloudSaveGame(act);
		
		mVersion = VersionHack.getVersion(act);
		mVersionCode = VersionHack.getVersionCode(act);
		System.out.println("Versioncode found: " + mVersionCode);
		mModel = VersionHack.getDeviceModel();				
		mBaseActivity = act;
		try {
		 	if (ADMODULE_ENABLED) {
		 		mAdModule = new AdModule(act, masterLayout);
		 	}
		} catch (Exception exc) {
			System.out.println("Failed to init AdModule");
			exc.printStackTrace();
		}
		
		try {
			if (KANIGPS_ENABLED) {
				mKaniGps = new KaniGooglePlayServices(act, this);
			}			
		} catch (Exception exc) {
			System.out.println("Failed to init GooglePlayServices");
			exc.printStackTrace();
		}
		try {
			if (KANIADS_ENABLED) {
				mKaniAds = new KaniAds2(act);
			}
		} catch(Exception exc) {
			System.out.println("Failed to init KaniAds");
			exc.printStackTrace();
		}
		
		try {
			if (KANIADS_ORIGINAL_ENABLED) {
				mKaniAdsOriginal = new KaniAdsOriginal(act);
			}
		} catch(Exception exc) {
			System.out.println("Failed to init KaniAds");
			exc.printStackTrace();
		}
		
		try {
			if (KANIANALYTICS_ENABLED) {
				mKaniAnalytics = new KaniAnalytics(act);
			}
		} catch(Exception exc) {
			System.out.println("Failed to init Analytics");
			exc.printStackTrace();
		}		
		try {
			if (BILLINGLISTENER_ENABLED) {
				mBillingListener = new KaniBillingListener(act);
			}
		} catch(Exception exc) {
			System.out.println("Failed to init BillingListener");
			exc.printStackTrace();
		}			
		try {
			if (KANITAPJOY_ENABLED) {
				mKaniTapjoy = new KaniTapJoy(act);
			}
		} catch(Exception exc) {
			System.out.println("Failed to init BillingListener");
			exc.printStackTrace();
		}				
		
		// Applies the system-bar mode once at startup; onResume reapplies it on every resume.
		setImmersiveModeOnIfPossible(mBaseActivity);		
	}
	
	/**
	 * Window flags are changed only from the posted runnables, so these run on the handler's
	 * thread.
	 */
	private void keepScreenOnMainThread() {
		mBaseActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void stopKeepingScreenOnMainThread() {
		mBaseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}	
	
	
	// Cancel any pending opposite request before posting, so only the latest call takes effect.
	public static void keepScreenOnAnyThread() {
		// Does nothing before a Common exists.
		if (Common.gCommonInstance != null) {
			Common.gCommonInstance.mUIStuffHandler.removeCallbacks(Common.gCommonInstance.mStopKeepingScreenOnRunner);
			Common.gCommonInstance.mUIStuffHandler.post(Common.gCommonInstance.mKeepScreenOnRunner);
		}
	}
	
	/**
	 * Mirror of keepScreenOnAnyThread: it cancels a pending keep-on post, so whichever of the two
	 * was called last decides the final flag.
	 */
	public static void stopKeepingScreenAnyThread() {
		if (Common.gCommonInstance != null) {
			Common.gCommonInstance.mUIStuffHandler.removeCallbacks(Common.gCommonInstance.mKeepScreenOnRunner);
			Common.gCommonInstance.mUIStuffHandler.post(Common.gCommonInstance.mStopKeepingScreenOnRunner);
		}
	}	
	

    /**
     * Removing the runnable first means repeated calls within 500 ms collapse into a single run,
     * 500 ms after the last call.
     */
    public void restoreUILowFlagDelayed() {
    	try {
	    	mUIStuffHandler.removeCallbacks(mRestoreUILowFlag);
	    	mUIStuffHandler.postDelayed(mRestoreUILowFlag, 500);
    	} catch (Exception exc) {
    		exc.printStackTrace();
    	}
    }
    
    /**
     * API 19 and up turns on immersive mode only if translucent bars are available. API 14 to 18
     * falls back to the low-profile flag. Below 14 nothing changes, and in every non-19 path
     * mImmersiveModeOn stays false.
     */
    public void setImmersiveModeOnIfPossible(Activity act) {
    	if (Build.VERSION.SDK_INT >= 19) {
    		
    		mImmersiveModeOn = MinLevel19.areTranslucentBarsAvailable(act);
    		
    		if (mImmersiveModeOn) {
    			MinLevel19.setImmersiveModeOn(act);
    		}
    	} else {
    		if (Build.VERSION.SDK_INT >= 14) {
    			MinLevel14.keepUIFlagLowProfileOn(act);
    		}
    		
    		mImmersiveModeOn = false;
    	}
    }
    
    /**
     * Passes no view, so MinLevel14 decides which view gets the flag.
     */
    private Runnable mRestoreUILowFlag = new Runnable() {
		
		@Override
		public void run() {
			setUILowFlagIfPossible(null);
		}	    	
    };
    
    /**
     * With a view, the flag goes on that view's root so it covers the whole hierarchy; below API
     * 14 the call does nothing.
     */
    public static void setUILowFlagIfPossible(View view) {
    	if (Build.VERSION.SDK_INT >= 14) {
    		if (view != null) {
    			View v = view.getRootView();
    			MinLevel14.setUIFlagLowProfile(v);
    		} else {
    			MinLevel14.setUIFlagLowProfile(null);
    		}
    	}
    }
    
    /**
     * Logs and then shows a dialog directly, so like alert it must be called on the UI thread.
     */
    public void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert(message);
    }

    /**
     * Builds and shows the dialog on the calling thread; alertInUIThread is the variant for other
     * threads.
     */
    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mBaseActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

	
	/**
	 * Does nothing while mBaseActivity is null. The outer catch covers posting the runnable, and
	 * the inner one covers building or showing the dialog once it runs.
	 */
	public static void alertInUIThread(final String message) {    	
    	
		// Local copy because the TAG field is an instance field and cannot be used from this
		// static method.
		final String TAG = "Talmezo.Common";
		
		
		
		try {
			if (mBaseActivity != null) {
		    	
		    	mBaseActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try {
					        AlertDialog.Builder bld = new AlertDialog.Builder(mBaseActivity);
					        bld.setMessage(message);
					        bld.setNeutralButton("OK", null);
					        Log.d(TAG, "Showing alert dialog: " + message);
					        bld.create().show();
						} catch (Exception exc) {
							Log.e(TAG, "Failed to show error dialog in UI Thread!", exc);
						}
					
					}});
		    	
		    }
		} catch (Exception exc) {
			Log.e(TAG, "Failed to run showErrorDialog!", exc);
		}
    }	
	
	/**
	 * Every case reads the static hand-off fields at the moment the message is handled, not when
	 * it was sent.
	 */
	public void handleMessageFromHandler(Message msg) {
		
		switch (msg.what)
        {
			// The blocking read runs on a new thread, so the native callbacks are invoked from
			// that worker thread. readLine drops line terminators, so the body "a\nb" arrives as
			// "ab". Any exception, including one thrown inside htmlPageReceived, leads to
			// failedToGetHtmlPage.
			case GET_HTML:
			{
				Runnable r = new Runnable() 
				{
	
					@Override
					public void run() {	
						try {		
							String response = "";				

							try {							
								URL url = new URL(mHtmlUrl);
								URLConnection conn = url.openConnection();
								conn.setDoInput(true);
								InputStream inStream = conn.getInputStream();
								String result;
								try (BufferedReader in = new BufferedReader(new InputStreamReader(inStream))) {
									while ((result = in.readLine()) != null){
										response += result;
									}   
								}
								
								System.out.println("HTML response ready: " + response);
								
								htmlPageReceived(response);
							} catch (Exception exc) {
								System.out.println("Error solving country code: " + exc.toString());
								failedToGetHtmlPage();
							}
							}
							catch (Exception exc) {
								System.out.println("Exception at solveAndHandleAdNetwork : " + exc.toString());
								failedToGetHtmlPage();
							}
						}
					};
					
					Thread t = new Thread(r);
					t.start(); 
				break;	
			}
            // Null address or topic becomes an empty string so the intent extras are never null;
            // EXTRA_EMAIL takes an array, and the topic doubles as the chooser title.
            case LAUNCH_MAIL:
            {            	            	
            	String mailAddress = mMailAddress;
            	String mailTopic = mMailTopic;
            	if (mailAddress == null) {
            		mailAddress = "";				
				}
                if (mailTopic == null) {
                	mailTopic = "";				
				}
                
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
        		emailIntent.setType("plain/text");
        		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailAddress });
        		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTopic);
        		
        		mBaseActivity.startActivity(Intent.createChooser(emailIntent,mailTopic));        		
            	break;
            }
            
            case LAUNCH_URL:
            {            	            	
            	String url = mURL;
            	// A null URL is skipped silently and no activity is started.
            	if (url != null) {					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mBaseActivity.startActivity(browserIntent);					
				}
            	break;
            }
            
            // Decodes mSharePicture, which must be non-null here, and writes it at JPEG quality
            // 100 to "pic_" plus the millisecond clock plus ".jpg" in the external storage root.
            // That file URI is attached as the stream. If decoding yields null or the write fails,
            // the exception is only logged and the share chooser still opens with the URI.
            case LAUNCH_SHARE:
            {            	            	
            	System.out.println("Sharing...");
            	Bitmap icon = BitmapFactory.decodeByteArray(mSharePicture, 0, mSharePicture.length);
            	final Intent share = new Intent(Intent.ACTION_SEND);
            	share.setType("image/jpeg");
            	share.putExtra(Intent.EXTRA_TEXT, Common.mShareString);
            	ContentValues values = new ContentValues();
            	values.put(Media.TITLE, "title");
            	values.put(Media.MIME_TYPE, "image/jpeg");
            	Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic_" + String.valueOf(System.currentTimeMillis()) + ".jpg" ));
            	try (OutputStream outstream = mBaseActivity.getContentResolver().openOutputStream(uri)) {
            		icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            	} catch (Exception e) {
            		System.err.println("Exception at share: " + e.toString() );
            	}
            	
            	share.putExtra(Intent.EXTRA_STREAM, uri);
            	
            	mBaseActivity.startActivity(Intent.createChooser(share, "Share using"));
            	System.out.println("Done!!!");
            	break;
            }
            
            // Shows a text dialog titled mInputText and prefilled with mInputTextCurrent. OK
            // passes the cleaned text to inputChanged(true, ...), and Cancel sends
            // inputChanged(false, ""). Dismissing with back or an outside tap calls neither
            // listener, so the native side gets no callback.
            case ASK_FOR_INPUT:
            {            	
            	AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
            	builder.setTitle(mInputText);

            	// Set up the input
            	final EditText input = new EditText(mBaseActivity);
            	// Specify the type of input expected: plain text
            	input.setInputType(InputType.TYPE_CLASS_TEXT);
            	input.setText(mInputTextCurrent);
            	builder.setView(input);
            	
            	// The filter is installed after setText, so it caps only later typing at 8
            	// characters; a longer prefill is cut later by processInputString.
            	InputFilter[] filterArray = new InputFilter[1];
            	filterArray[0] = new InputFilter.LengthFilter(8);
            	input.setFilters(filterArray);
            	
            	// Set up the buttons
            	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
            	    @Override
            	    public void onClick(DialogInterface dialog, int which) {
            	        mInputString = input.getText().toString();
            	        mInputString = processInputString(mInputString);
            	        inputChanged(true, mInputString);
            	    }
            	});
            	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            	    @Override
            	    public void onClick(DialogInterface dialog, int which) {
            	        dialog.cancel();
            	        inputChanged(false, "");
            	    }
            	});

            	builder.show();
            	
            	break;
            }
            
            default:
            	break;
        }
	}
	
	/**
	 * Implemented on the native side; the GET_HTML worker thread calls these two.
	 */
	public native void failedToGetHtmlPage();
	public native void htmlPageReceived(String response);
	
	/**
	 * Linear scan of the allowed characters; returns on the first match.
	 */
	private boolean foundFromAvailableMarks(String availableMarks, char mark) {		
		for (int i = 0; i < availableMarks.length(); ++i)
		{
			if (availableMarks.charAt(i) == mark) {
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Keeps the first 8 chars, then replaces each char outside availableMarks with 'x', keeping
	 * the length. For example "Pä#l€" becomes "Päxlx", and "abcdefghij" becomes "abcdefgh". The
	 * check is per UTF-16 char, so an emoji stored as two chars becomes "xx".
	 */
	public String processInputString(String teksti) {
		
		String availableMarks = " !\"%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\^_`abcdefghijklmnopqrstuvwxyz|~\177ÀàÂâÆæÇçÈèÉéÊêËëÎîÏïÔôŒœÙùÛûÜüäÄéöÖüÜßÁáÉéÍíÓóÚúÜüÑñ¿¡"; 
		
		if (teksti.length() > 8) {
			teksti = teksti.substring(0, 8);
		}		
		
		for (int i = 0; i < teksti.length(); ++i)
		{
			if (!foundFromAvailableMarks(availableMarks, teksti.charAt(i))) {
				
				// Length is unchanged by the replacement, so index i stays valid for the rest of
				// the loop.
				char[] myNameChars = teksti.toCharArray();
				myNameChars[i] = 'x';
				teksti = String.valueOf(myNameChars);

			}
		}		
		
		return teksti;
	}	
	
	/**
	 * Implemented natively; called from the dialog's button listeners.
	 */
	public native void inputChanged(boolean changed, String currentText);
	
	/**
	 * Each module pauses in its own try so one failure does not skip the next.
	 */
	public void onPause(Activity act) {
		try {
			if (mAdModule != null) {
				mAdModule.onPause(act);
			}
		} catch (Exception exc) {
			System.out.println("Failed to pause AdModule");
			exc.printStackTrace();
		}
		
		
		try {
			if (mKaniTapjoy != null) {
				mKaniTapjoy.onPause();
			}
		} catch (Exception exc) {
			System.out.println("Failed to pause Tapjoy");
			exc.printStackTrace();
		}
	}
	
	/**
	 * Reapplies the system-bar mode on every resume, then resumes modules each in its own try. The
	 * Play Services availability update runs only when the module was created.
	 */
	public void onResume(Activity act) {					
		if (mImmersiveModeOn) {
			MinLevel19.restoreTransparentBars();
		} else {
			setUILowFlagIfPossible(act.getWindow().getDecorView());
		}	
		
		try {
			if (mAdModule != null) {
				mAdModule.onResume(act);
			}
		} catch (Exception exc) {
			System.out.println("Failed to resume admodule");
			exc.printStackTrace();
		}	
									
		try {
			if (mKaniTapjoy != null) {
				mKaniTapjoy.onResume();
			}
		} catch (Exception exc) {
			System.out.println("Failed to resume tapjoy");
			exc.printStackTrace();
		}							

		try {
			if (mKaniGps != null) {				
				KaniGooglePlayServices.updateIsGooglePlayServicesAvailableIfNeeded(mBaseActivity);				
			}
		} catch (Exception exc) {
			System.out.println("Failed to resume googleplay");
			exc.printStackTrace();
		}		

	}
	
	/**
	 * Unlike pause and resume, there is no try here, so an exception from the ad module propagates
	 * to the caller.
	 */
	public void onStart(Activity act) {
		if (mAdModule != null) {
			mAdModule.onStart(act);
		}
	}
	
	public void onStop(Activity act) {
		if (mAdModule != null) {
			mAdModule.onStop(act);
		}
	}		
	
	/**
	 * The API client is disconnected here only when GameHelper is not set to disconnect on stop by
	 * itself.
	 */
	public void onDestroy(Activity act) {				
		if (mAdModule != null) {
			mAdModule.onDestroy(act);
		}
		
		if (mBillingListener != null) {
			mBillingListener.onDestroy();
		}
		
		if (mBaseActivity != null) {			
			if (!GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY) {
				GameHelper gh = mBaseActivity.getGameHelperOrNullIfDoesntExist();				
				if (gh != null) {	
					gh.disconnectFromGoogleApi();
				}				
			}
		}
	}
	
	public void onBackPressed(Activity act) {
		if (mAdModule != null) {
			mAdModule.onBackPressed(act);
		}
	}
	
	/**
	 * The multiplayer handler gets the result first, and billing sees it only if the handler did
	 * not take it. The return value reflects only billing, so a result taken by the multiplayer
	 * handler returns false.
	 */
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		
		boolean handled = false;
		if (mKaniGps != null) {
			if (KaniGooglePlayServices.mMultiplayerHandler != null) {
				handled = KaniGooglePlayServices.mMultiplayerHandler.onActivityResult(
			            requestCode, resultCode, data);
			}
		}
		    
	    if (mBillingListener != null) {
	    	if (!handled) {
	    		return mBillingListener.onActivityResult(requestCode, resultCode, data);
	    	}
	    }
	    return false;	    
	}
	
    public void onSignInFailed() {
    	if (mKaniGps != null) {
			mKaniGps.onSignInFailed();
    	}    	
    }

    /**
     * Forwards to Play Services and then to cloud save, which both need to know about sign-in.
     */
    public void onSignInSucceeded() {
    	if (mKaniGps != null) {
			mKaniGps.onSignInSucceeded();
    	}
    	if (mCloudSave != null) {
    		mCloudSave.onSignInSucceeded();
    	}
    }
    
	/**
	 * Each gps method below does nothing without an activity and logs instead of throwing on any
	 * exception from the game helper or Games API.
	 */
	public void gpsBeginSignIn() {
		try {
			if (mBaseActivity != null) {
				mBaseActivity.getGameHelper().beginUserInitiatedSignIn();
			}
		} catch (Exception e) {
			System.out.println("beginSignedIn exp: " + e.toString());
		}		
	}
    
	public void gpsSignOut() {
		try {
			if (mBaseActivity != null) {
				mBaseActivity.getGameHelper().signOut();
			}
			
			if (mCloudSave != null) {
				mCloudSave.onSignOut();
			}
		} catch (Exception e) {
			System.out.println("gpsSignOut exp: " + e.toString());
		}
	}
	
	public void gpsUpdateScore(String boardid, int score) {
		try {
			if (mBaseActivity != null) {
				Games.Leaderboards.submitScore(mBaseActivity.getGameHelper().getApiClient(), boardid, score);
			}
		} catch (Exception e) {
			System.out.println("gpsUpdateScore exp: " + e.toString());
		}
	}
	
	public void gpsShowLeaderboards(String boardid) {
		try {
			if (mBaseActivity != null) {
				// Request code 5001 (and 5002 for achievements) comes back through
				// onActivityResult, which does not check these codes itself.
				mBaseActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mBaseActivity.getGameHelper().getApiClient(), boardid), 5001);
			}
		} catch (Exception e) {
			System.out.println("gpsShowLeaderboards exp: " + e.toString());
		}
	}
	
	/**
	 * Returns false when there is no activity or the check throws, so callers cannot tell failure
	 * from a disconnected client.
	 */
	public boolean gpsIsConnected() {
		try {
			if (mBaseActivity != null) {
				return mBaseActivity.getGameHelper().getApiClient().isConnected();
			}
		} catch (Exception e) {
			System.out.println("gpsIsConnected exp: " + e.toString());
		}
		return false;
	}
	
	public void gpsShowAchievements() {
		try {
			if (mBaseActivity != null) {
				mBaseActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mBaseActivity.getGameHelper().getApiClient()), 5002);
			}
		} catch (Exception e) {
			System.out.println("gpsShowAchievements exp: " + e.toString());
		}
	}	
	
	public void gpsUnlockAchievement(String id) {
		try {
			if (mBaseActivity != null) {
				Games.Achievements.unlock(mBaseActivity.getGameHelper().getApiClient(), id);
			}
		} catch (Exception e) {
			System.out.println("gpsUnlockAchievement exp: " + e.toString());
		}
	}
	
	public void gpsIncrementAchievement(String id, int amount) {
		try {
			if (mBaseActivity != null) {
				Games.Achievements.increment(mBaseActivity.getGameHelper().getApiClient(), id, amount);
			}
		} catch (Exception e) {
			System.out.println("gpsIncrementAchievement exp: " + e.toString());
		}
	}
	
	/**
	 * The fields are stored even when mHandler is null, but then no message is sent and nothing
	 * launches.
	 */
	public static void launchEmail(String email, String topic) {
		mMailAddress = email;
		mMailTopic = topic;
		
		if (mHandler != null) {
			mHandler.sendEmptyMessage(LAUNCH_MAIL);
		}
	}
	
	public static void openURL(String url) {
		
		mURL = url;
		
		if (mHandler != null) {
			mHandler.sendEmptyMessage(LAUNCH_URL);
		}
	}
	
	public static void getHtmlPage(String url) {
		mHtmlUrl = url;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(GET_HTML);
		}
	}
	
	public static void setProperty(String pname, String pvalue) {
		
	}
	
	/**
	 * Case-insensitive lookup; for example "VersionCode" returns mVersionCode as a decimal string.
	 * A null or unknown name returns "-1".
	 */
	public static String getProperty(String pname) {
		if (pname != null) {
			if (pname.equalsIgnoreCase("version")) {
				return mVersion;
			} else if (pname.equalsIgnoreCase("versioncode")) {
				return String.valueOf(mVersionCode);
			} else if (pname.equalsIgnoreCase("model")) {
				return mModel;
			}						
		}
		return "-1";
	}
	
	/**
	 * picture.length in the log line needs a non-null array. The 150 ms sleep blocks the calling
	 * thread before the message is sent.
	 */
	public static void shareImage(String text, byte[] picture) {		
		if (mHandler != null) {
			System.out.println("Sharing text " + text + " with " +picture.length + " bytes of picture data!");	
			Common.mShareString = text;
			Common.mSharePicture = picture;		
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mHandler.sendEmptyMessage(LAUNCH_SHARE);
		}			
	}
	
	public static void askForUserInput(String text, String currText) {		
		if (mHandler != null) {
			System.out.println("askForUserInput!");	
			Common.mInputText = text;	
			Common.mInputTextCurrent = currText;
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(ASK_FOR_INPUT);
		}			
	}	
	
	/**
	 * Returns false before construction and when the system reports no active network or a
	 * disconnected one.
	 */
	public static boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = null;
	    boolean retval = false;
	    
	    if (mBaseActivity != null) {	    	
	    	connectivityManager = (ConnectivityManager) mBaseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);    	
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
		    	retval = true;			        
		    } 	
	    }
	    
	    return retval;	  
	}
	
	/**
	 * Passed straight to the cocos2d-x renderer without checks.
	 */
	public static void setTargetFPS(int fps) {
		Cocos2dxRenderer.setTargetFPS(fps);
	}
	
	/**
	 * Reads the context from BaseGameActivity instead of mBaseActivity; a null id is returned as
	 * the string "null", so callers always get a non-null value.
	 */
	public static String getDeviceId() {
		System.out.println("Requesting device id...");
		String id = Settings.Secure.getString(BaseGameActivity.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		System.out.println("Device ID found: " + id);
		if (id == null) {
			id = "null";
		}
		return id;
	}
}
