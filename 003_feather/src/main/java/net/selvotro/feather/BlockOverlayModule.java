/*
 * Draws a highlight on the block that the client's current hit result points at, as set by
 * BlockOverlayConfig. onEnable builds a BlockOutlineRenderer and registers onRender with
 * HighlightBlockHandler, but only once. Each render callback then runs onRender, which checks the
 * module state, the isRestricted gate and the fill and outline switches. It then resolves the
 * targeted position and state and hands them to the renderer inside a pushed pose. disable asks
 * the current renderer to refresh.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

@ModuleInfo(
        meta = @ModuleMeta(
                name = "feather.modulename.blockoverlay",
                description = "feather.moduledescription.blockoverlay",
                icon = "https://assets.modcdn.example/game/mods/blockoverlay.svg",
                tags = {}
        ),
        type = ModuleType.BLOCK_OVERLAY
)
@Singleton
public class BlockOverlayModule extends Module<BlockOverlayConfig> {

    private final class_310 client;
    private final ShaderLayoutManager services;
    private BlockOutlineRenderer outlineRenderer = null;
    // Keeps repeated enable cycles from registering onRender with HANDLERS more than once. After
    // disable the handler stays registered and returns PASS through its isEnabled check.
    private boolean renderHandlerRegistered = false;

    @Inject
    BlockOverlayModule(class_310 client, ShaderLayoutManager services) {
        this.client = client;
        this.services = services;
    }

    @Override
    public void disable() {
        if (this.outlineRenderer != null) {
            this.outlineRenderer.refresh();
        }
    }

    @Override
    public void onEnable() {
        this.outlineRenderer = new BlockOutlineRenderer(this.config, this.services, this.client);

        if (!this.renderHandlerRegistered) {
            HighlightBlockHandler.HANDLERS.register(this::onRender);
            this.renderHandlerRegistered = true;
        }
    }

    // Returns PASS only when the module is disabled; every other path, the drawing one included,
    // returns FAIL.
    private ValidationResult onRender(@NotNull class_4587 matrixStack, @NotNull class_4597 vertexConsumerProvider) {
        if (!this.isEnabled()) {
            return ValidationResult.PASS;
        }

        if (!this.isRestricted()) {
            return ValidationResult.FAIL;
        }

        if (!this.config.fill && !this.config.showOutline) {
            return ValidationResult.FAIL;
        }

        class_239 hitResult = this.client.field_1765;
        class_3965 blockHit;
        class_2338 pos;
        class_2680 state;
        class_1937 world;
        // Only a hit result whose method_17783 equals class_240.field_1332 is cast to class_3965
        // below; a null result or any other type draws nothing.
        if (hitResult == null || hitResult.method_17783() != class_239.class_240.field_1332) {
            return ValidationResult.FAIL;
        } else {
            blockHit = (class_3965) hitResult;
            pos = blockHit.method_17777();
            class_2350 face = blockHit.method_17780();
            class_2350 outlineSide = null;
            // The face is always passed on; the separate side argument stays null unless showSide
            // is set.
            if (this.config.showSide) {
                outlineSide = face;
            }

            world = this.client.field_1687;
            state = world.method_8320(pos);
            class_2248 block = state.method_26204();
            if (block != null && block != class_2246.field_10124 && block != class_2246.field_10382 && block != class_2246.field_10164) {
                RenderMatrices.pushPose(matrixStack);

                // popPose in finally keeps the pose stack balanced even if renderOutline throws,
                // so later rendering does not inherit an extra pushed pose.
                try {
                    this.outlineRenderer.renderOutline(world, state, pos, outlineSide, face);
                } finally {
                    RenderMatrices.popPose();
                }

                return ValidationResult.FAIL;
            } else {
                return ValidationResult.FAIL;
            }
        }
    }

    // True when the overlay may be drawn for the current player and target.
    private boolean isRestricted() {
        if (!this.config.disableWhenRestricted) {
            return true;
        } else {
            boolean isRestricted;
            class_2338 pos;
            class_2680 state;
            class_1297 cameraEntity = this.client.method_1560();
            // Starts true only for a class_1657 camera entity while field_1690.field_1842 is
            // false; once false here, nothing below can make it true.
            isRestricted = cameraEntity instanceof class_1657 && !this.client.field_1690.field_1842;
            if (isRestricted && !((class_1657) cameraEntity).method_31549().field_7476) {
                class_239 hitResult = this.client.field_1765;
                if (hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332) {
                    class_3965 blockHit = (class_3965) hitResult;
                    pos = blockHit.method_17777();
                    class_1937 world = this.client.field_1687;
                    if (world == null) {
                        return false;
                    }

                    state = world.method_8320(pos);
                    // Only when field_1761 reports class_1934.field_9219 does the block decide:
                    // the result is true when method_26196 for this state and position is
                    // non-null. In other modes, or with no hit block, the earlier value stands.
                    if (this.client.field_1761 != null && this.client.field_1761.method_2920() == class_1934.field_9219) {
                        isRestricted = state.method_26196(world, pos) != null;
                    }
                }
            }

            return isRestricted;
        }
    }

    // The getters return the live lists, not copies, so callers add to and clear them directly.
    public static class ShapeHolder {
        private final List<class_238> boxes = new ArrayList<>();
        private final List<class_265> shapes = new ArrayList<>();

        public List<class_238> getBoxes() {
            return this.boxes;
        }

        public List<class_265> getShapes() {
            return this.shapes;
        }
    }
}
