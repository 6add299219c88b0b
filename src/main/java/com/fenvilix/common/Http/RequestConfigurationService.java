package com.fenvilix.common.Http;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fenvilix.common.InhanceHttpV2.dto.V2ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.implementations.GetConfig;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;

import java.io.IOException;
import java.util.Vector;

public class RequestConfigurationService extends Service {
	private volatile Thread workerThread; //Worker Thread
	public static final String ACTION_FOREGROUND = "com.fenvilix.FOREGROUND";
 	private Vector smsContent;
    ISettings settings; 	
    
    public static final String ACTION_ACTIVATION_SUCCESS = "com.fenvilix.registration.activationsuccess";
	public static final String ACTION_ACTIVATION_FAIL = "com.fenvilix.registration.activationfailure";
	public static final String PREFS_NAME = "SuperheroPrefsFile";
	
	private Runnable workerTask = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
		     checkConfiguration();			     			     

			Looper.loop();
		}	
	};

  @Override
  public void onCreate() {
     super.onCreate();
     
     settings = new SettingsAdapter(this.getApplicationContext());
  }

  @Override
  public void onStart(Intent intent,int startId) {
	    super.onStart(intent, startId);
        handleIntent(intent);	    
	}  

  @Override
  public int onStartCommand (Intent intent, int flags, int startId) {
     handleIntent(intent);
     return START_STICKY;
  }

  @Override
  public void onDestroy() {
	  super.onDestroy();
	  stopThread();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

 void handleIntent(Intent intent)
 {
	 if ( intent != null ) 
     {
 		smsContent = (java.util.Vector) intent.getSerializableExtra("SmsContent");
 		saveSettingsAndStart(intent.getStringExtra("TAG"), intent.getStringExtra("CURL"), intent.getStringExtra("SRV"), intent.getStringExtra("CCN"));
     }

 }
 
 
  void checkConfiguration()
  {
	  boolean success = false;
	  
	  V2ConnectionDetails v2details = new V2ConnectionDetails(this.getApplicationContext());
    GetConfig config = new GetConfig(this.getApplicationContext(), v2details);
	  
	  try {

		 
		  config.get();
		  
		  success = config.isSuccess();
		  if ( success)
		  {
			  cancelNotification();
			  broadcastActivationSuccess();
		  }else
		  {
			  broadcastActivationFailure();
		  }

	  } catch (IOException e) {
		  e.printStackTrace();
		  broadcastActivationFailure();
	  }	  
  }
  
  private void broadcastActivationSuccess() {
  	// broadcast the data as an activation success event
      
      Intent it = new Intent();
      it.setAction(ACTION_ACTIVATION_SUCCESS);
      sendBroadcast(it);
	  
      this.stopSelf();
  }
  
  private void cancelNotification() {
	    try {
	        String    service = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNM;
			mNM = (NotificationManager) this.getApplicationContext().getSystemService(service);
	        mNM.cancel(2);
		} catch (Exception e) {
		}
	    

	  }

  private void broadcastActivationFailure() {
    	// broadcast the data as an activation failure event
        
        Intent it = new Intent();
        it.setAction(ACTION_ACTIVATION_FAIL);
        sendBroadcast(it);
  	  
        this.stopSelf();
    }
  
/**
 * Stops the worker thread.		
 */	
	public synchronized void stopThread() {
		if (workerThread != null) {
			Thread moribund = workerThread;
			workerThread = null;
			moribund.interrupt();
		}
	}
	
	private String getMobileCountryCode(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mccCode = "";
		if (tm != null) {
			String operator = tm.getNetworkOperator();
			if (operator != null && operator.length() >= 3)
				mccCode = operator.substring(0, 3);
		}
		return mccCode;
	}
	
	
	private void saveSettingsAndStart(String tag, String cURL, String srv, String callCentreTel)
	{
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		if ( cURL.compareTo("") != 0 && tag.compareTo("") != 0) 
		{
			
			// We need an Editor object to make preference changes.
			
				try{
					          
			      SharedPreferences.Editor editor = settings.edit();
		
			      editor.putString("cURL", cURL);
			      editor.putString("baseUrl", "");
			      editor.putString("tagcode", tag);
			      editor.putString("serverNo", srv);
			      editor.putString("callCentreNumber", callCentreTel);

				  TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

				  String sim_id = tm.getSubscriberId();
				  if ( sim_id == null )
					  sim_id = "";
				  
				  String device_id = tm.getDeviceId();
				  if ( device_id == null )
					  device_id = "";
				  
				  editor.putString("imsi", sim_id);
				  editor.putString("imei", device_id);
				  editor.putString("mcc", getMobileCountryCode(this.getApplicationContext()));
			      // Commit the edits!
			      editor.commit();
				}catch(Exception e)
				{
					e.printStackTrace();
					
				}		
			
		}
	
		if ( cURL.compareTo("") != 0 )
		{			
			workerThread = new Thread(null, workerTask, "send_data");
			workerThread.start();			
		}
	}

}
