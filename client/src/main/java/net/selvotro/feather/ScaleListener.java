/*
 * Callback pair for a scaling interaction: one call receives the scale before the change and the
 * other receives the scale after it.
 */
package net.selvotro.feather;

public interface ScaleListener {
    void onScaleStart(float originalScale);
    void onScaleEnd(float newScale);
}
