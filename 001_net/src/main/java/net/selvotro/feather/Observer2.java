package net.selvotro.feather;

public interface Observer2 {
    /**
     * Receives the ConfigScreen argument passed on each reported change.
     */
    void onChange(ProxyContext configOption);
}
