/*
 * Boolean state source with subscription, refresh and dispose. inverted() wraps it to negate
 * isActive and every value sent to its subscribers, while isEnabled, refresh and dispose pass
 * through unchanged to the original. Subscriptions made on the inverted view are registered on the
 * original.
 */
package net.selvotro.feather;

public interface ObservableBoolean {
    boolean isEnabled();

    boolean isActive();

    void subscribe(BooleanObserver sink);

    void refresh();

    void dispose();

    default ObservableBoolean inverted() {
        var original = this;
        return new ObservableBoolean() {
            @Override
            public boolean isEnabled() {
                return original.isEnabled();
            }

            @Override
            public boolean isActive() {
                return !original.isActive();
            }

            @Override
            public void subscribe(BooleanObserver sink) {
                original.subscribe(next -> sink.onNext(!next));
            }

            @Override
            public void refresh() {
                original.refresh();
            }

            @Override
            public void dispose() {
                original.dispose();
            }
        };
    }
}
