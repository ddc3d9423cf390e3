/*
 * Message describing a change to one module, tagged with UPDATE_MOD_SETTINGS. The module is
 * required. Enabled, favorite and renderMod are nullable Booleans and settings is a nullable map,
 * so each can be left unset independently. Each field is serialized under the JSON key named in
 * its annotation, and the getters return the stored references.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateModPacket implements ActionProvider{

    @SerializedName("mod") @NotNull private final ModuleType mod;
    /**
     * A boxed Boolean gives a third state: null stands apart from both true and false, as it also
     * does for favorite and renderMod.
     */
    @SerializedName("enabled") @Nullable private final Boolean enabled;
    @SerializedName("favorite") @Nullable private final Boolean favorite;
    @SerializedName("renderMod") @Nullable private final Boolean renderMod;
    /**
     * Maps setting names to raw Gson JSON values, so a setting can hold any JSON type. The map
     * reference is stored as passed, without copying.
     */
    @SerializedName("settings") @Nullable private final Map<String, JsonElement> settings;

    public UpdateModPacket(
            @NotNull final ModuleType mod,
            @Nullable final Boolean enabled,
            @Nullable final Boolean favorite,
            @Nullable final Boolean renderMod,
            @Nullable final Map<String, JsonElement> settings
    ){
        this.mod = mod;
        this.enabled = enabled;
        this.favorite = favorite;
        this.renderMod = renderMod;
        this.settings = settings;
    }

    @NotNull
    public ModuleType getMod(){
        return this.mod;
    }

    @Nullable
    public Boolean getEnabled() {
        return this.enabled;
    }

    @Nullable
    public Boolean getFavorite(){
        return this.favorite;
    }

    @Nullable
    public Boolean getRenderMod(){
        return this.renderMod;
    }

    @Nullable
    public Map<String, JsonElement> getSettings(){
        return this.settings;
    }

    @NotNull
    @Override
    public MessageType getAction(){
        return MessageType.UPDATE_MOD_SETTINGS;
    }

}
