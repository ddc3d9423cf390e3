/*
 * Sends one context to onChange on each entry of ModuleList.MODULES.
 */
package net.selvotro.feather;

public class ProxyDispatcher {

    public static void dispatchAll(ProxyContext context) {
        for (Observer2 proxy : ModuleList.MODULES) {
            proxy.onChange(context);
        }
    }

}
