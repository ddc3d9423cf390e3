// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.config;

/** Layout settings shared by nodes; the version changes whenever a setting does, so cached layouts are redone. */
public class YogaConfig {
    private static final YogaConfig DEFAULT = new YogaConfig();

    private float pointScaleFactor = 1f;
    private int version;

    public static YogaConfig getDefault() {
        return DEFAULT;
    }

    public float getPointScaleFactor() {
        return pointScaleFactor;
    }

    public void setPointScaleFactor(float pointScaleFactor) {
        if (pointScaleFactor != this.pointScaleFactor) {
            this.pointScaleFactor = pointScaleFactor;
            version++;
        }
    }

    public int getVersion() {
        return version;
    }
}
