/*
 * Forwards progress-listener calls to DisableFlags zones: setTitle and setProgress open a zone,
 * with setTitle using a fixed colour, and finish closes one. setStatus closes the current zone
 * before opening a new one, so begin and end calls stay paired.
 */
package net.selvotro.feather;

public class ZoneProfilerBridge implements ProgressListener {
    @Override
    public void setTitle(String zoneName) {
        this.setProgress(zoneName, 0x784F8A);
    }

    @Override
    public void setProgress(String zoneName, int color) {
        DisableFlags.beginZone(zoneName, color);
    }

    @Override
    public void finish() {
        DisableFlags.endZone();
    }

    @Override
    public void setStatus(String zoneName) {
        DisableFlags.endZone();
        DisableFlags.beginZone(zoneName, 0x784F8A);
    }
}
