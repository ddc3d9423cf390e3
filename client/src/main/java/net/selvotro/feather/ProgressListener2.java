/*
 * Receives start and removal notices, each one given a loading text.
 */
package net.selvotro.feather;

public interface ProgressListener2
{
    void onStart(String loadingText);

    void removeName(String loadingText);
}
