/*
 * Defines a callback that receives a non-null string, plus a selectEvent composite built by
 * DefaultValues.create that forwards the text to each registered callback in the order the
 * collection iterates.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface StringSelectCallback {

    @SuppressWarnings("Convert2Lambda")
    public static final Subscribable<StringSelectCallback> selectEvent = DefaultValues.create(
            StringSelectCallback.class, callbacks -> new StringSelectCallback() {
                @Override
                public void select(@NotNull String text) {
                    for (StringSelectCallback callback : callbacks) {
                        callback.select(text);
                    }
                }
            }
    );

    void select(@NotNull String text);
}
