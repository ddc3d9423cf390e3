/*
 * Declares seven reset operations; @ImplementedBy binds the interface to ServiceActionsImpl when
 * no explicit binding is given.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(ServiceActionsImpl.class)
public interface ServiceActions {
    void resetAll();

    void resetPositions();

    void resetSettings();

    void resetLayout();

    void resetTheme();

    void resetProfile();

    void resetOrdering();
}
