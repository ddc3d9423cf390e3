// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga;

/** A measured width and height. */
public class YogaSize {
    public final float width;
    public final float height;

    public YogaSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "YogaSize(" + width + ", " + height + ")";
    }
}
