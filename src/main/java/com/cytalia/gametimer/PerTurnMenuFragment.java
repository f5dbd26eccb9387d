/*
 * Lets the user set a time per turn and choose players, then starts PerTurnActivity with them. The
 * time is kept in three static fields and can be changed by dragging vertically on the view or
 * through a number picker dialog; each change is saved to default preferences as total seconds.
 * Player names load from their own preferences file into playersInDatabase, with a parallel list
 * of Booleans marking who plays, so both lists must change together at the same index. The
 * selection dialog can open an edit list that reopens itself after each change, and dialogLock
 * stops a second dialog chain from starting.
 */
package com.cytalia.gametimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.gametimer.dialogs.NumberPickerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PerTurnMenuFragment extends Fragment {

	private static final String KEY_NAME_FILE = "NAMES_PREFERENCES_FILE";
	private static final String KEY_NAMES = "NAMES";
	
	private Button addPersonButton;
	Button start;

	private TextView timeTextView;

	/**
	 * Current time per turn, split into parts; onCreateView rebuilds them from the saved total
	 * seconds.
	 */
	public static int hoursPerPlayer, minutesPerPlayer, secondsPerPlayer;
	
	// variables used for on touch listeners
	private static int prevHours, prevMinutes, prevSeconds;
	/**
	 * Drag state: startingY is set on touch down, and the time when the drag began is snapshot
	 * into the prev fields on the first move.
	 */
	private boolean wasScrolling = false;
	private float startingY = 0;

	// Keeps more than one dialog from being opened at a time
	private boolean dialogLock = false;

	/**
	 * Shared by every dialog here so that dismissing any of them with back or an outside touch
	 * releases the lock.
	 */
	private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			dialogLock = false;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.per_turn_menu, container, false);

		// Reset for each new view so that a lock left set earlier cannot block every dialog.
		dialogLock = false;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Falls back to 60 seconds when no default has been saved.
		int totalTime = sharedPref.getInt(getString(R.string.key_per_turn_default_time), 60);

		// Splits total seconds into parts, e.g. 3725 gives 3725%60 = 5 s, (3725/60)%60 = 2 min and
		// 3725/3600 = 1 h.
		secondsPerPlayer = totalTime%60;
		minutesPerPlayer = (totalTime/60) % 60;
		hoursPerPlayer = totalTime/3600;

		// Set up the list of players
		SharedPreferences settings = getActivity().getSharedPreferences(KEY_NAME_FILE, 0);
		Set<String> temp;

		// API 11 and later store names as a string set; older versions use one comma-joined
		// string, which is safe to split because commas are stripped from names on entry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//Stored as a string set
			temp = settings.getStringSet(KEY_NAMES, new HashSet<String>());
		} else {

			//Stored as a comma delimited string, so build the set from it.
			String s = settings.getString(KEY_NAMES, null);
			// The length check matters because splitting an empty string yields one empty name.
			if (s != null && s.length() > 0) {
				temp = new HashSet<String>(Arrays.asList(s.split(",")));
			} else {
				temp = new HashSet<String>();
			}
		}
		// The tab host keeps this fragment and only recreates its view, so the names are loaded
		// once.
		if (playersInDatabase.isEmpty()) {
			// Names come in HashSet order, which is not stable, and every loaded player starts
			// unchecked.
			playersInDatabase.addAll(temp);

			for(int i=0; i<playersInDatabase.size(); i++) {
				playersInDatabasePlaying.add(false);
			}
		}

		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
            {
				int eventaction = event.getAction();

                switch (eventaction)
                {
                    case MotionEvent.ACTION_DOWN: 
                    {
                    	startingY = event.getY();
                    	break;
                    }
                    case MotionEvent.ACTION_MOVE: 
                    {                                           	
                    	// Positive when the finger has moved up from where it first touched.
                    	float dif = startingY - event.getY();
                    	
                    	// Snapshotting the time at drag start means each move applies the whole
                    	// offset to that base instead of adding to the last result.
                    	if(!wasScrolling) {                                    		
                    		wasScrolling = true;                                    	
                    		prevHours = hoursPerPlayer;
                    		prevMinutes = minutesPerPlayer;
                    		prevSeconds = secondsPerPlayer;
                    	} 

                    	if (wasScrolling) {

                    		// Converts the pixel distance into a signed number of seconds.
                    		int secondAdjustment = (int)(MyUtilities.PIXEL_TO_TIME_RATIO * dif);

                    		// The result array is ordered seconds, minutes, hours.
                    		int[] result = MyUtilities.getUpdatedTime(secondAdjustment, prevSeconds, prevMinutes, prevHours);
                    		secondsPerPlayer = result[0];
                    		minutesPerPlayer = result[1];
                    		hoursPerPlayer = result[2];

                    		displayNewTime();

                    	}
                    	break;
                    }
                    case MotionEvent.ACTION_UP:    
                    {
                    	// Saves only after a drag, so a plain tap writes nothing.
                    	if(wasScrolling) {
                    		//Save the default time
                    		wasScrolling = false;
                    		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    		SharedPreferences.Editor editor = sharedPref.edit();
                    		editor.putInt(getActivity().getString(R.string.key_per_turn_default_time), MyUtilities.getTotalSeconds(hoursPerPlayer, minutesPerPlayer, secondsPerPlayer));
                    		editor.commit();
                    	}
                    	break;
                    }
                }
                // Consuming every event keeps the move and up events coming to this view.
                return(true);
			}
		});

		final Context c = getActivity();

		addPersonButton = (Button)view.findViewById(R.id.edit_players);
		addPersonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editPlayerList(false);
			}
		});

		start = (Button)view.findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In milliseconds, e.g. 1 min 30 s gives 1000 * 90 = 90000.
				int timePerPlayer = 1000*MyUtilities.getTotalSeconds(hoursPerPlayer, minutesPerPlayer, secondsPerPlayer);
				
				// A zero time is refused with a toast instead of starting a game.
				if(timePerPlayer != 0) {

					Intent myIntent = new Intent (c, PerTurnActivity.class);				
					myIntent.putExtra(PerTurnActivity.KEY_TIME_PER_TURN, timePerPlayer);

					int numberOfPlayers = 0;
					// Only checked players are passed, under keys numbered 0, 1, 2 … in list
					// order, so the keys have no gaps even when some players are unchecked.
					for (int i=0; i<playersInDatabasePlaying.size(); i++) {
						if(playersInDatabasePlaying.get(i)) {
							myIntent.putExtra(PerTurnActivity.KEY_PLAYER_PREFIX+numberOfPlayers,playersInDatabase.get(i));
							numberOfPlayers++;
						}
					}
					myIntent.putExtra(PerTurnActivity.KEY_NUM_PLAYERS, numberOfPlayers);

					startActivity(myIntent);
				} else {
					Toast.makeText(c, getString(R.string.warning_no_time_set), Toast.LENGTH_SHORT).show();
				}
			}
		});

		timeTextView = (TextView)view.findViewById(R.id.timeTextView);
		timeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while another dialog chain holds the lock.
				if (!dialogLock) {
					dialogLock = true;
					NumberPickerHelper helper = new NumberPickerHelper(getActivity(), hoursPerPlayer, minutesPerPlayer, secondsPerPlayer, new NumberPickerHelper.OnNumberPickerListener() {
							
						@Override
						public void onOk(int hours, int minutes, int seconds) {
							updateTime(hours, minutes, seconds);
							dialogLock = false;
						}
						
						@Override
						public void onCancel() {
							dialogLock = false;
						}
					});
					helper.show();
				}
			}
		});

		displayNewTime();
		
		return view;
	}

	/**
	 * Updates the saved default timer times and then calls a method to display updated value to the user.
	 */
	private void updateTime(int hours, int minutes, int seconds) {
		hoursPerPlayer = hours;
		minutesPerPlayer = minutes;
		secondsPerPlayer = seconds;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sharedPref.edit();
		// Uses the same key and total-seconds format as the drag handler, so the picked time
		// becomes the next default.
		editor.putInt(getActivity().getString(R.string.key_per_turn_default_time), MyUtilities.getTotalSeconds(hoursPerPlayer, minutesPerPlayer, secondsPerPlayer));
		editor.commit();

		displayNewTime();
	}

	private void displayNewTime() {
		timeTextView.setText(MyUtilities.getTimeWithoutZeros(hoursPerPlayer, minutesPerPlayer, secondsPerPlayer));
	}

	/**
	 * Parallel lists: index i in both refers to the same player.
	 */
	ArrayList<String> playersInDatabase = new ArrayList<String>();
	ArrayList<Boolean> playersInDatabasePlaying = new ArrayList<Boolean>();

	public void editPlayerList(boolean calledFromWithinMethod) {
		// Calls made from within the dialog chain pass true because the chain already holds the
		// lock.
		if (calledFromWithinMethod || !dialogLock) {
			dialogLock = true;

			// Working copy of the checked flags; the dialog updates it directly, and it is copied
			// back only by Complete or Edit List, so cancelling discards the changes.
			final boolean[] tempBools = new boolean[playersInDatabasePlaying.size()];

			for(int i=0; i<tempBools.length; i++) {
				tempBools[i] = playersInDatabasePlaying.get(i);
			}

			// The dialog updates tempBools directly as items are checked
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle("Select Your Players")
			.setMultiChoiceItems(playersInDatabase.toArray(new String[playersInDatabase.size()]), tempBools,
					new DialogInterface.OnMultiChoiceClickListener() {

				// Nothing to do here because the dialog already writes into tempBools.
				@Override
				public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {

				}
			})
			.setPositiveButton(getString(R.string.complete), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					// Commits the selection and ends the chain by releasing the lock.
					playersInDatabasePlaying.clear();
					for(int i=0; i<tempBools.length; i++) {
						playersInDatabasePlaying.add(tempBools[i]);
					}
					dialogLock = false;
				}

			})
			.setNeutralButton(getString(R.string.edit_list), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Keeps the current checks before moving to the edit list; the lock stays held
					// for the next dialog.
					playersInDatabasePlaying.clear();
					for(int i=0; i<tempBools.length; i++) {
						playersInDatabasePlaying.add(tempBools[i]);
					}

					dialog.dismiss();
					addRemovePlayers();
				}
			})
			.setNegativeButton(getString(R.string.uncheck_all), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Clears every check and reopens the dialog, whose fresh copy is then all
					// false.
					playersInDatabasePlaying.clear();
					for(int i=0; i<tempBools.length; i++) {
						playersInDatabasePlaying.add(false);
					}

					editPlayerList(true);
				}
			});
			
			builder.setOnCancelListener(onCancelListener);
			
			builder.show();
		}
	}

	/**
	 * Shows all names; tapping one opens a rename or remove dialog, and Add Player opens an empty
	 * one. Every button in those dialogs reopens this list so it shows the change, and only a
	 * cancel releases the lock.
	 */
	public void addRemovePlayers() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.player_edit_title))
		.setOnCancelListener(onCancelListener)
		.setItems(playersInDatabase.toArray(new String[playersInDatabase.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInt, final int which) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.add_person_dialog);

				final EditText box = (EditText) dialog.findViewById(R.id.edit_box);
				// Prefills the box with the current name for editing.
				box.setText(playersInDatabase.get(which));

				dialog.setTitle(getString(R.string.edit_player)+":");

				Button dialogButton = (Button) dialog.findViewById(R.id.button_ok);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Commas are removed because older versions store the list as a
						// comma-joined string.
						String newName = box.getText().toString().replace(",", "").trim();

						if (newName != null && newName.compareTo("") != 0) {

							boolean alreadyExists = false;

							for(int i=0; i<playersInDatabase.size(); i++) {
								// Exact, case-sensitive match, so renaming a player to its own
								// current name counts as existing and leaves the list unchanged.
								if(playersInDatabase.get(i).compareTo(newName) == 0) {
									alreadyExists = true;
									break;
								}
							}

							if(!alreadyExists) {
								// Replacing in place keeps the index, so the player's checked flag
								// stays aligned.
								playersInDatabase.set(which, newName);
								savePlayerList();
							}
						}

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before the dialog closes.
						imm.hideSoftInputFromWindow(box.getWindowToken(), 0);

						dialog.dismiss();
						addRemovePlayers(); 
					}
				});
				
				dialog.setOnCancelListener(onCancelListener);

				// In the edit dialog this button removes the player
				Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by index from both lists so they stay parallel.
						playersInDatabase.remove(which);
						playersInDatabasePlaying.remove(which);
						savePlayerList();

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(box.getWindowToken(), 0);

						dialog.dismiss();

						addRemovePlayers();
					}
				});

				dialog.show();
			}
		})
		.setPositiveButton(getString(R.string.complete), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// Goes back to the selection dialog with the lock still held.
				editPlayerList(true);
			}

		})
		.setNeutralButton(getString(R.string.add_player), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				final Dialog dialogNewPlayer = new Dialog(getActivity());
				dialogNewPlayer.setContentView(R.layout.add_person_dialog);

				final EditText box = (EditText) dialogNewPlayer.findViewById(R.id.edit_box);
				
				dialogNewPlayer.setOnCancelListener(onCancelListener);
				
				dialogNewPlayer.setTitle(getString(R.string.add_player)+":");

				Button dialogButton = (Button) dialogNewPlayer.findViewById(R.id.button_ok);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newName = box.getText().toString().replace(",", "").trim();

						if (newName != null && newName.compareTo("") != 0) {

							boolean alreadyExists = false;

							for(int i=0; i<playersInDatabase.size(); i++) {
								if(playersInDatabase.get(i).compareTo(newName) == 0) {
									alreadyExists = true;
									break;
								}
							}

							if(!alreadyExists) {
								playersInDatabase.add(newName);
								// A new player starts checked.
								playersInDatabasePlaying.add(true);
								savePlayerList();
							}
						}

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(box.getWindowToken(), 0);

						dialogNewPlayer.dismiss();
						addRemovePlayers();
					}
				});

				Button cancel = (Button) dialogNewPlayer.findViewById(R.id.button_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(box.getWindowToken(), 0);

						// Closes without changes and goes back to the name list.
						dialogNewPlayer.dismiss();
						addRemovePlayers();
					}
				});

				dialogNewPlayer.show();
			}
		});
		builder.show();
	}

	public void savePlayerList() {
		// Mode 0 is private mode; this is the same file that onCreateView reads names from.
		SharedPreferences settings = getActivity().getSharedPreferences(KEY_NAME_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();

		//Set the values
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			// Joins the names, e.g. ["Ann","Bo"] builds "Ann,Bo," and the trailing comma is then
			// cut to give "Ann,Bo".
			String s = "";

			//Append each, delimit using comma.
			for (String p : playersInDatabase) {
				s = s.concat(p + ",");
			}

			//If there are items, get rid of last comma.
			if (playersInDatabase.size() > 0) {
				s = s.substring(0, s.length() - 1);
			}

			//Commit value.
			editor.putString(KEY_NAMES, s);
		} else {
			// A set keeps no order, so the list order can differ on the next load; duplicate names
			// are already refused on entry.
			Set<String> temp = new HashSet<String>();
			temp.addAll(playersInDatabase);
			editor.putStringSet(KEY_NAMES, temp);
		}
		// commit writes synchronously and returns before the next dialog is built.
		editor.commit();
	}
}
