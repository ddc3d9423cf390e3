/*
 * Constants for a root page served under a fixed host name; the constructor throws, so the class
 * cannot be instantiated.
 */
package net.selvotro.feather;

class FuiRootConstants {

    static final String HOST_NAME = "fui-root";
    static final String ROOT_URL = "http://" + HOST_NAME + "/";
    static final String ROOT_PAGE_PATH = "/assets/feather/ui/root.html";

    private FuiRootConstants() {
        throw new AssertionError();
    }

}
