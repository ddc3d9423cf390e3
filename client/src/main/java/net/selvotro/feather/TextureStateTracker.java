/*
 * Collects the parameters of one texture upload in shared static state while a scope is open.
 * Opening a TextureStateScope clears that state and marks it active. Its setters record single
 * values, and closing it clears the state and marks it inactive, which suits try-with-resources.
 * There is one static instance with no locking, so nested or concurrent scopes share it, and
 * closing any one of them ends the active period for all.
 */
package net.selvotro.feather;

import java.util.OptionalInt;

public class TextureStateTracker {
    public static class TextureStateScope implements AutoCloseable {
        public TextureStateScope() {
            TextureStateHolder.state.reset();
            TextureStateHolder.active = true;
        }

        public void setTarget(int target) {
            TextureStateHolder.state.target = OptionalInt.of(target);
        }

        public void setLevel(int level) {
            TextureStateHolder.state.level = OptionalInt.of(level);
        }

        public void setInternalFormat(int internalFormat) {
            TextureStateHolder.state.internalFormat = OptionalInt.of(internalFormat);
        }

        public void setWidth(int width) {
            TextureStateHolder.state.width = OptionalInt.of(width);
        }

        public void setHeight(int height) {
            TextureStateHolder.state.height = OptionalInt.of(height);
        }

        public void setBorder(int border) {
            TextureStateHolder.state.border = OptionalInt.of(border);
        }

        public void setFormat(int format) {
            TextureStateHolder.state.format = OptionalInt.of(format);
        }

        public void setType(int type) {
            TextureStateHolder.state.type = OptionalInt.of(type);
        }

        @Override
        public void close() {
            TextureStateHolder.state.reset();
            TextureStateHolder.active = false;
        }
    }

    public static class TextureStateHolder {
        /**
         * Read through isActive; only the scope's constructor and close change it.
         */
        protected static boolean active = false;

        /**
         * Each field stays empty until its setter runs, so a reader can tell an unset parameter
         * from one set to 0.
         */
        public static class TextureParams {
            public OptionalInt target = OptionalInt.empty();
            public OptionalInt level = OptionalInt.empty();
            public OptionalInt internalFormat = OptionalInt.empty();
            public OptionalInt width = OptionalInt.empty();
            public OptionalInt height = OptionalInt.empty();
            public OptionalInt border = OptionalInt.empty();
            public OptionalInt format = OptionalInt.empty();
            public OptionalInt type = OptionalInt.empty();

            protected void reset() {
                this.target = OptionalInt.empty();
                this.level = OptionalInt.empty();
                this.internalFormat = OptionalInt.empty();
                this.width = OptionalInt.empty();
                this.height = OptionalInt.empty();
                this.border = OptionalInt.empty();
                this.format = OptionalInt.empty();
                this.type = OptionalInt.empty();
            }
        }

        /**
         * The fields are public and mutable, so code outside a scope can also change or replace
         * them.
         */
        public static TextureParams state = new TextureParams();

        public static boolean isActive() {
            return active;
        }
    }
}
