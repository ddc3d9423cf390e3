package net.selvotro.feather;

public interface Observer2 {
    /**
     * Receives the ProxyContext that ProxyDispatcher passes to every module.
     */
    void onChange(ProxyContext configOption);
}
