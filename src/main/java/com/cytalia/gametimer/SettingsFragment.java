/*
 * Builds the settings screen as a fragment for Honeycomb and later, with the same preference XML,
 * and titles the action bar. onCreate fills the summaries of the two ringtone preferences and the
 * warning-seconds preference from the stored values. It then registers a change listener that
 * refreshes the summary for whichever of those three keys changed, and onDestroy unregisters it.
 * Every context comes from getActivity(), so this code runs only while the fragment is attached to
 * its host activity.
 */
package com.cytalia.gametimer;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import com.cytalia.gametimer.dialogs.SecondsPickerDialogPreference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {
	RingtonePreference notificationSound;
	RingtonePreference warningNotificationSound;
	SecondsPickerDialogPreference warningNotificationSeconds;
	SharedPreferences.OnSharedPreferenceChangeListener listener;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The action bar title is set here because the hosting activity replaces its content with
        // this fragment and sets no title itself.
        getActivity().getActionBar().setTitle(getString(R.string.action_settings));
        
    	notificationSound = (RingtonePreference)findPreference(getString(R.string.key_time_bank_sound));
    	warningNotificationSound = (RingtonePreference)findPreference(getString(R.string.key_warning_sound));
    	warningNotificationSeconds = (SecondsPickerDialogPreference)findPreference(getString(R.string.key_warning_seconds));
    	
    	// Any key other than the three shown below is ignored.
    	listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    		
    		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    			if(key.equals(getString(R.string.key_time_bank_sound))) {
    				setNotificationName(sharedPreferences, R.string.key_time_bank_sound, notificationSound);
    			}
    			else if(key.equals(getString(R.string.key_warning_sound))) {
    				setNotificationName(sharedPreferences, R.string.key_warning_sound, warningNotificationSound);
    			}
    			else if(key.equals(getString(R.string.key_warning_seconds))) {
    				// A missing value reads as -1, so the summary shows "-1".
    				int seconds = sharedPreferences.getInt(getResources().getString(R.string.key_warning_seconds), -1);
    				warningNotificationSeconds.setSummary(String.valueOf(seconds));
    			}
    		}
    	};
    	
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	
    	// These calls fill in the values already stored, since the listener reacts only to later
    	// edits.
    	setNotificationName(sharedPrefs, R.string.key_time_bank_sound, notificationSound);
    	setNotificationName(sharedPrefs, R.string.key_warning_sound, warningNotificationSound);
    	int seconds = sharedPrefs.getInt(getResources().getString(R.string.key_warning_seconds), -1);
		warningNotificationSeconds.setSummary(String.valueOf(seconds));
    	// The field keeps the listener reachable, because SharedPreferences holds registered
    	// listeners only weakly.
    	sharedPrefs.registerOnSharedPreferenceChangeListener(listener);
    }
       
	@Override
	public void onDestroy() {
		super.onDestroy();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		settings.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Looks up the stored ringtone URI string for the given key, falling back to "Default". It
	 * shows the ringtone's title, or the not-valid text when RingtoneManager returns no ringtone
	 * for that URI.
	 */
	private void setNotificationName(SharedPreferences sharedPreferences, int resource, RingtonePreference notification) {
    	String defaultValue = "Default";
		Uri ringtoneUri = Uri.parse(sharedPreferences.getString(getResources().getString(resource), defaultValue));
		Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
		
		String preferenceSummary = "Current Choice Not Valid.";
		if(ringtone != null) {
			preferenceSummary = ringtone.getTitle(getActivity());
		}
		notification.setSummary(preferenceSummary);
		
	}
}
