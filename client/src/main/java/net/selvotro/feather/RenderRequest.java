/*
 * Gson data object for a render request: a preset name plus optional player, background, rotation,
 * frame, timing and focus settings. Boxed types let every field stay null, and Gson leaves null
 * fields out of its output by default, so only fields that are set get serialized.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class RenderRequest {

    @SerializedName("presetName")
    public String presetName;

    @SerializedName("playerName")
    @Nullable
    public String playerName;

    @SerializedName("playerUUID")
    @Nullable
    public String playerUUID;

    @SerializedName("isPlayerVisible")
    public Boolean isPlayerVisible;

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

    /**
     * autoFocusPosition and the three focusPosition coordinates are independent fields; nothing
     * here checks how they combine.
     */
    @SerializedName("autoFocusPosition")
    public Boolean autoFocusPosition;

    @SerializedName("focusPositionX")
    public Float focusPositionX;

    @SerializedName("focusPositionY")
    public Float focusPositionY;

    @SerializedName("focusPositionZ")
    public Float focusPositionZ;

}
