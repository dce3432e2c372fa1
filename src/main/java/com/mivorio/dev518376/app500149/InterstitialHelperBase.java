package com.mivorio.dev518376.app500149;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	
	/** The audio item received with a paused broadcast while one was awaited. */
	static AudioItem currentAudioItem;
	
	/** If true, the audio item of the next paused broadcast is stored. */
	static boolean awaitingAudioItem;
	
	static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	
	/** Receives broadcasts from the audio service. */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null && "".equals(intent.getAction())) {
				String action = intent.getStringExtra("");
				// Enum valueOf throws IllegalArgumentException for an action that is not a State
				// name and NullPointerException when the extra is missing.
				switch (AudioPlayback.State.valueOf(action)) {
				case Paused:
					// Only the first Paused broadcast after the flag is set stores its item;
					// clearing the flag makes later ones ignored.
					if (awaitingAudioItem) {
						currentAudioItem = intent.getParcelableExtra("");
						awaitingAudioItem = false;
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/** The receiver for audio service messages. */
	static AudioServiceReceiver audioServiceReceiver;
	
}
