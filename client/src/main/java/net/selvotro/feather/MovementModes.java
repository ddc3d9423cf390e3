/*
 * Gson-mapped animation configs for fly, walk and swim; a key missing from the JSON leaves its
 * field null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class MovementModes {
    @SerializedName("fly")
    public AnimationConfig fly;
    @SerializedName("walk")
    public AnimationConfig walk;
    @SerializedName("swim")
    public AnimationConfig swim;
}
