/*
 * Constructs the bundled mod class and calls its onInitialize directly, between two log lines. If
 * it throws, the exception propagates and the success line is not printed.
 */
package wish.client;

import net.selvotro.feather.FeatherMod;
import net.fabricmc.api.ModInitializer;

/**
 * Wish Client primary initializer.
 * Initializes the bundled FeatherMod.
 */
public class WishModInitializer implements ModInitializer {

    @Override
    public void onInitialize() {
        System.out.println("[WishClient] Initializing Wish Client main entrypoint...");
        FeatherMod featherMod = new FeatherMod();
        featherMod.onInitialize();
        System.out.println("[WishClient] Wish Client main entrypoint initialized successfully!");
    }
}
