/*
 * Snapshot of a player model's six body parts. fromPlayerModel resolves each ModelAnchor's part
 * from the held model and reads six of its fields into an ElementTransform. getPart and the
 * getters later return those stored transforms.
 */
package net.selvotro.feather;

import net.minecraft.class_630;

public final class ModelPartStates {

    private final ElementTransform head, body, leftArm, rightArm, leftLeg, rightLeg;

    /**
     * Private, so instances come only from fromPlayerModel.
     */
    private ModelPartStates(ElementTransform head, ElementTransform body, ElementTransform leftArm,
                             ElementTransform rightArm, ElementTransform leftLeg, ElementTransform rightLeg) {
        this.head = head; this.body = body;
        this.leftArm = leftArm; this.rightArm = rightArm;
        this.leftLeg = leftLeg; this.rightLeg = rightLeg;
    }

    public static ModelPartStates fromPlayerModel(PlayerModelHolder playerModelWrap) {
        return new ModelPartStates(
                partOf(ModelAnchor.HEAD, playerModelWrap),
                partOf(ModelAnchor.BODY, playerModelWrap),
                partOf(ModelAnchor.LEFT_ARM, playerModelWrap),
                partOf(ModelAnchor.RIGHT_ARM, playerModelWrap),
                partOf(ModelAnchor.LEFT_LEG, playerModelWrap),
                partOf(ModelAnchor.RIGHT_LEG, playerModelWrap)
        );
    }

    private static ElementTransform partOf(ModelAnchor anchor, PlayerModelHolder playerModelWrap) {
        // The anchor supplies the function that picks its part out of the player model, so this
        // one method serves all six anchors.
        class_630 modelPart = anchor.getModelPart().apply(playerModelWrap.getPlayerModel());
        // The six fields are read once, when fromPlayerModel runs, and passed positionally in this
        // fixed order to the ElementTransform constructor.
        return new ElementTransform(
                modelPart.field_3657,
                modelPart.field_3656,
                modelPart.field_3655,
                modelPart.field_3654,
                modelPart.field_3675,
                modelPart.field_3674
        );
    }

    public ElementTransform getPart(ModelAnchor anchor) {
        return switch (anchor) {
            case HEAD -> head;
            case BODY -> body;
            case LEFT_ARM -> leftArm;
            case RIGHT_ARM -> rightArm;
            case LEFT_LEG -> leftLeg;
            case RIGHT_LEG -> rightLeg;
            // Any anchor other than these six yields null, so callers must check the result. A
            // null anchor throws NullPointerException from the switch itself.
            default -> null;
        };
    }

    public ElementTransform getHead() { return head; }
    public ElementTransform getBody() { return body; }
    public ElementTransform getLeftArm() { return leftArm; }
    public ElementTransform getRightArm() { return rightArm; }
    public ElementTransform getLeftLeg() { return leftLeg; }
    public ElementTransform getRightLeg() { return rightLeg; }
}
