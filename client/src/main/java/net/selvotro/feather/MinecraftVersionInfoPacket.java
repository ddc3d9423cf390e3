/*
 * Carries a version string and a loader name as a payload tagged SET_MINECRAFT_VERSION_INFO by
 * getAction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class MinecraftVersionInfoPacket implements ActionProvider {

    @SerializedName("version")
    private final String version;

    @SerializedName("loader")
    private final String loader;

    /**
     * Neither parameter is annotated or checked, so null values are kept as given.
     */
    public MinecraftVersionInfoPacket(final String version,
                                      final String loader) {
        this.version = version;
        this.loader = loader;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_MINECRAFT_VERSION_INFO;
    }

}
