/*
 * Collects entity, scoreboard flag and score through separate setter calls and turns them into a
 * NametagData. In strict mode a missing entity or flag fails an assertion and yields null without
 * clearing; score is always optional. A successful build resets every field, so values never carry
 * over to the next nametag.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

public class NametagDataBuilder {
    private final boolean strict;

    private class_1297 entity;
    private Boolean scoreboard;
    private Integer score;

    public NametagDataBuilder(boolean strict) {
        this.strict = strict;
    }

    public void reset() {
        this.entity = null;
        this.scoreboard = null;
        this.score = null;
    }

    public NametagDataBuilder setEntity(class_1297 entity) {
        this.entity = entity;
        return this;
    }

    public NametagDataBuilder setScoreboard(boolean isScoreboard) {
        this.scoreboard = isScoreboard;
        return this;
    }

    public NametagDataBuilder setScore(int score) {
        this.score = score;
        return this;
    }

    @Nullable public NametagData build() {
        if (strict) {
            if (this.entity == null) {
                Assert.fail("Missing entity when building data");
                return null;
            }

            if (this.scoreboard == null) {
                Assert.fail("Missing isScoreboard when building data");
                return null;
            }
        }

        // A missing score gives hasScore false and score -1; a missing flag, possible only when
        // not strict, counts as false.
        var data =
                new NametagData(this.entity, Boolean.TRUE.equals(this.scoreboard), this.score != null, this.score != null ? this.score : -1);

        this.reset();

        return data;
    }
}
