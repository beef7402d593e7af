package com.cyrerel.shequ.weixinyuyin;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One shared MediaPlayer for playing a voice file or URL.
 */
public class MediaManager {
	private static MediaPlayer mediaPlayer;

	/**
	 * Stops what is playing and plays the file or URL once it is prepared.
	 */
	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			// A path or URL that cannot be opened plays nothing.
			e.printStackTrace();
		}
	}

	public static void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
