package com.cytalia.gametimer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Tracks launches and elapsed time in the default shared preferences and decides when to show the
 * rate prompt. There are three cycles: first launch, remind-later and already-rated. Each has its
 * own launch counter and start date, and a cycle prompts only once both its launch threshold and
 * its day threshold are met.
 */
public class RatingHelper {
	
	private static final String COUNT_APPLAUNCH = "app_launch_count";
	private static final String DATE_FIRSTLAUNCH = "app_first_launch";
	private static final String RATE_REMIND = "rate_remindlater";
	private static final String COUNT_RATEDLAUNCH = "rated_launch_count";
	private static final String DATE_RATEDSTART = "rated_start_date";
	private static final String COUNT_REMINDLAUNCH = "remind_launch_count";
	private static final String DATE_REMINDSTART = "remind_start_date";
	private static final String RATE_CLICKEDRATE = "rate_clickedrated";
	private static final String RATE_DONTSHOW = "rate_dontshowagain";
	
	/** Launch number to start showing rate prompt for first time */
	  private static final int LAUNCHES_FIRSTPROMPT = 10;
	  /** Days to start showing rate prompt for first time */
	  private static final int DAYS_FIRSTPROMPT = 7;
	  /** Days to start showing rate prompt for remind cycle */
	  private static final int DAYS_REMINDPROMPT = 15;
	  /** Days to start showing rate prompt for thankyou rate cycle */
	  private static final int DAYS_RATEDPROMPT = 30;
	  /** Launch number to start showing rate prompt for remind cycle */
	  private static final int LAUNCHES_REMIND = 15;
	  /** Launch number to start showing rate prompt for thankyour rate cycle */
	  private static final int LAUNCHES_RATED = 25;
	

	  private static void clearFirstLaunchPrefs(Editor editor) {

		    editor.remove(COUNT_APPLAUNCH);
		    editor.remove(DATE_FIRSTLAUNCH);
		    editor.commit();
		}
	  
	  private static void clearRemindPrefs(Editor editor) {

		    editor.remove(RATE_REMIND);
		    editor.remove(COUNT_REMINDLAUNCH);
		    editor.remove(DATE_REMINDSTART);
		    editor.commit();
		}

		private static void clearRatedPrefs(Editor editor) {

		    editor.remove(RATE_CLICKEDRATE);
		    editor.remove(COUNT_RATEDLAUNCH);
		    editor.remove(DATE_RATEDSTART);
		    editor.commit();
		}
		
		private static void addRemindPrefs(Editor editor) {

		    editor.putBoolean(RATE_REMIND, true);
		    editor.putLong(DATE_REMINDSTART, System.currentTimeMillis());
		    editor.commit();
		}
		
		private static void addRatedPrefs(Editor editor) {

		    editor.putBoolean(RATE_CLICKEDRATE, true);
		    editor.putLong(DATE_RATEDSTART, System.currentTimeMillis());
		    editor.commit();
		}
		
		private static void addDontShowPref(Editor editor) {

		    //clear all records
		    clearRemindPrefs(editor);
		    clearRatedPrefs(editor);

		    editor.putBoolean(RATE_DONTSHOW, true);
		    editor.commit();
		}

