/*
 * Counts app launches in a private preferences file and, once the count reaches a threshold, shows
 * a dialog asking the user to rate the app in the market. app_launched is meant to run on each
 * launch: it raises the stored count, passes its own editor to showRateDialog, then commits.
 * Pressing Rate opens the market page and stores a flag that makes later app_launched calls return
 * at once, while Remind me later raises the threshold by 4 in memory.
 */
package com.obnoto.spycamerapro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;

public class AppRater {
	
	private final static String APP_PNAME = "com.obnoto.spycamerapro";// Package Name
    private final static String APP_TITLE = "Spy Camera Pro";//App Name
	static final String emailSubject = "FeedBack " + APP_TITLE;
	/**
	 * Not stored in preferences, so a raise from Remind me later lasts only while this class stays
	 * loaded; after that the threshold is 4 again.
	 */
	private static int LAUNCHES_UNTIL_PROMPT = 4;
	public static void app_launched(Context mContext) {
		
		SharedPreferences prefs = mContext.getSharedPreferences("appraters", Context.MODE_PRIVATE);
		// Set only by the Rate button; once true, launches are no longer counted and the dialog
		// never shows.
		if (prefs.getBoolean("dontshowagains", false)) 
			{ return; 
			}
		SharedPreferences.Editor editor = prefs.edit();
		// Increment launch counter
		long launch_count = prefs.getLong("launch_counts", 0) + 1;
		editor.putLong("launch_counts", launch_count);
		
		// Show the rate dialog once the launch count reaches the prompt threshold
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// With the threshold at 4, the fourth launch stores 4 and shows the dialog, and each
			// later launch shows it again until Rate is pressed or the threshold rises above the
			// count.
			showRateDialog(mContext, editor);
		}
		
		// show() does not wait for a button, so this commits the new count before any choice; the
		// Rate handler commits again through the same editor.
		editor.commit();
	}
	
	public static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
	 		// set title
	 		alertDialogBuilder.setTitle(Html.fromHtml("<font color='#a0a0e0'>Rate 5 Stars for us</font>"));
	 		// set dialog message
	 		alertDialogBuilder.setMessage(Html.fromHtml("<font color='#C0F0C0'>Dear user, your 5 stars ratings will encourage us to better improve the product, and provide you" +
	                " the most quality products. Best Wishes.</font>" ))
	 				.setCancelable(false)
	 				.setPositiveButton("Rate",new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog,int id) {
	 						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + APP_PNAME)));
							editor.putBoolean("dontshowagains", true);
							editor.commit();
							dialog.dismiss();
	 					}
	 				  }).setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
		 					public void onClick(DialogInterface dialog,int id) {
		 						dialog.cancel();
		 					}
		 				  })
	 				.setNegativeButton("Remind me later",new DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog,int id) {
	 						// 4 becomes 8, so a user at count 4 is next asked on the eighth
	 						// launch.
	 						LAUNCHES_UNTIL_PROMPT = LAUNCHES_UNTIL_PROMPT + 4;
							dialog.dismiss();
	 					}
	 				});
	 	
	 		// create alert dialog
	 		AlertDialog alertDialog = alertDialogBuilder.create();
	 		// show it
	 		alertDialog.show();
		
	}
}
