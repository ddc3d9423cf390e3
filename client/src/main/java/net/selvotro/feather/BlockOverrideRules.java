/*
 * Supplies an ordered list of rules, each pairing a test on a block state with an action that adds
 * outline shapes for that block through ShapeUtils. A Rule holds one StateCondition and one
 * RuleAction: matches runs the condition, and apply runs the action with the outline config,
 * world, state, position and the OutlineShapes to extend. Each action reads the property its
 * condition tested, so apply assumes the same state already passed matches. An action only picks a
 * direction, and in one rule a scale factor, and hands these to ShapeUtils.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2745;
import net.minecraft.class_2756;
import net.minecraft.class_2769;

public class BlockOverrideRules {

  /**
   * Builds a new fixed-size list of four rules on every call, in the order written below. Because
   * it comes from Arrays.asList, add and remove throw.
   */
  static List<Rule> createRules() {
    return Arrays.asList(new Rule(
                                  (pistonState) -> ShapeUtils.hasProperty(
                                    pistonState,
                                    BlockProperties.BED_PART
                                  ),
                                  (config, world, pistonState, pos, orig) -> {
                                    class_2742 part = pistonState
                                      .method_11654(BlockProperties.BED_PART);
                                    class_2350 actualDirect = pistonState
                                      .method_11654(BlockProperties.HORIZONTAL_FACING);
                                    // For field_12560 the facing is reversed, and the other part
                                    // passes the facing unchanged.
                                    if (part == class_2742.field_12560) {
                                      actualDirect = actualDirect.method_10153();
                                    }

                                    ShapeUtils.addShapes(
                                      config, orig, world,
                                      pos, actualDirect
                                    );
                                  }
    ), new Rule(
                (basePillarState) -> ShapeUtils.hasProperty(
                  basePillarState,
                  BlockProperties.DOUBLE_BLOCK_HALF
                ),
                (config, world, basePillarState, pos, orig) -> {
                  class_2756 part = basePillarState
                    .method_11654(BlockProperties.DOUBLE_BLOCK_HALF);
                  class_2350 direct;
                  // One half passes field_11036, and every other value passes field_11033.
                  if (part == class_2756.field_12607) {
                    direct = class_2350.field_11036;
                  } else {
                    direct = class_2350.field_11033;
                  }

                  ShapeUtils.addShapes(config, orig, world, pos, direct);
                }
    ), new Rule(
                (chiselPiston) -> ShapeUtils.hasProperty(
                  chiselPiston,
                  BlockProperties.CHEST_TYPE
                ) && chiselPiston
                  .method_11654(BlockProperties.CHEST_TYPE) != class_2745.field_12569,
                (config, world, chiselPiston, pos, orig) -> {
                  // For chest-type states other than field_12569, the direction comes from
                  // class_2281.method_9758 and is not read from a property here.
                  class_2350 direct = class_2281.method_9758(chiselPiston);
                  ShapeUtils.addShapes(config, orig, world, pos, direct);
                }
    ), new Rule(
                (armorStandItem) -> (ShapeUtils.hasProperty(
                  armorStandItem,
                  (class_2769) BlockProperties.FLAG
                ) && (Boolean) armorStandItem
                  .method_11654((class_2769) BlockProperties.FLAG)) || ShapeUtils.hasProperty(
                    armorStandItem,
                    BlockProperties.SLAB_TYPE
                  ),
                (config, world, armorStandItem, pos, orig) -> {
                  // The rule matches when FLAG is present and true, or when SLAB_TYPE is present,
                  // and the action tells these cases apart only by whether FLAG exists. Without
                  // FLAG the facing is reversed and the scale becomes 0.75. With FLAG the facing
                  // is kept and 1.25 is used.
                  class_2350 direct = armorStandItem
                    .method_11654(BlockProperties.HORIZONTAL_FACING);
                  double mod = 1.25D;
                  class_2350 actualDirect;
                  if (!ShapeUtils.hasProperty(
                    armorStandItem,
                    (class_2769) BlockProperties.FLAG
                  )) {
                    actualDirect = direct.method_10153();
                    mod = 0.75D;
                  } else {
                    actualDirect = direct;
                  }

                  ShapeUtils.addShapesScaled(
                    config, orig, world,
                    pos, actualDirect, mod
                  );
                }
    ));
  }

  /**
   * Test run by Rule.matches, and a true result selects the rule.
   */
  interface StateCondition {

    boolean override(class_2680 state);
  }

  /**
   * Action run by Rule.apply, which adds to the passed OutlineShapes and returns nothing.
   */
  interface RuleAction {

    void override(BlockOutlineConfig settings,
                         class_1937 world,
                         class_2680 state,
                         class_2338 pos,
                         BlockOverlayModule.OutlineShapes orig);
  }

  /**
   * Immutable pairing of one condition and one action. Neither is checked for null here, so a null
   * shows up only when matches or apply is called.
   */
  public static class Rule {

    private final StateCondition condition;
    private final RuleAction action;

    public Rule(StateCondition condition, RuleAction action) {
      this.condition = condition;
      this.action = action;
    }

    public boolean matches(class_2680 state) {
      return this.condition.override(state);
    }

    /**
     * Passes its arguments straight to the action, and the config parameter is named state here.
     */
    public void apply(BlockOutlineConfig state,
                      class_1937 world,
                      class_2680 blockState,
                      class_2338 pos,
                      BlockOverlayModule.OutlineShapes shapes) {
      this.action.override(state, world, blockState, pos, shapes);
    }
  }
}
