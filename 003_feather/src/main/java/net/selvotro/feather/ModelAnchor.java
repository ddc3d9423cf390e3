package net.selvotro.feather;

import java.util.function.Function;

import net.minecraft.class_591;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

/**
 * A part of the player model used as an anchor point for attaching custom models.
 */
public enum ModelAnchor {
    HEAD(
            "anchor_head",
            model -> model.field_3398
    ),
    BODY(
            "anchor_body",
            model -> model.field_3391
    ),
    LEFT_ARM(
            "anchor_leftarm",
            model -> model.field_27433
    ),
    RIGHT_ARM(
            "anchor_rightarm",
            model -> model.field_3401
    ),
    LEFT_LEG(
            "anchor_leftleg",
            model -> model.field_3397
    ),
    RIGHT_LEG(
            "anchor_rightleg",
            model -> model.field_3392
    );

    /**
     * Cached because values() returns a new array copy on every call.
     */
    private static final ModelAnchor[] VALUES = values();

    private final String boneIdentifier;
    /**
     * Picks this anchor's class_630 out of a class_591; for example, HEAD reads field_3398.
     */
    private final Function<class_591, class_630> modelPart;

    ModelAnchor(String boneIdentifier, Function<class_591, class_630> modelPart) {
        this.boneIdentifier = boneIdentifier;
        this.modelPart = modelPart;
    }

    /**
     * @return The bone identifier to match with the bone in a model.
     */
    @Nullable
    public String getBoneIdentifier() {
        return boneIdentifier;
    }

    /**
     * @return The model part from a player model which this anchor represents.
     */
    @Nullable
    public Function<class_591, class_630> getModelPart() {
        return modelPart;
    }

    /**
     * Find an anchor by a bone identifier.
     */
    @Nullable
    public static ModelAnchor getAnchorByIdentifier(String identifier) {
        // Linear scan that returns the first anchor with an equal identifier. Unknown or null
        // identifiers yield null.
        for (ModelAnchor anchor : VALUES) {
            if (anchor.boneIdentifier.equals(identifier)) {
                return anchor;
            }
        }

        return null;
    }
}
