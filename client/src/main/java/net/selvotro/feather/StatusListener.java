/*
 * Callback for attach and detach events and for status strings.
 */
package net.selvotro.feather;

public interface StatusListener {
    void onAttach();

    void onDetach();

    void onStatus(String status);
}
