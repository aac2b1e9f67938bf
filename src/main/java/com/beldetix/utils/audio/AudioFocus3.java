package com.beldetix.utils.audio;

import android.media.AudioManager;

import com.beldetix.service.TataSipService;

/**
 * Audio focus before API level 8, which has no focus API: only the state is kept.
 */
public class AudioFocus3 extends AudioFocusWrapper {
	private TataSipService service;
	private AudioManager audioManager;
	private boolean isFocused = false;

	@Override
	public void init(TataSipService sipService, AudioManager am) {
		service = sipService;
		audioManager = am;
	}

	@Override
	public void focus() {
		isFocused = true;
	}

	@Override
	public void unFocus() {
		isFocused = false;
	}
}
