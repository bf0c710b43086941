package com.daltetia.aware.utils;

/**
 * How playback ends: faded out, or at once.
 */
public enum StopStyle {
    Fade, Immediate
}
