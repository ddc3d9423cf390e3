/*
 * Static global switches: the enabled flag, read through isEnabled and isDisabled and written by
 * Flags.setEnabled, plus the nested Flags holder of reduced motion, compact mode, easter egg and
 * dirty bits.
 */
package net.selvotro.feather;

@Deprecated
public class Toggles {
    static boolean enabled;

    @Deprecated
    public static boolean isDisabled() {
        return !enabled;
    }

    @Deprecated
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads the same field as Flags.isEasterEgg and Flags.isEasterEggActive.
     */
    public static boolean isEasterEggOn() {
        return Flags.easterEgg;
    }

    public static class Flags {
        /**
         * Reduced motion and compact mode have getters but no setters here, so they keep their
         * false defaults.
         */
        private static boolean reducedMotion = false;
        private static boolean compactMode = false;
        static boolean easterEgg = false;
        private static boolean dirty = false;

        public static boolean isReducedMotion() { return reducedMotion; }
        public static boolean isCompactMode() { return compactMode; }
        public static boolean isEasterEgg() { return easterEgg; }
        public static boolean isDirty() { return dirty; }

        public static void setDirty(boolean value) { dirty = value; }
        public static void setEasterEgg(boolean value) { easterEgg = value; }

        public static boolean isEasterEggActive() {
            return easterEgg;
        }

        /**
         * Writes the outer Toggles.enabled field, not a field of Flags.
         */
        public static void setEnabled(boolean value) {
            enabled = value;
        }
    }
}
