package net.selvotro.feather;

/**
 * Event listener for payload messages.
 */
public interface PayloadListener {
    /**
     * Receives a raw payload string; onEvent receives a BodyStream instead.
     */
    void onMessage(String payload);
    void onEvent(BodyStream bodyStream);
}
