/*
 * Defines a callback that takes a class_437, plus a POST_INIT composite made by
 * DefaultValues.create that calls each registered listener with the same value in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

public interface PostInitCallback {

    @SuppressWarnings("Convert2Lambda")
    static final Subscribable<PostInitCallback> POST_INIT = DefaultValues.create(PostInitCallback.class, listeners -> new PostInitCallback() {
        @Override
        public void postInitialization(class_437 screen) {
            for (PostInitCallback callback : listeners) {
                callback.postInitialization(screen);
            }
        }
    });

    void postInitialization(class_437 screen);
}
