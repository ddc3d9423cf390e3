/*
 * Holds portrait rendering options that Gson binds by the JSON key in each field's SerializedName.
 * Apart from the two preset names and the player name and UUID strings, every field is a boxed
 * type. A key missing from the JSON therefore leaves its field null instead of zero or false.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class PortraitRenderOptions {

    @SerializedName("presetName")
    public String presetName;

    @SerializedName("playerName")
    public @Nullable String playerName;

    /**
     * The JSON key is spelled playerUUID while the field is playerUuid.
     */
    @SerializedName("playerUUID")
    public @Nullable String playerUuid;

    /**
     * The JSON key isPlayerVisible binds to the field playerVisible.
     */
    @SerializedName("isPlayerVisible")
    public Boolean playerVisible;

    @SerializedName("quality")
    public Float quality;

    @SerializedName("backgroundPresetName")
    public String backgroundPresetName;

    @SerializedName("backgroundScale")
    public Float backgroundScale;

    @SerializedName("rotX")
    public Float rotX;

    @SerializedName("rotY")
    public Float rotY;

    @SerializedName("specifiedFrame")
    public Integer specifiedFrame;

    @SerializedName("animationTime")
    public Double animationTime;

    @SerializedName("autoFocusPosition")
    public Boolean autoFocusPosition;

    @SerializedName("focusPositionX")
    public Float focusPositionX;

    @SerializedName("focusPositionY")
    public Float focusPositionY;

    @SerializedName("focusPositionZ")
    public Float focusPositionZ;
}
