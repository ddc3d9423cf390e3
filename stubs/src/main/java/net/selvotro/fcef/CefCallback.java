// Stand-in for the browser binding's net.selvotro.fcef.CefCallback: lets a resource handler continue or cancel a
// request later.
package net.selvotro.fcef;

public interface CefCallback {
    void advance();

    void cancel();
}
