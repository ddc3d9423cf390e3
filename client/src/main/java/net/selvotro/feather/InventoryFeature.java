/*
 * Implemented by each class in FeatureBindingModule's set; InventoryHudModule gives all of them
 * one settings object and theme, calls init from its initialize, and uses isEnabled to choose
 * activate or deactivate.
 */
package net.selvotro.feather;

/**
 * A toggleable part of the inventory module.
 */
public interface InventoryFeature {

    boolean isEnabled();

    void init();

    void onReload();

    void activate();

    void deactivate();

    boolean isRendering();

    boolean isActivated();

    void setSettings(InventoryHudModule.InventoryHudSettings settings);

    InventoryHudModule.InventoryHudSettings getSettings();

    void setRarityBorderEnabled(boolean enabled);

    void setMaterial(ThemeBinding context);

    ModuleType getCategory();
}
