/*
 * Fixed inputs for one nametag; entity is only null when built without strict checks, and hasScore
 * false always pairs with score -1.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

public class NametagData {
    @Nullable public final class_1297 entity;
    public final boolean isScoreboard;

    public final boolean hasScore;
    public final int score;

    public NametagData(
            @Nullable class_1297 entity, boolean isScoreboard, boolean hasScore, int score) {
        this.entity = entity;
        this.isScoreboard = isScoreboard;
        this.hasScore = hasScore;
        this.score = score;
    }
}
