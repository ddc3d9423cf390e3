/*
 * Base for the Hypixel submodules. activate and deactivate toggle active, and canRun needs active,
 * isEnabled and the server detector's isHypixel all true. settings stays null until setSettings is
 * called. An override of activate or deactivate must call super, or the flag, and so canRun, never
 * changes.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public abstract class Module2 {
    private HypixelModule.HypixelConfig settings;

    @NotNull
    protected final ServerDetector context;
    protected boolean active;

    protected Module2(@NotNull ServerDetector serverDetector) {
        this.context = serverDetector;
    }

    public abstract boolean isEnabled();

    public void init() {
    }

    public void tick() {
    }

    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        this.active = false;
    }

    public boolean canRun() {
        return active && isEnabled() && context.isHypixel();
    }

    public boolean isActive() {
        return active;
    }

    public void setSettings(HypixelModule.HypixelConfig settings) {
        this.settings = settings;
    }

    public HypixelModule.HypixelConfig getSettings() {
        return settings;
    }

}
