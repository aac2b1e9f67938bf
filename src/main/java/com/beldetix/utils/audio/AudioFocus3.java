/*
 * Fills the AudioFocusWrapper contract with empty methods, so callers can call focus and unFocus
 * on any API level.
 */
package com.beldetix.utils.audio;

import android.media.AudioManager;

import com.beldetix.service.TataSipService;

/**
 * Audio focus before API level 8, which has no focus API: nothing to take or give back.
 */
public class AudioFocus3 extends AudioFocusWrapper {
	@Override
	public void init(TataSipService sipService, AudioManager am) {
	}

	@Override
	public void focus() {
	}

	@Override
	public void unFocus() {
	}
}
