/*
 * Static checks over IrisCompat and OptiFineCompat; the constructor throws, so no instance can be
 * made.
 */
package net.selvotro.feather;

public final class ModDetection {

    private ModDetection() {
        throw new AssertionError();
    }

    public static boolean isPrimaryModActive() {
        // Each presence check comes before its shader pack query, and && skips the query when that
        // side is absent.
        return (
                (IrisCompat.isIrisPresent() && IrisCompat.IrisApiBridge.isShaderPackInUse())
                || (OptiFineCompat.isOptifineLoaded() && OptiFineCompat.isShaderPackLoaded())
        );
    }

    public static boolean isAnyModLoaded() {
        return IrisCompat.isIrisPresent() || OptiFineCompat.isOptifineLoaded();
    }

}
