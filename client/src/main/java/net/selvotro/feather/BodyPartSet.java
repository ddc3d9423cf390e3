/*
 * Holds the transforms of six player body parts taken from a ModelHolder's model. create resolves
 * each PlayerPart through its getModelPart function and copies six values of that part into a
 * ModelTransform, in the order field_3657, field_3656, field_3655, field_3654, field_3675,
 * field_3674. The values are read once at creation, and the set is then read per part through get
 * or the named accessors.
 */
package net.selvotro.feather;

import net.minecraft.class_630;

public final class BodyPartSet {
  private final ModelTransform head;

  private final ModelTransform body;

  private final ModelTransform leftArm;

  private final ModelTransform rightArm;

  private final ModelTransform leftLeg;

  private final ModelTransform rightLeg;

  /**
   * Private so that instances come only from create.
   */
  private BodyPartSet(ModelTransform head, ModelTransform body, ModelTransform leftArm, ModelTransform rightArm, ModelTransform leftLeg, ModelTransform rightLeg) {
    this.head = head;
    this.body = body;
    this.leftArm = leftArm;
    this.rightArm = rightArm;
    this.leftLeg = leftLeg;
    this.rightLeg = rightLeg;
  }

  public static BodyPartSet create(ModelHolder model) {
    return new BodyPartSet(transformOf(PlayerPart.HEAD, model), transformOf(PlayerPart.BODY, model), transformOf(PlayerPart.LEFT_ARM, model), transformOf(PlayerPart.RIGHT_ARM, model), transformOf(PlayerPart.LEFT_LEG, model), transformOf(PlayerPart.RIGHT_LEG, model));
  }

  private static ModelTransform transformOf(PlayerPart part, ModelHolder model) {

    // The part's own function selects which model part of the holder's model is read.
    class_630 modelPart = part.getModelPart().apply(model.getModel());

    return new ModelTransform(
            modelPart.field_3657,
            modelPart.field_3656,
            modelPart.field_3655,
            modelPart.field_3654,
            modelPart.field_3675,
            modelPart.field_3674
    );
  }

  public ModelTransform get(PlayerPart part) {
    return switch (part) {
      case HEAD -> this.head;
      case BODY -> this.body;
      case LEFT_ARM -> this.leftArm;
      case RIGHT_ARM -> this.rightArm;
      case LEFT_LEG -> this.leftLeg;
      case RIGHT_LEG -> this.rightLeg;
      // Any PlayerPart other than these six yields null.
      default -> null;
    };
  }

  public ModelTransform head() {
    return this.head;
  }

  public ModelTransform body() {
    return this.body;
  }

  public ModelTransform leftArm() {
    return this.leftArm;
  }

  public ModelTransform rightArm() {
    return this.rightArm;
  }

  public ModelTransform leftLeg() {
    return this.leftLeg;
  }

  public ModelTransform rightLeg() {
    return this.rightLeg;
  }
}
