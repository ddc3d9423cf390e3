/*
 * Constants for the root UI page: a host, a URL prefix built from the http scheme, that host and a
 * slash, and an asset path. The private constructor throws AssertionError.
 */
package net.selvotro.feather;

class UiRootConstants {

    static final String ROOT_HOST = "fui-root";
    static final String ROOT_URL_PREFIX = "http://" + ROOT_HOST + '/';

    static final String ROOT_PAGE_PATH = "/assets/feather/ui/root.html";

    private UiRootConstants() {
        throw new AssertionError();
    }
}
