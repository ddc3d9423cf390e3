package net.selvotro.feather;

/**
 * Four mutable float components, read as a colour (red, green, blue, alpha) or as a rectangle
 * (x, y, width, height).
 */
public class ColorValue {

    public float red;
    public float green;
    public float blue;
    public float alpha;

    public ColorValue() {
    }

    public ColorValue(float red, float green, float blue, float alpha) {
        this.set(red, green, blue, alpha);
    }

    public void set(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public void setBounds(float x, float y, float width, float height) {
        this.set(x, y, width, height);
    }
}
