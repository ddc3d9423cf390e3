/*
 * Implements every ProgressListener method with an empty body, for callers that must supply a
 * listener.
 */
package net.selvotro.feather;

/**
 * A no-op {@link ProgressListener}.
 */
public class NoopZoneListener implements ProgressListener {
    @Override
    public void setTitle(final String s) {

    }

    @Override
    public void setProgress(final String s, final int i) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void setStatus(final String s) {

    }
}
