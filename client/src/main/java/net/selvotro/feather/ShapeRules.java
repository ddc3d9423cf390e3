/*
 * Builds an ordered list of rules, each pairing a test on a block state with an action that adds a
 * side plane to an outline holder through ShapeHelper. A rule's action reads the state's
 * properties to pick a direction (and, in the last rule, a scale), then calls addSidePlane or
 * addScaledSidePlane. Those either grow the holder's boxes or add the neighbour's shifted shape,
 * depending on the shape mode. ShaderVertexLayout stores one test and one action and forwards
 * calls to them.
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

/**
 * Per-state rules that add a side plane to the outline; renderOutline applies only the first one
 * that matches.
 */
public class ShapeRules {

    /**
     * The list is fixed-size.
     */
    static List<ShaderVertexLayout> createRules() {
        // Order matters because only the first match is applied, so a state with typeProperty is
        // handled here even if a later rule's test would also accept it.
        return Arrays.asList(
                new ShaderVertexLayout(state -> ShapeHelper.hasProperty(state, BlockStateProperties.typeProperty), (settings, world, state, pos, holder) -> {
                    class_2742 slabType = state.method_11654(BlockStateProperties.typeProperty);
                    class_2350 facing = state.method_11654(BlockStateProperties.facingProperty);
                    // For the one type value compared here, the plane goes on the opposite side.
                    if (slabType == class_2742.field_12560) {
                        facing = facing.method_10153();
                    }
                    // addSidePlane passes scale 1.0, so in EXPAND mode the boxes grow one full
                    // block toward facing.
                    ShapeHelper.addSidePlane(settings, holder, world, pos, facing);
                }),
                new ShaderVertexLayout(state -> ShapeHelper.hasProperty(state, BlockStateProperties.shapeAltProperty), (settings, world, state, pos, holder) -> {
                    class_2350 facing;
                    // Only the shapeAltProperty value compared here selects field_11036; every
                    // other value selects field_11033.
                    if ((class_2756) state.method_11654(BlockStateProperties.shapeAltProperty) == class_2756.field_12607) {
                        facing = class_2350.field_11036;
                    } else {
                        facing = class_2350.field_11033;
                    }
                    ShapeHelper.addSidePlane(settings, holder, world, pos, facing);
                }),
                new ShaderVertexLayout(state -> ShapeHelper.hasProperty(state, BlockStateProperties.modeProperty) && state.method_11654(BlockStateProperties.modeProperty) != class_2745.field_12569, (settings, world, state, pos, holder) -> {
                    // The direction comes from class_2281.method_9758 on the state rather than
                    // from a property read here.
                    ShapeHelper.addSidePlane(settings, holder, world, pos, class_2281.method_9758(state));
                }),
                new ShaderVertexLayout(
                        state -> (ShapeHelper.hasProperty(state, BlockStateProperties.poweredProperty) && state.method_11654(BlockStateProperties.poweredProperty)) || ShapeHelper.hasProperty(state, BlockStateProperties.levelProperty),
                        (settings, world, state, pos, holder) -> {
                            class_2350 facing = state.method_11654(BlockStateProperties.horizontalFacingProperty);
                            // Example in EXPAND mode with facing east: 1.25 grows boxes 1.25 along
                            // +x, while the flipped case grows them 0.75 along -x.
                            double scale = 1.25D;

                            // Only states without poweredProperty are flipped and scaled to 0.75.
                            // A state that has poweredProperty set to false but matched through
                            // levelProperty keeps 1.25 and its facing.
                            if (!ShapeHelper.hasProperty(state, BlockStateProperties.poweredProperty)) {
                                facing = facing.method_10153();
                                scale = 0.75D;
                            }

                            // Outside EXPAND mode the scale has no effect, because the neighbour's
                            // shape is shifted one whole step along facing.
                            ShapeHelper.addScaledSidePlane(settings, holder, world, pos, facing, scale);
                        }
                )
        );
    }

    /**
     * The action part of a rule; it changes the holder in place and returns nothing.
     */
    interface ShapeApplier {
        void apply(BlockOverlayConfig settings, class_1937 world, class_2680 state, class_2338 pos, BlockOverlayModule.OutlineShapes holder);
    }

    interface BlockStatePredicate {
        boolean matches(class_2680 state);
    }

    /**
     * The rule type itself: matches decides whether the rule applies, and apply runs its action.
     * Both delegates are final and set only in the constructor.
     */
    public static class ShaderVertexLayout {

        private final BlockStatePredicate matchFunction;
        private final ShapeApplier applyFunction;

        public ShaderVertexLayout(BlockStatePredicate matchFunction, ShapeApplier applyFunction) {
            this.matchFunction = matchFunction;
            this.applyFunction = applyFunction;
        }

        public boolean matches(class_2680 state) {
            return this.matchFunction.matches(state);
        }

        public void apply(BlockOverlayConfig settings, class_1937 world, class_2680 state, class_2338 pos, BlockOverlayModule.OutlineShapes holder) {
            this.applyFunction.apply(settings, world, state, pos, holder);
        }
    }
}
