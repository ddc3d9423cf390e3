package net.selvotro.feather;

import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the settings, context and activation flag. settings stays null until setSettings runs, so
 * an isEnabled that reads getSettings() throws before InventoryHudModule.setSettings has been
 * called.
 */
public abstract class AbstractInventoryFeature implements InventoryFeature {

    private InventoryHudModule.InventoryHudSettings settings;

    //injected
    protected final class_310 client;
    protected final TaskScheduler featureHost;

    protected boolean activated;

    protected ThemeBinding hudContext;

    protected AbstractInventoryFeature(class_310 client, TaskScheduler featureHost) {
        this.client = client;
        this.featureHost = featureHost;
    }

    @Override
    public abstract boolean isEnabled();

    @Override
    public void init() {}

    @Override
    public void onReload() {

    }

    /**
     * Only sets the flag. An override must call super, or isActivated stays false and the module's
     * onReload activates the feature again on every call.
     */
    @Override
    public void activate() {
        activated = true;
    }

    @Override
    public void deactivate() {
        activated = false;
    }

    /**
     * Both checks are needed: after a setting is switched off, the feature stays activated until
     * the module's next onReload deactivates it.
     */
    @Override
    public boolean isRendering() {
        return activated && isEnabled();
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setSettings(InventoryHudModule.InventoryHudSettings settings) {
        this.settings = settings;
    }

    @Override
    public InventoryHudModule.InventoryHudSettings getSettings() {
        return settings;
    }

    @Override
    public void setMaterial(ThemeBinding context) {
        hudContext = context;
    }

    @Override
    @NotNull
    public ModuleType getCategory() {
        return ModuleType.INVENTORY;
    }
}
