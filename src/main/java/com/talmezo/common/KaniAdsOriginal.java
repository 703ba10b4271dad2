/*
 * Fetches ad data from a server on a background thread and passes each new ad to native code.
 * refreshOwnAdState stores the id of the ad now shown and posts REFRESH_KANIADS to the static
 * handler, which the constructor builds around the newest instance. handleMessageFromHandler
 * reacts to that id by calling fetchServerData. If PROJECT_NAME_KANIAD is unset, that method only
 * logs; otherwise it requests a per-project URL that carries the current id and reads the reply
 * line by line. Each line either leads to doNotShowAds or has its image downloaded, after which
 * the id, market link and bytes go to adDataAcquired.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class KaniAdsOriginal implements IMessageHandler {

	/**
	 * Must be set before a refresh; while it is null, fetchServerData only logs an error and makes
	 * no request.
	 */
	public static String PROJECT_NAME_KANIAD = null;
	public static String SERVER_URL_KANIAD = "http://ads.example";
	
	/**
	 * Set only by refreshOwnAdState and sent to the server. A reply line equal to it is skipped,
	 * so the same ad is not downloaded twice. Before any refresh it is null, and concatenation
	 * sends it as the text "null".
	 */
	static String mCurrentAdId = null;
	
    private Activity mMainActivity = null;
    /**
     * Static, so each new instance replaces the handler. refreshOwnAdState posts nothing until at
     * least one instance exists.
     */
    private static WeakHandler mHandler = null;

    private static int REFRESH_KANIADS = 1;

    public 
    KaniAdsOriginal(Activity mainActivity)
    {
            mMainActivity = mainActivity;
            mHandler = new WeakHandler(this);
    }

    @Override
    public void
    handleMessageFromHandler(Message msg) 
    {
    	System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    	
        if (msg.what == REFRESH_KANIADS)
        {
        	// Starts a worker thread and returns at once, so the handler's thread is not blocked
        	// by network I/O.
        	fetchServerData();
        }
    }

    private void 
    fetchServerData()
    {
        if (PROJECT_NAME_KANIAD == null)
        {
        	System.out.println("ERROR: no kaniads project name specified.");
        }
        else{

	        // All network work runs on this worker thread, and the native callbacks are called
	        // directly from it.
	        Runnable r = new Runnable() 
	        {
	                public void run()  {	                	
	                        BufferedReader in = null;
	                        try {		                        	
	                                // Example: with project "foo" and current id "7", the request
	                                // path is
	                                // /ads/ads_android_foo.php?currentid=7&screenwidth=0&screenheight=0
	                                // under SERVER_URL_KANIAD.
	                                URL url = new URL(SERVER_URL_KANIAD + "/ads/ads_android_" + PROJECT_NAME_KANIAD + ".php?" +
	                                		"currentid=" + mCurrentAdId +
	                                		"&screenwidth=0&screenheight=0");	                                

	                                System.out.println("url: " + url.toString());
	                                
	                                URLConnection conn = url.openConnection();
	                                conn.setDoInput(true);                                

	                                InputStream inStream = conn.getInputStream();
	                                in = new BufferedReader(new InputStreamReader(inStream));	                                
	                                System.out.println("Read data:");
	                                String result;
	                                // Each reply line is handled on its own, so a reply with
	                                // several lines can trigger several callbacks in order.
	                                while (true)
	                                {
		                                result = in.readLine();		                                
		                                if (result == null)
		                                {
		                                	break;
		                                }
		                                
		                        		System.out.println("Result: " + result);
		                        		
		                        	    // Both "-1" and "0" mean no ad is shown. Any other value
		                        	    // that differs from the current id is parsed as an ad.
		                        	    if (result.equals("-1"))
		                        	    {
		                        	    	doNotShowAds();
		                        	    }
		                        	    else if (result.equals("0"))
		                        	    {
		                        	    	doNotShowAds();
		                        	    }
		                        	    else if (!result.equals(mCurrentAdId)) 
		                        	    {
		                        	    	byte[] imageData = null;		                        	    	
		                        	    	
		                                	//Format: "ad id;image url;market url"
		                        	    	
		                                	String[] resultArray = result.split(";");
		                                	
		                                	String newAdId = resultArray[0];		                                	
		                                	String filename = resultArray[1];
		                                	String marketUrl = resultArray[2];
		                                	
	                                		// If downloadImage returns null, reading its length
	                                		// throws and the catch below calls doNotShowAds.
	                                		imageData = downloadImage(filename);
	                                		adDataAcquired(Integer.valueOf(newAdId),
                        	    	  		marketUrl,
                        	    	  		imageData,
                        	    	  		imageData.length);                        	    	  		
		                        	    }
	                                }	                                
		                        	System.out.println("Ready!");	                        		

	                        } catch (Exception e) {
	                            	// Any exception, from connecting through parsing, ends the
	                            	// loop and tells native code to hide ads.
	                            	doNotShowAds();
	                                System.out.println("KaniAds threw an exception: " + e.toString());
	                        } finally {
	                                try {
	                                        // Runs whether or not reading succeeded; a failure
	                                        // while closing is ignored.
	                                        if (in != null) {
	                                                in.close();
	                                        }
	                                } catch (IOException e) {
	                                }
	                        }
	                }
	        };
	        Thread t = new Thread(r);
	        t.start();
        }
    }
    
    /**
     * Reads the whole body at the given URL into a byte array, using the server's Content-Length
     * as the number of bytes to read. Returns null if any exception is caught, including a
     * negative length. If the stream ends early, it returns the bytes read so far.
     */
    private byte[] 
    downloadImage(String picturename)
    {    	
    	byte[] data = null;
    	InputStream in = null;
    	try{	    	
        	boolean imageSuccessfullyAquired;
        	// The body sets the flag to true on its only path that does not throw, so the loop
        	// runs once.
        	do{        		
	            URL url = new URL(picturename);
            
	            URLConnection conn = url.openConnection();	            
	            int contentLength = conn.getContentLength();
	            if (contentLength < 0) {
	                    throw new IOException("Invalid content length: " + contentLength);
	            }
	            InputStream raw = conn.getInputStream();
	            in = new BufferedInputStream(raw);
	            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	            byte[] chunk = new byte[8192];
	            int bytesRead = 0;
	            int offset = 0;
	            while (offset < contentLength) {
	                    // Each read asks for at most 8192 bytes and never more than remain.
	                    // Example: a length of 20000 is read as 8192, 8192 and 3616 when each read
	                    // fills its request.
	                    bytesRead = in.read(chunk, 0, Math.min(chunk.length, contentLength - offset));
	                    // If the stream ends before contentLength bytes, the partial data is kept
	                    // instead of failing.
	                    if (bytesRead == -1)
	                    {	        
	                    	break;
	                    }
	                    buffer.write(chunk, 0, bytesRead);
	                    offset += bytesRead;
	            }
	            	    	    
	            data = buffer.toByteArray();
            
	            imageSuccessfullyAquired = true;
        	}while(!imageSuccessfullyAquired);
   
        }catch(Exception e){
        	System.out.println("Error fetching image: " + e.toString());
        }finally{
        	try{
        		if (in != null) {
        			in.close();
        		}
        	}catch(IOException e){
        	}
        }    	    	
    	return data;
    }
    
    /**
     * Static entry point that can be called before any instance exists. It stores the id first so
     * the worker thread sends the new value.
     */
    public static void
    refreshOwnAdState(String currentAdId)
    {
    	System.out.println("Refresh state!!!");
        mCurrentAdId = currentAdId;

        // Without a handler, only the id is recorded and no fetch happens.
        if (mHandler != null)
        {
            mHandler.sendEmptyMessage(REFRESH_KANIADS);
        }
    }
        
    
    /**
     * Implemented in native code. It receives the new ad id, the market link, and the image bytes
     * with their count, and is called from the worker thread.
     */
    public native void adDataAcquired(int newKaniAdsCampaignId, String marketsource, byte[] buffer, int buffersize);
    
    /**
     * Implemented in native code. It is called for the "-1" and "0" replies and for any exception
     * in the fetch.
     */
    public native void doNotShowAds();
}
