/*
 * Message carrying the game version and loader name under the JSON keys "version" and "loader",
 * tagged with the SET_MINECRAFT_VERSION_INFO action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class MinecraftVersionInfoMessage implements ActionProvider {

    @SerializedName("version")
    private final String version;

    @SerializedName("loader")
    private final String loader;

    public MinecraftVersionInfoMessage(String version, String loader) {
        this.version = version;
        this.loader = loader;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.SET_MINECRAFT_VERSION_INFO;
    }
}
