/*
 * Pairs a player's animation state with the texture key of the cosmetic to draw; as Geometry it
 * always reports sort key 0 and not translucent.
 */
package net.selvotro.feather;

/**
 * Request object for cosmetic rendering
 */
public class CosmeticRequest implements Geometry {

    public final AnimatablePlayerState profile;
    public final TextureKey cosmeticKey;

    public CosmeticRequest(AnimatablePlayerState profile, TextureKey cosmeticKey) {
        this.profile = profile;
        this.cosmeticKey = cosmeticKey;
    }


    @Override
    public long sortKey() {
        return 0;
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }
}
