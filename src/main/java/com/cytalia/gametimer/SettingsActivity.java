/*
 * Shows the app's settings screen and keeps the summaries of two ringtone preferences and the
 * warning-seconds preference matched to their stored values. On Honeycomb and later it hands the
 * whole screen to SettingsFragment, which does its own summary work. On older systems it loads the
 * same preference XML itself and then runs init. init looks the preferences up by key, so it must
 * run after the XML is loaded, and the listener it registers is removed in onDestroy.
 */
package com.cytalia.gametimer;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import com.cytalia.gametimer.dialogs.SecondsPickerDialogPreference;

public class SettingsActivity extends PreferenceActivity {
	RingtonePreference notificationSound;
	RingtonePreference warningNotificationSound;
	SecondsPickerDialogPreference warningNotificationSeconds;
	SharedPreferences.OnSharedPreferenceChangeListener listener;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment path needs the fragment API, so the preference XML and init are used only
        // below Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Display the fragment as the main content.
            addPreferencesForNewApi();
        } else {
        	// Load the legacy preferences
    		addPreferencesFromResource(R.xml.preferences);
        	// init is reached only on this legacy branch, after addPreferencesFromResource has
        	// created the preferences it finds by key.
        	init();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addPreferencesForNewApi() {
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new SettingsFragment())
            .commit();
    }
    
    public void init(){
    	notificationSound = (RingtonePreference)findPreference(getString(R.string.key_time_bank_sound));
    	warningNotificationSound = (RingtonePreference)findPreference(getString(R.string.key_warning_sound));
    	warningNotificationSeconds = (SecondsPickerDialogPreference)findPreference(getString(R.string.key_warning_seconds));
    	
    	// Only the three keys whose summaries this screen shows are handled; changes to any other
    	// key are ignored.
    	listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    		
    		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    			if(key.equals(getString(R.string.key_time_bank_sound))) {
    				setNotificationName(sharedPreferences, R.string.key_time_bank_sound, notificationSound);
    			}
    			else if(key.equals(getString(R.string.key_warning_sound))) {
    				setNotificationName(sharedPreferences, R.string.key_warning_sound, warningNotificationSound);
    			}
    			else if(key.equals(getString(R.string.key_warning_seconds))) {
    				// When no value is stored, -1 is read and the summary shows "-1".
    				int seconds = sharedPreferences.getInt(getResources().getString(R.string.key_warning_seconds), -1);
    				warningNotificationSeconds.setSummary(String.valueOf(seconds));
    			}
    		}
    	};
    	
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	
    	// The summaries are filled once here from the current values, because the listener fires
    	// only on later changes.
    	setNotificationName(sharedPrefs, R.string.key_time_bank_sound, notificationSound);
    	setNotificationName(sharedPrefs, R.string.key_warning_sound, warningNotificationSound);
    	int seconds = sharedPrefs.getInt(getResources().getString(R.string.key_warning_seconds), -1);
		warningNotificationSeconds.setSummary(String.valueOf(seconds));
    	// The listener is kept in a field because SharedPreferences holds registered listeners
    	// weakly, and a listener kept only in a local variable could be collected.
    	sharedPrefs.registerOnSharedPreferenceChangeListener(listener);
    }
    

	@Override
	public void onDestroy() {
		super.onDestroy();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		settings.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Reads the ringtone URI string stored under the key named by resource, falling back to
	 * "Default". If RingtoneManager cannot turn the URI into a Ringtone, the summary becomes the
	 * not-valid text; otherwise it is the ringtone's title.
	 */
	private void setNotificationName(SharedPreferences sharedPreferences, int resource, RingtonePreference notification) {
    	String defaultValue = "Default";
		Uri ringtoneUri = Uri.parse(sharedPreferences.getString(getResources().getString(resource), defaultValue));
		Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
		
		String preferenceSummary = "Current Choice Not Valid.";
		if(ringtone != null) {
			preferenceSummary = ringtone.getTitle(getApplicationContext());
		}
		notification.setSummary(preferenceSummary);
		
	}
}
