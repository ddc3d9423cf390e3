/*
 * Maps anchor identifier strings to parts of a class_591 model. Each constant pairs an identifier
 * with a function that selects one field of that model. getAnchorByIdentifier turns a string back
 * into its constant, and getModelPart lets a caller fetch the matching class_630 from a given
 * model instance.
 */
package net.selvotro.feather;

import java.util.function.Function;

import net.minecraft.class_591;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

public enum ModelAnchor {
    HEAD("anchor_head", model -> model.field_3398),
    BODY("anchor_body", model -> model.field_3391),
    LEFT_ARM("anchor_leftarm", model -> model.field_27433),
    RIGHT_ARM("anchor_rightarm", model -> model.field_3401),
    LEFT_LEG("anchor_leftleg", model -> model.field_3397),
    RIGHT_LEG("anchor_rightleg", model -> model.field_3392);

    /**
     * A cached copy of values(), so each lookup does not allocate a new array.
     */
    private final static ModelAnchor[] VALUES = ModelAnchor.values();
    
    private final String boneIdentifier;
    private final Function<class_591, class_630> modelPart;

    ModelAnchor(String boneIdentifier, Function<class_591, class_630> modelPart) {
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
    public static ModelAnchor getAnchorByIdentifier(String identifier) {
        // This is a linear search over the six constants. An unknown identifier, or null, yields
        // null rather than an exception, because String.equals(null) is false.
        for (ModelAnchor anchor : VALUES) {
            if (anchor.boneIdentifier.equals(identifier))
                return anchor;
        }
        return null;
    }
}
