// Stand-in for the browser binding's net.selvotro.fcef.CefRect: a rectangle of a browser view, in pixels.
package net.selvotro.fcef;

public final class CefRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public CefRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
