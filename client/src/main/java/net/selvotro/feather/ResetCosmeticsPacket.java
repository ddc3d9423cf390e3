/*
 * Message that carries a list of cosmetic name strings, serialized under the JSON key "cosmetics"
 * and tagged with RESET_COSMETICS_SETTINGS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResetCosmeticsPacket implements ActionProvider{

    /**
     * The list reference is kept as passed, so changes the caller makes to that list afterwards
     * also show through getCosmetics.
     */
    @SerializedName("cosmetics") @NotNull private final List<String> cosmetics;
    
    public ResetCosmeticsPacket(@NotNull List<String> cosmetics){
        this.cosmetics = cosmetics;
    }

    @NotNull
    public List<String> getCosmetics(){
        return this.cosmetics;
    }

    @NotNull
    @Override
    public MessageType getAction(){
        return MessageType.RESET_COSMETICS_SETTINGS;
    }

}
