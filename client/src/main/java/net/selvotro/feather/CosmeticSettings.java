package net.selvotro.feather;

import java.util.Objects;

public class CosmeticSettings {

    public final Cosmetic cosmetic;
    public final FrameSelection settings;

    /**
     * Starts from a new default FrameSelection.
     */
    public CosmeticSettings(Cosmetic cosmetic) {
        this.cosmetic = cosmetic;
        this.settings = new FrameSelection();
    }

    public CosmeticSettings(Cosmetic cosmetic, FrameSelection settings) {
        this.cosmetic = cosmetic;
        this.settings = settings;
    }

    public CosmeticPlacement toState() {
        return new CosmeticPlacement(this.cosmetic, this.settings);
    }

    /**
     * Compares the same two fields that hashCode hashes, so equal instances hash alike. A null in
     * either field is handled by Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof CosmeticSettings that) {
            return Objects.equals(cosmetic, that.cosmetic) &&
                Objects.equals(settings, that.settings);
        } else {
            return false;
        }
    }

    /**
     * Keep these fields in step with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cosmetic, settings);
    }
}
