/*
 * Keeps the AudioManager from init and a flag, so that focus and unFocus each act only when the
 * state changes. init must run before focus, which uses audioManager.
 */
package com.beldetix.utils.audio;

import android.media.AudioManager;

import com.beldetix.service.TataSipService;

/**
 * Audio focus for API level 8 and up: a call takes transient focus on the voice-call stream and
 * gives it back when it ends.
 */
public class AudioFocus8 extends AudioFocusWrapper {
	private AudioManager audioManager;
	private boolean isFocused = false;

	// The call keeps the audio while it lasts, so a focus change needs no action.
	private AudioManager.OnAudioFocusChangeListener focusChangedListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	@Override
	public void init(TataSipService sipService, AudioManager am) {
		audioManager = am;
	}

	@Override
	public void focus() {
		if (!isFocused) {
			audioManager.requestAudioFocus(focusChangedListener,
					AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			// Set whether or not the request was granted, since the result of requestAudioFocus is
			// not read; a second focus() then requests nothing.
			isFocused = true;
		}
	}

	@Override
	public void unFocus() {
		if (isFocused) {
			audioManager.abandonAudioFocus(focusChangedListener);
			isFocused = false;
		}
	}
}
