/*
 * Base for modules that keeps an on/off flag, a settings object and a theme binding. onLoad and
 * onUnload flip the flag, and isEnabled3 combines it with the subclass's isValid check and the
 * settings' own enabled field.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractFeatherModule implements RenderPipeline4 {

    /**
     * Null until setShader stores it; read only through getShader.
     */
    private InventoryModule.InventorySettings config;

    protected final class_310 minecraft;
    protected final TaskScheduler scheduler;

    /**
     * Starts false, so a module counts as off until onLoad runs.
     */
    protected boolean enabled;
    protected ThemeBinding handler;

    protected AbstractFeatherModule(class_310 minecraft, TaskScheduler scheduler) {
        this.minecraft = minecraft;
        this.scheduler = scheduler;
    }

    @Override
    public abstract boolean isValid();

    @Override
    public void initialize() {
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onLoad() {
        this.enabled = true;
    }

    @Override
    public void onUnload() {
        this.enabled = false;
    }

    /**
     * setShader must be called first, because getShader() is dereferenced here.
     */
    @Override
    public boolean isEnabled3() {
        // Short-circuit order means isValid and getShader run only once the flag is true; flag
        // true, isValid true and settings enabled false give false.
        return this.enabled && this.isValid() && this.getShader().enabled;
    }

    @Override
    public boolean isDirty() {
        // Reports only the enabled flag, without checking isValid or the config.
        return this.enabled;
    }

    @Override
    public void setShader(InventoryModule.InventorySettings config) {
        this.config = config;
    }

    @Override
    public InventoryModule.InventorySettings getShader() {
        return this.config;
    }

    @Override
    public void setMaterial(ThemeBinding featherHandler) {
        this.handler = featherHandler;
    }

    @Override
    public @NotNull ModuleType createSnapshot() {
        // Every subclass reports INVENTORY unless it overrides this.
        return ModuleType.INVENTORY;
    }
}
