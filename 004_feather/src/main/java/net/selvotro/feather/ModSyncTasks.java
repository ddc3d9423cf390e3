/*
 * Entry points for pushing each part of mod and profile state to the frontend; @ImplementedBy
 * makes ModSyncTaskRunner the default binding when none is given.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(ModSyncTaskRunner.class)
public interface ModSyncTasks {

    void syncModOrder();

    void syncProfiles();

    void syncModConfigs();

    void syncCurrentProfile();

    void syncModSnapshot();

    void syncModSettings();

    void syncModSelection();
}
