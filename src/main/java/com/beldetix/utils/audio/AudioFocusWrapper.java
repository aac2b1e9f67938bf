/*
 * Supplies one process-wide audio focus handler whose concrete class is chosen at runtime by
 * platform level and loaded by reflection. Callers get it from getInstance and drive it through
 * init, focus and unFocus.
 */
package com.beldetix.utils.audio;

import android.media.AudioManager;

import com.beldetix.service.TataSipService;
import com.beldetix.utils.TataCompatibility;
import com.beldetix.utils.TataCustomDistribution;

abstract public class AudioFocusWrapper {
    private static AudioFocusWrapper instance;

    public static AudioFocusWrapper getInstance() {
        if (instance != null) {
            return instance;
        }

        // The class name starts from the distribution's root package. A device compatible with
        // level 8 loads the name ending in .utils.audio.AudioFocus8, and any other device loads
        // AudioFocus3.
        String wrapperSdkClassName = TataCustomDistribution.getRootPackage() + ".utils.audio.AudioFocus";
        if (TataCompatibility.isCompatible(8)) {
            wrapperSdkClassName = wrapperSdkClassName + "8";
        } else {
            wrapperSdkClassName = wrapperSdkClassName + "3";
        }
        try {
            Class wrapperClass = Class.forName(wrapperSdkClassName).asSubclass(AudioFocusWrapper.class) ;
            instance = (AudioFocusWrapper) wrapperClass.newInstance();
        } catch (Exception e) {
            // Any lookup, cast or construction failure surfaces as IllegalStateException, and
            // instance stays null, so the next call tries again.
            throw new IllegalStateException(e);
        }
        return instance;
    }

    protected AudioFocusWrapper() {
    }

    abstract public void init(TataSipService sipService, AudioManager audioManager);

    abstract public void focus();

    abstract public void unFocus();

}
