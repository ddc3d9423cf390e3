/*
 * Mutable fade settings: one duration fills both fade-in and fade-out, alpha limits come from the
 * constructor, and start and end times begin at -1.
 */
package net.selvotro.feather;

public class Fade {

    public long startTime = -1;
    public long endTime = -1;
    public boolean reversed;
    public long fadeInDuration;
    public long fadeOutDuration;
    public float minAlpha;
    public float maxAlpha;

    public Fade(long fadeInOut, float minValue, float maxAlpha) {
        this.fadeInDuration = fadeInOut;
        this.fadeOutDuration = fadeInOut;
        this.minAlpha = minValue;
        this.maxAlpha = maxAlpha;
    }
}
