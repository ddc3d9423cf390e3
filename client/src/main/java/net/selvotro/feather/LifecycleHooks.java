package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

/**
 * The cosmetics menu's hooks: open it, publish the cosmetics to it, resend its settings.
 */
@ImplementedBy(CosmeticsNavigationHandler.class)
public interface LifecycleHooks {
    /**
     * Opens the cosmetics menu.
     */
    void initialize();

    /**
     * Publishes the current cosmetics to the menu.
     */
    void dispose();

    /**
     * Resends the cosmetics settings.
     */
    void refresh();
}
