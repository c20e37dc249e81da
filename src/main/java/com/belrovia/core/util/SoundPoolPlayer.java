package com.belrovia.core.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belrovia.core.R;

/**
 * Singleton that loads three raw sounds once. Each play call does nothing until its sound has
 * finished loading.
 */
public class SoundPoolPlayer {

	private static SoundPoolPlayer instance;

	private SoundPool soundPool;
	private boolean beginSoundLoaded = false;
	private boolean endSoundLoaded = false;
	private boolean clickSoundLoaded = false;
	private int beginSoundId;
	private int endSoundId;
	private int clickSoundId;

	public static SoundPoolPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPoolPlayer();
		}
		return instance;
	}

	/**
	 * Makes the volume keys control the music stream these sounds play on. It also creates the
	 * instance early so loading starts before the first play.
	 */
	public static void specifyActivity(Activity targetActivity) {
		targetActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SoundPoolPlayer.getInstance();
	}

	private SoundPoolPlayer() {
		// setup the sound pool.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// mark each sound as loaded once it has loaded successfully.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Status 0 means the load succeeded. A failed load leaves its flag false, so that
				// sound stays silent.
				if (status == 0) {
					if (sampleId == beginSoundId) {
						beginSoundLoaded = true;
					} else if (sampleId == endSoundId) {
						endSoundLoaded = true;
					} else if (sampleId == clickSoundId) {
						clickSoundLoaded = true;
					}
				}
			}
		});

		beginSoundId = soundPool.load(
				ContextUtil.getApplicationContext(), R.raw.begin, 1);
		endSoundId = soundPool.load(
				ContextUtil.getApplicationContext(), R.raw.end, 1);
		clickSoundId = soundPool.load(
				ContextUtil.getApplicationContext(), R.raw.click, 1);
	}

	public void playBeginSound() {
		if (beginSoundLoaded) {
			/*
			 * Get the appropriate volume and use it to normalize our playback
			 * in the sound pool.
			 */
			float volume = getVolumeValue();
			// Uses the same volume on both channels, priority 1, no looping (0) and normal rate
			// (1.0).
			soundPool.play(beginSoundId, volume, volume, 1, 0, 1.0f);

		}
	}

	public void playEndSound() {
		if (endSoundLoaded) {

			/*
			 * Use volume to normalize playback in the sound pool.
			 */
			float volume = getVolumeValue();
			soundPool.play(endSoundId, volume, volume, 1, 0, 1.0f);
		}
	}

	public void playClickSound() {
		final float VOLUME_DAMPEN_AMOUNT = 1.5f;
		if (clickSoundLoaded) {
			// Use volume to normalize playback in the sound pool (but have it
			// be a bit lower than the other sounds)
			float volume = getVolumeValue();
			// Example: music at 10 of 15 gives 1.333, which becomes about 0.889 for the click.
			volume = volume / VOLUME_DAMPEN_AMOUNT;
			soundPool.play(clickSoundId, volume, volume, 1, 0, 1.0f);
		}
	}

	private float getVolumeValue() {
		/*
		 * Get the appropriate volume and use it to normalize our playback in
		 * the sound pool.
		 */
		AudioManager audioManager = (AudioManager) ContextUtil.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = actualVolume / maxVolume;
		// Current over max music volume, doubled. Example: 5 of 15 gives 0.333 and returns 0.667.
		return 2.0f * volume;
	}
}
