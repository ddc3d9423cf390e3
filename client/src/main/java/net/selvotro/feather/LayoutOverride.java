/*
 * Shared static layout overrides, used through a try-with-resources scope. Opening an
 * OverrideScope clears all overrides and marks them active, its setters fill in single values, and
 * closing clears them and marks them inactive. Because every scope writes the same static state,
 * scopes do not nest: an inner scope's constructor wipes the outer scope's values and its close
 * deactivates the outer one too. Readers check OverrideState.isActive() and then each OptionalInt,
 * where empty means that field is not overridden.
 */
package net.selvotro.feather;

import java.util.OptionalInt;

public class LayoutOverride {

    /**
     * Each setter keeps its value until this scope closes or another scope is opened.
     */
    public static class OverrideScope implements AutoCloseable {
        public OverrideScope() {
            OverrideState.overrides.reset();
            OverrideState.active = true;
        }

        public void setX(int x) {
            OverrideState.overrides.x = OptionalInt.of(x);
        }

        public void setY(int y) {
            OverrideState.overrides.y = OptionalInt.of(y);
        }

        public void setZ(int z) {
            OverrideState.overrides.z = OptionalInt.of(z);
        }

        public void setWidth(int width) {
            OverrideState.overrides.width = OptionalInt.of(width);
        }

        public void setHeight(int height) {
            OverrideState.overrides.height = OptionalInt.of(height);
        }

        public void setMinWidth(int minWidth) {
            OverrideState.overrides.minWidth = OptionalInt.of(minWidth);
        }

        public void setMinHeight(int minHeight) {
            OverrideState.overrides.minHeight = OptionalInt.of(minHeight);
        }

        public void setMaxHeight(int maxHeight) {
            OverrideState.overrides.maxHeight = OptionalInt.of(maxHeight);
        }


        @Override
        public void close() {
            OverrideState.overrides.reset();
            OverrideState.active = false;
        }
    }


    public static class OverrideState {

        /**
         * Within this class only OverrideScope changes this flag, and other code reads it through
         * isActive.
         */
        protected static boolean active = false;

        public static class Overrides {

            public OptionalInt x = OptionalInt.empty();
            public OptionalInt y = OptionalInt.empty();
            public OptionalInt z = OptionalInt.empty();
            public OptionalInt width = OptionalInt.empty();
            public OptionalInt height = OptionalInt.empty();

            public OptionalInt minWidth = OptionalInt.empty();
            public OptionalInt minHeight = OptionalInt.empty();

            public OptionalInt maxHeight = OptionalInt.empty();

            /**
             * Called both when a scope opens and when it closes, so values never carry over from
             * one scope to the next.
             */
            protected void reset() {
                this.x = OptionalInt.empty();
                this.y = OptionalInt.empty();
                this.z = OptionalInt.empty();
                this.width = OptionalInt.empty();
                this.height = OptionalInt.empty();
                this.minWidth = OptionalInt.empty();
                this.minHeight = OptionalInt.empty();
                this.maxHeight = OptionalInt.empty();
            }
        }

        public static Overrides overrides = new Overrides();

        public static boolean isActive() {
            return active;
        }
    }

}
