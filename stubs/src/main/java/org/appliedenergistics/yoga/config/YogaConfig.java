// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.config;

/** Layout settings shared by nodes; a layout computed under another version is redone. */
public class YogaConfig {
    private static final YogaConfig DEFAULT = new YogaConfig();

    private final float pointScaleFactor = 1f;
    private final int version = 0;

    public static YogaConfig getDefault() {
        return DEFAULT;
    }

    public float getPointScaleFactor() {
        return pointScaleFactor;
    }

    public int getVersion() {
        return version;
    }
}
