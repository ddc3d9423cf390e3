// Stand-in for the browser binding's net.selvotro.fcef.CefFrame: one frame of a page, with its name, address and
// parent. No page runs here, so script sent to it is printed and goes no further.
package net.selvotro.fcef;

public class CefFrame {
    private final String name;
    private final String url;
    private final CefFrame parent;

    public CefFrame(String name, String url, CefFrame parent) {
        this.name = name;
        this.url = url;
        this.parent = parent;
    }

    public boolean isMain() {
        return this.parent == null;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    /** Null for the main frame. */
    public CefFrame getParent() {
        return this.parent;
    }

    public void executeJavaScript(String code) {
        System.out.println("[browser] frame " + this.url + " runs script: " + code);
    }
}