		public static void app_launched(final Context mContext) {
			
			//get shared preferences
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			
			//check if dont show again was clicked
			boolean dontShow = prefs.getBoolean(RATE_DONTSHOW,false);
			
			//dont show again wasnt clicked
			if(!dontShow){
				//get stored values from preferences
				long appLaunchCount = prefs.getLong(COUNT_APPLAUNCH, 0);
				long remindLaunchCount = prefs.getLong(COUNT_REMINDLAUNCH, 0);
				long rateLaunchCount = prefs.getLong(COUNT_RATEDLAUNCH, 0);
				long appFirstLaunchDate = prefs.getLong(DATE_FIRSTLAUNCH, 0);
				long remindStartDate = prefs.getLong(DATE_REMINDSTART, 0);
				long rateStartDate = prefs.getLong(DATE_RATEDSTART, 0);
				
				// One editor is shared by the cycle logic and the dialog callbacks. Every path
				// below ends in a commit, either directly or through the clear/add helpers, so the
				// incremented counter is always saved.
				final Editor editor = prefs.edit();
				
				boolean rateClicked = prefs.getBoolean(RATE_CLICKEDRATE, false);
				
				//user already rated the application
				if(rateClicked){
					//increment launch count
					rateLaunchCount++;
					editor.putLong(COUNT_RATEDLAUNCH, rateLaunchCount);
					
	        		//if launch cycle start date is not set, set it to now.
		            if (rateStartDate == 0)
		            {
		              rateStartDate = System.currentTimeMillis();
		              editor.putLong(DATE_RATEDSTART, rateStartDate);
		            }
		            
		            //check for RATED launches
		            if(rateLaunchCount >= LAUNCHES_RATED){
		            	  // Both thresholds must hold. For example, with 25 launches reached only
		            	  // 20 days after the start date, nothing shows, because 30 days
		            	  // (2,592,000,000 ms) have not passed. The 24L etc. keep the product in
		            	  // long arithmetic.
		            	  if(System.currentTimeMillis() >= rateStartDate + (
		                          DAYS_RATEDPROMPT * 24L * 60L * 60L * 1000L)) { 
		            		  	//clear all rated preferences
		                		clearRatedPrefs(editor);
		                		
		                		//show rate dialog again
		                		showRateDialog(mContext,editor);
		                	}else{
		                		editor.commit();
		                	}
		            		
		            }else{
		            	editor.commit();
		            }
					
				//user hasn't rated yet
				}else{
					
					boolean remindLater = prefs.getBoolean(RATE_REMIND, false);
					//user was set on being reminded at a later time
					if(remindLater){
						//increment launch count
						remindLaunchCount++;
						editor.putLong(COUNT_REMINDLAUNCH, remindLaunchCount);
						
		        		//if launch cycle start date is not set, set it to now.
			            if (remindStartDate == 0)
			            {
			              remindStartDate = System.currentTimeMillis();
			              editor.putLong(DATE_REMINDSTART, remindStartDate);
			            }
			            
			            //check for REMIND launches
			            if(remindLaunchCount >= LAUNCHES_REMIND){
			            	  // For example, the remind prompt needs 15 launches and 15 days
			            	  // (1,296,000,000 ms) since the date set on the first launch after
			            	  // choosing "later".
			            	  if(System.currentTimeMillis() >= remindStartDate + (
			                          DAYS_REMINDPROMPT * 24L * 60L * 60L * 1000L)) { 
			            		  	//clear all remind preferences
			                		clearRemindPrefs(editor);
			                		
			                		//show rate dialog
			                		showRateDialog(mContext,editor);
			                	}else{
			                		editor.commit();
			                	}
			            		
			            }else{
			            	editor.commit();
			            }
				
					//start activating rate prompt
					}else{
						//increment launch count
						appLaunchCount++;
						editor.putLong(COUNT_APPLAUNCH, appLaunchCount);
						 
						//get date of very first launch
			            if (appFirstLaunchDate == 0)
			            {
			              appFirstLaunchDate = System.currentTimeMillis();
			              // A stored value of 0 means "not yet recorded", so only the first
			              // counted launch sets this date.
			              editor.putLong(DATE_FIRSTLAUNCH, appFirstLaunchDate);
			            }
			            
			            //check for launch count
			            if(appLaunchCount >= LAUNCHES_FIRSTPROMPT){
			            	//check for date
			                if(System.currentTimeMillis() >= appFirstLaunchDate + (
			                        DAYS_FIRSTPROMPT * 24L * 60L * 60L * 1000L)) { 
			                	//show rate dialog for the first time
			                	showRateDialog(mContext, editor);
			               	}else{
			               		editor.commit();
			               	}
			            }else{
			            	editor.commit();
			            }
					}
				}
			}
		}
		
		/**
		 * Each button resets the other cycles and switches to exactly one state. Rate starts the
		 * rated cycle, later starts the remind cycle, and no sets dont-show, which stops
		 * app_launched for good.
		 */
		public static void showRateDialog(final Context mContext, final Editor editor) 
	    {
		    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
		    .setTitle(mContext.getString(R.string.rate_title))
		    .setMessage(mContext.getString(R.string.rate_message))
		    .setPositiveButton(mContext.getString(R.string.rate_it), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {

		        	 clearFirstLaunchPrefs(editor);
		             clearRemindPrefs(editor);
		             addRatedPrefs(editor);
		             // Opens the store listing for this package through the market scheme, if an
		             // activity handles that scheme.
		             try {
		             	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + mContext.getPackageName())));
		             } catch (ActivityNotFoundException e) {
		             }
		             dialog.dismiss();
		        }

		    })
		    .setNeutralButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id) {

		        	clearFirstLaunchPrefs(editor);
		        	clearRatedPrefs(editor);
		        	addRemindPrefs(editor);
		            dialog.dismiss();
		        }
		    })
		    .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id) {

		        	clearFirstLaunchPrefs(editor);
		        	clearRemindPrefs(editor);
		        	clearRatedPrefs(editor);
		            // addDontShowPref clears remind and rated again, so the explicit clears before
		            // it are repeated. Only the dont-show flag survives.
		            addDontShowPref(editor);
		            dialog.dismiss();
		        }
		    });
		    dialog.show();
	    }

}
