package net.selvotro.feather;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;

/**
 * A feature is usable only when activated, supported and on Hypixel. initialize and onDisconnect
 * are empty hooks for subclasses, and neither changes the activation flag.
 */
public abstract class ServerInfoFeature {
    @Setter
    @Getter
    private HypixelModule.HypixelConfig config;
    @NotNull
    protected final ServerDetector serverInfoHandler;
    protected boolean active;

    protected ServerInfoFeature(@NotNull ServerDetector hypixelService) {
        this.serverInfoHandler = hypixelService;
    }

    /**
     * Determines whether this feature is supported.
     *
     * @return Whether this feature is supported.
     */
    public abstract boolean isSupported();

    public void initialize() {
    }

    public void onDisconnect() {
    }

    /**
     * Marks this feature as activated.
     */
    public void activate() {
        this.active = true;
    }

    /**
     * Marks this feature as deactivated.
     */
    public void deactivate() {
        this.active = false;
    }

    /**
     * Checks whether this feature is available for usage: it must be activated, supported and the server must be
     * Hypixel.
     *
     * @return Whether this feature is available for usage.
     */
    public boolean isAvailable() {
        return this.active && this.isSupported() && this.serverInfoHandler.isHypixel();
    }

    public boolean isActivated() {
        return this.active;
    }
}
