/*
 * Turns notification button broadcasts into start commands for MusicPlayerService. Track control
 * forwards the track index and album type, and radio control sends a play or pause radio command.
 */
package com.apps.playmusaic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// STOP_RADIO "0", or no STOP_RADIO, selects track control; any other value selects radio
		// control. A track button that carries only its action (PREVIOUS_INTENT, PAUSE_INTENT,
		// NEXT_INTENT) is read by that action.
		String status = intent.hasExtra("STATUS_MUSIC") ? intent.getStringExtra("STATUS_MUSIC") : intent.getAction();
		if(!intent.hasExtra("STOP_RADIO") || intent.getStringExtra("STOP_RADIO").equals("0"))
		{
			// A missing track index is sent on as 0.
			int IN_CURRENT_SONG_TRACK = intent.getIntExtra("IN_CURRENT_SONG_TRACK", 0);
			String albumType = intent.getStringExtra("ALBUM_TYPE");
			// Matching ignores case; any status other than next or previous, PAUSE_INTENT
			// included, is sent on as PAUSE_INTENT.
			if(status.equalsIgnoreCase("NEXT_INTENT"))
			{
				Intent i=new Intent(context,MusicPlayerService.class);
				i.putExtra("STATUS_MUSIC", "NEXT_INTENT");
				i.putExtra("IN_CURRENT_SONG_TRACK", IN_CURRENT_SONG_TRACK);
				i.putExtra("ALBUM_TYPE", albumType);
				context.startService(i);

			}
			else if(status.equalsIgnoreCase("PREVIOUS_INTENT"))
			{
				Intent i=new Intent(context,MusicPlayerService.class);
				i.putExtra("STATUS_MUSIC", "PREVIOUS_INTENT");
				i.putExtra("IN_CURRENT_SONG_TRACK", IN_CURRENT_SONG_TRACK);
				i.putExtra("ALBUM_TYPE", albumType);
				context.startService(i);
			}
			else
			{
				Intent i=new Intent(context,MusicPlayerService.class);
				i.putExtra("STATUS_MUSIC", "PAUSE_INTENT");
				i.putExtra("IN_CURRENT_SONG_TRACK", IN_CURRENT_SONG_TRACK);
				i.putExtra("ALBUM_TYPE", albumType);
				context.startService(i);
			}
		}
		else
		{
			Intent i=new Intent(context,MusicPlayerService.class);
			// Only a PLAY_RADIO value of exactly "1" plays; any other value pauses.
			if(intent.getStringExtra("PLAY_RADIO").equals("1"))
			{
				i.putExtra("STATUS_MUSIC", "PLAY_RADIO");
			}
			else
			{
				i.putExtra("STATUS_MUSIC", "PAUSE_RADIO");
			}							
			// In the radio branch both extras are sent as empty strings, so the track index
			// travels as a String, not as the int used for track control.
			i.putExtra("IN_CURRENT_SONG_TRACK", "");
			i.putExtra("ALBUM_TYPE", "");
			context.startService(i);
		}
		
	}

}
