/*
 * Records whether each device test has run, as boolean flags in a private preferences file
 * separate from other settings. Each setter writes its keys and commits before returning. Each
 * getter returns false when its key is absent, so after clearState every test reads as not run.
 * The constructor keeps the application context rather than the one passed in, and opens one
 * editor that all writes reuse.
 */
package com.fenvilix.healthchecker.state;

import android.content.Context;
import android.content.SharedPreferences;

public class TestStateStorage {
	private static final String PREFS_NAME = "TestStatePrefsFile";
    protected Context context;
    protected SharedPreferences settings;
	/**
	 * One editor is shared by every setter; because each setter commits before returning, no
	 * pending change is left on it between calls.
	 */
	private SharedPreferences.Editor editor;
	
	public TestStateStorage(Context context) {
		// The application context keeps this object from holding an activity for as long as it
		// lives.
		this.context = context.getApplicationContext();
        settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
	}
	
	/**
	 * Removes every key in this preferences file, not only those named here, so every getter
	 * returns false afterwards.
	 */
	public void clearState()
    {
        editor.clear().commit();
    }
	
    public void setTouchTestRan(boolean ran)
    {
        editor.putBoolean("touchTestRan", ran).commit();
    }
    
    public boolean hasTouchTestRan()
    {
    	return settings.getBoolean("touchTestRan", false);
    }
    
    public void setHomeButtonRan(boolean ran)
    {
        editor.putBoolean("homeButtonTestRan", ran).commit();
    }
    
    /**
     * One call sets both the temperature and health flags to the same value and commits them
     * together; neither flag has its own setter.
     */
    public void setBatteryStatusTestsRan(boolean ran)
    {
    	editor.putBoolean("batteryTempTestRan", ran);
    	editor.putBoolean("batteryHealthTestRan", ran);
    	editor.commit();
    }
    
    public boolean hasBatteryTempTestRan()
    {
    	return settings.getBoolean("batteryTempTestRan", false);
    }
    
    public boolean hasBatteryHealthTestRan()
    {
    	return settings.getBoolean("batteryHealthTestRan", false);
    }

    public boolean hasHomeButtonTestRan()
    {
    	return settings.getBoolean("homeButtonTestRan", false);
    }
    
    public void setPowerButtonRan(boolean ran)
    {
        editor.putBoolean("powerButtonTestRan", ran).commit();
    }
    
    /**
     * Reads the key that setPowerButtonRan writes.
     */
    public boolean hasPowerTestRan()
    {
    	return settings.getBoolean("powerButtonTestRan", false);
    }
    
    public void setVolumeUpTestRan(boolean ran)
    {
        editor.putBoolean("volumeUpTestRan", ran).commit();
    }
    
    public boolean hasVolumeUpTestRan()
    {
    	return settings.getBoolean("volumeUpTestRan", false);
    }
    
    public void setVolumeDownTestRan(boolean ran)
    {
        editor.putBoolean("volumeDownTestRan", ran).commit();
    }
    
    public boolean hasVolumeDownTestRan()
    {
    	return settings.getBoolean("volumeDownTestRan", false);
    }

    /**
     * hasScreenTestRan, further down, reads this same screenTestRan key.
     */
    public void setScreenTestRan(boolean ran)
    {
        editor.putBoolean("screenTestRan", ran).commit();
    }
    
    public boolean hasMicrophoneTestRan()
    {
    	return settings.getBoolean("microphoneTestRan", false);
    }
    
    public void setMicrophoneTestRan(boolean ran)
    {
    	editor.putBoolean("microphoneTestRan", ran).commit();
    }
    
    public boolean hasCameraFrontTestRan()
    {
    	return settings.getBoolean("cameraFrontTestRan", false);
    }
    
    public void setCameraFrontTestRan(boolean ran)
    {
    	editor.putBoolean("cameraFrontTestRan", ran).commit();
    }
    
    public boolean hasCameraBackTestRan()
    {
    	return settings.getBoolean("cameraBackTestRan", false);
    }
    
    public void setCameraBackTestRan(boolean ran)
    {
    	editor.putBoolean("cameraBackTestRan", ran).commit();
    }
    
    /**
     * Flash tests have their own keys, so whether a camera test has run says nothing about its
     * flash test.
     */
    public boolean hasCameraFrontFlashTestRan()
    {
    	return settings.getBoolean("cameraFrontFlashTestRan", false);
    }
    
    public void setCameraFrontFlashTestRan(boolean ran)
    {
    	editor.putBoolean("cameraFrontFlashTestRan", ran).commit();
    }
    
    public boolean hasCameraBackFlashTestRan()
    {
    	return settings.getBoolean("cameraBackFlashTestRan", false);
    }
    
    public void setCameraBackFlashTestRan(boolean ran)
    {
    	editor.putBoolean("cameraBackFlashTestRan", ran).commit();
    }
    
    public boolean hasAudioSpeakerTestRan()
    {
    	return settings.getBoolean("audioSpeakerTestRan", false);
    }
    
    public void setAudioSpeakerTestRan(boolean ran)
    {
    	editor.putBoolean("audioSpeakerTestRan", ran).commit();
    }
    
    public boolean hasAudioEarpieceTestRan()
    {
    	return settings.getBoolean("audioEarpieceTestRan", false);
    }
    
    public void setAudioEarpieceTestRan(boolean ran)
    {
    	editor.putBoolean("audioEarpieceTestRan", ran).commit();
    }
    
    public boolean hasAudioHeadphoneTestRan()
    {
    	return settings.getBoolean("audioHeadphoneTestRan", false);
    }
    
    public void setAudioHeadphoneTestRan(boolean ran)
    {
    	editor.putBoolean("audioHeadphoneTestRan", ran).commit();
    }

    public boolean hasScreenTestRan(){
        return settings.getBoolean("screenTestRan", false);
    }

    /**
     * Charging and drain have separate keys, unlike the temperature and health pair that is set
     * together above.
     */
    public void setBatteryChargingTestRan(boolean ran)
    {
        editor.putBoolean("batteryChargingTestRan", ran).commit();
    }

    public boolean hasBatteryChargingTestRan()
    {
        return settings.getBoolean("batteryChargingTestRan", false);
    }

    public void setBatteryDrainTestRan(boolean ran)
    {
        editor.putBoolean("batteryDrainTestRan", ran).commit();
    }

    public boolean hasBatteryDrainTestRan()
    {
        return settings.getBoolean("batteryDrainTestRan", false);
    }

    public void setDeadPixelTestRan(boolean ran)
    {
        editor.putBoolean("deadPixelTestRan", ran).commit();
    }

    public boolean hasDeadPixelTestRan()
    {
        return settings.getBoolean("deadPixelTestRan", false);
    }

}
