package net.selvotro.feather;

/**
 * Something shown as a cosmetic: a catalog cosmetic, an emote or a trim slot.
 */
public interface FeatureInfo {

    String getSlug();

    String getTitle();

    Cosmetic.CosmeticType getIcon();
}
