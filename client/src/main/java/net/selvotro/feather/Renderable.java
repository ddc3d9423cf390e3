/*
 * The hook's invoker calls render() on every listener and returns true if any of them returned
 * true.
 */
package net.selvotro.feather;

public interface Renderable {
    EventHook<Renderable> renderEvent = Providers.createProvider(Renderable.class, renderables -> () -> {
        boolean result = false;
        for(Renderable renderable : renderables) {
            // render() comes first in the OR, so short-circuiting never skips a listener after an
            // earlier one returned true.
            result = renderable.render() || result;
        }

        return result;
    });

    boolean render();
}
