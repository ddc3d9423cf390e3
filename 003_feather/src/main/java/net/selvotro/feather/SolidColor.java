/*
 * A texture source made of one int color value, which is also its hash code.
 */
package net.selvotro.feather;

public class SolidColor implements TextureSource {

    public final int value;

    public SolidColor(int value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
