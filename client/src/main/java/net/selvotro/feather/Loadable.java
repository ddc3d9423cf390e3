/*
 * Two hooks built with Providers.createProvider, whose combiner lambdas receive the collected
 * instances. LOAD_ALL returns FAIL at the first failing check and skips the rest; it returns PASS
 * when none fail, including when there are none. LOAD_EACH calls load on every Loadable and
 * produces no result.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface Loadable {
    EventHook<LoadCheck> LOAD_ALL = Providers.createProvider(
            LoadCheck.class,
            (checks) -> (module) -> {
                for (LoadCheck check : checks) {
                    if (check.load(module) == ValidationResult.FAIL) {
                        return ValidationResult.FAIL;
                    }
                }

                return ValidationResult.PASS;
            });

    EventHook<Loadable> LOAD_EACH = Providers.createProvider(
            Loadable.class,
            (loadables) -> (module) -> {
                for (Loadable loadable : loadables) {
                    loadable.load(module);
                }
            });

    void load(@NotNull ModBase<?> module);

    interface LoadCheck {
        ValidationResult load(@NotNull ModBase<?> module);
    }
}
