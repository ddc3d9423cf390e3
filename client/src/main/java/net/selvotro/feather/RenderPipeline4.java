/*
 * Declares the contract for a pipeline with load, reload and unload hooks, validity, enabled and
 * dirty checks, a shader slot, visibility, a material binding and snapshot creation.
 */
package net.selvotro.feather;

public interface RenderPipeline4 {
    boolean isValid();
    void initialize();
    void onLoad();
    void onReload();
    void onUnload();
    boolean isEnabled3();
    boolean isDirty();
    /**
     * The shader slot is typed as InventoryModule.InventorySettings.
     */
    void setShader(InventoryModule.InventorySettings shader);
    InventoryModule.InventorySettings getShader();
    void setVisible(boolean visible);
    void setMaterial(ThemeBinding material);
    ModuleType createSnapshot();
}
