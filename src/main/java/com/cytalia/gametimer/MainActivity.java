/*
 * Builds the launcher: a tab host that loads PerTurnMenuFragment and TimeBankMenuFragment into the
 * tab content area, records each creation with RatingHelper, and opens SettingsActivity from the
 * settings menu item.
 */
package com.cytalia.gametimer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Launcher: one tab for each game mode, and a menu that opens the settings.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_host);

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, because the host needs the fragment manager and the
		// content container to create each tab's fragment.
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.addTab(tabHost.newTabSpec("per_turn").setIndicator(getString(R.string.per_turn_mode)),
				PerTurnMenuFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("time_bank").setIndicator(getString(R.string.time_bank_mode)),
				TimeBankMenuFragment.class, null);

		// Runs on every onCreate, so each creation of this activity counts as one launch.
		RatingHelper.app_launched(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
