/*
 * Lists six body anchors, each pairing a bone identifier string with a function that picks a
 * class_630 field from a class_591. getAnchorByIdentifier scans for an exact, case-sensitive match
 * and returns null when none is found.
 */
package net.selvotro.feather;

import java.util.function.Function;

import net.minecraft.class_591;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

public enum PlayerPart {

    HEAD("anchor_head", model -> model.field_3398),
    BODY("anchor_body", model -> model.field_3391),
    LEFT_ARM("anchor_leftarm", model -> model.field_27433),
    RIGHT_ARM("anchor_rightarm", model -> model.field_3401),
    LEFT_LEG("anchor_leftleg", model -> model.field_3397),
    RIGHT_LEG("anchor_rightleg", model -> model.field_3392);

    /**
     * values() returns a fresh array on each call, so it is cached once for the lookup loop.
     */
    private static final PlayerPart[] VALUES = values();

    private final String boneIdentifier;
    private final Function<class_591, class_630> modelPart;

    PlayerPart(String boneIdentifier, Function<class_591, class_630> modelPart) {
        this.boneIdentifier = boneIdentifier;
        this.modelPart = modelPart;
    }

    @Nullable
    public String getBoneIdentifier() {
        return boneIdentifier;
    }

    @Nullable
    public Function<class_591, class_630> getModelPart() {
        return modelPart;
    }

    @Nullable
    public static PlayerPart getAnchorByIdentifier(String boneIdentifier) {
        for (PlayerPart anchor : VALUES) {
            // A null argument never matches, so the lookup returns null.
            if (anchor.boneIdentifier.equals(boneIdentifier)) {
                return anchor;
            }
        }
        return null;
    }
}
