/*
 * Draws beams and optional name labels over nearby dropped items as deferred geometry. The
 * constructor builds an alpha-blended, back-culled quad pipeline and subscribes `renderLootBeams`
 * to the after-setup event. On each event, the method checks the enabled supplier, the settings,
 * the player, the world and the camera, then queries item entities near the player. Items are
 * filtered by show mode, and each survivor gets a rotating inner beam, a static outer beam at half
 * alpha and possibly a label. All of these go to one collector at `WORLD_AFTER_TRANSLUCENCY`.
 * Until the owner sets both suppliers, nothing is drawn.
 */
package net.selvotro.feather;

import net.minecraft.class_7833;
import java.awt.Color;
import java.util.List;
import java.util.function.Supplier;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import net.minecraft.class_1542;
import net.minecraft.class_287;

import org.joml.Matrix4fStack;

/**
 * Renders loot beams above dropped items in the world.
 */
class LootBeamRenderer {

    private final net.minecraft.class_310 client;
    private final PhaseSceneQueue renderPipeline;
    private final RenderPipeline3 bufferSource;
    private final ShaderProgramData beamBuffer;
    /**
     * One render state shared by every label background: depth is read but not written, and alpha
     * blending is on.
     */
    private final RenderState labelStyle = new RenderState(DepthState.ALWAYS_READ_ONLY, BlendState.ALPHA_BLEND, ColorComponents.ALL, true);
    
    /**
     * Null until `setConfigSupplier` is called; `getSettings` returns null in that case.
     */
    private Supplier<LootBeamsModule.Settings> settingsSupplier;
    private Supplier<Boolean> enabledSupplier;

    /**
     * Four segments give a square cross-section, so each half of a beam is four quads.
     */
    private static final int BEAM_SEGMENTS = 4;

    LootBeamRenderer(net.minecraft.class_310 client, LayoutManager shaderLayoutManager, PhaseSceneQueue renderPipeline) {
        this.client = client;
        this.renderPipeline = renderPipeline;
        
        // Create the pipeline used for the beams
        this.bufferSource = RenderPipelines.getQuadTextured().toBuilder()
                .enableDepth()
                .setCullMode(CullMode.BACK)
                .enableAlphaBlending()
                .build();
        
        // Vertex storage that every beam submission shares, built for the pipeline above.
        this.beamBuffer = ShaderProgramData.create(shaderLayoutManager, bufferSource);
        
        // Subscribe to world render event
        RenderEvents.afterSetupEvent.register(event -> renderLootBeams());
    }

    void setConfigSupplier(Supplier<LootBeamsModule.Settings> settingsSupplier) {
        this.settingsSupplier = settingsSupplier;
    }

    void setEnabledSupplier(Supplier<Boolean> enabledSupplier) {
        this.enabledSupplier = enabledSupplier;
    }

    private LootBeamsModule.Settings getSettings() {
        return settingsSupplier != null ? settingsSupplier.get() : null;
    }

    private boolean isEnabled() {
        // A missing supplier counts as disabled.
        return enabledSupplier != null && enabledSupplier.get();
    }

    private void renderLootBeams() {
        if (!isEnabled()) {
            return;
        }

        LootBeamsModule.Settings settings = getSettings();
        // Skips the frame when settings, `field_1724` or `field_1687` is null, because every later
        // step reads them.
        if (settings == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        net.minecraft.class_898 entityRenderDispatcher = client.method_1561();
        // Without `field_4686` there is no camera position for the relative offsets below.
        if (entityRenderDispatcher.field_4686 == null) {
            return;
        }

        net.minecraft.class_243 cameraPosition = entityRenderDispatcher.field_4686.method_71156();
        // Used only as the rotation clock, taken modulo 40 in `renderItemBeam`.
        long worldTime = client.field_1724.field_6012;

        // Find nearby item entities within the render distance
        List<class_1542> itemEntities = client.field_1687.method_18467(
            net.minecraft.class_1542.class, client.field_1724.method_5829().method_1009(
                settings.renderDistance * 2,
                settings.renderDistance * 2,
                settings.renderDistance * 2
            )
        );

        // Returns before a collector is created when no items were found.
        if (itemEntities.isEmpty()) {
            return;
        }

        // Submit geometry at the WORLD_AFTER_TRANSLUCENCY phase
        ISceneCollector geometryCollector = renderPipeline.createCollector(RenderPhase.WORLD_AFTER_TRANSLUCENCY);
        
        // Create a matrix stack for our transformations
        Matrix4fStack poseStack = new Matrix4fStack(32);

        for (net.minecraft.class_1542 itemEntity : itemEntities) {
            if (shouldRenderItem(itemEntity, settings)) {
                renderItemBeam(itemEntity, settings, cameraPosition, worldTime, poseStack, geometryCollector);
            }
        }
    }

    private boolean shouldRenderItem(net.minecraft.class_1542 itemEntity, LootBeamsModule.Settings settings) {
        net.minecraft.class_1799 itemStack = itemEntity.method_6983();

        // Filter by show mode
        if (settings.showMode == LootBeamsModule.Settings.ShowMode.RARE) {
            // Skip common items
            if (itemStack.method_7932() == net.minecraft.class_1814.field_8906) {
                return false;
            }
        }

        // EQUIPMENT keeps an item when any one of the three checks is true.
        if (settings.showMode == LootBeamsModule.Settings.ShowMode.EQUIPMENT) {
            // Only show equipment
            boolean isEquipment = itemStack.method_57826(net.minecraft.class_9334.field_50077)
                    || itemStack.method_7923()
                    || itemStack.method_7963();
            if (!isEquipment) {
                return false;
            }
        }

        // ALL reaches here for every item, since neither filter applies to it.
        return true;
    }

    private void renderItemBeam(net.minecraft.class_1542 itemEntity, LootBeamsModule.Settings settings, 
                               net.minecraft.class_243 cameraPosition, long worldTime, Matrix4fStack poseStack, ISceneCollector geometryCollector) {
        // Each coordinate interpolates between the previous and current values by `tickDelta`; for
        // example, 10 and 11 at 0.25 give 10.25.
        float tickDelta = client.method_61966().method_60637(false);
        double x = itemEntity.field_6014 + (itemEntity.method_23317() - itemEntity.field_6014) * tickDelta;
        double y = itemEntity.field_6036 + (itemEntity.method_23318() - itemEntity.field_6036) * tickDelta;
        double z = itemEntity.field_5969 + (itemEntity.method_23321() - itemEntity.field_5969) * tickDelta;

        // Adds the `method_5751` value to the interpolated y, so everything below is placed from
        // that height.
        y += itemEntity.method_5751();

        // Calculate relative position for camera-relative rendering
        double relativeX = x - cameraPosition.field_1352;
        double relativeY = y - cameraPosition.field_1351;
        double relativeZ = z - cameraPosition.field_1350;
        
        // Position for depth calculation
        net.minecraft.class_243 worldPosition = new net.minecraft.class_243(x, y, z);

        // Get the beam color based on item rarity
        Color beamColor = java.awt.Color.WHITE;
        if (settings.rarityColor) {
            beamColor = getRarityColor(itemEntity);
        }

        // Beam dimensions
        float innerRadius = (float) (0.25 * settings.beamRadius);
        float outerRadius = innerRadius + innerRadius * 0.2f;
        float beamHeight = (float) (settings.beamHeight / 2.0);
        // Together with the later +1 translation, the center lands at `beamYOffset + height/2`
        // above y. With the defaults, that is 0.75, so the beam spans y to y+1.5.
        double yOffset = settings.beamYOffset + beamHeight - 1.0;

        float alphaPercent;
        if (settings.beamFade && client.field_1724 != null) {
            // Fade the beam based on the distance to the player
            double distanceToPlayer = client.field_1724.method_5739(itemEntity);
            // Alpha scales with the squared ratio of distance to `fadeDistance`, capped at 1. With
            // alpha 0.5 and fade 2, a distance of 1 gives 0.125, and a distance of 2 or more gives
            // 0.5, so nearby beams are fainter.
            alphaPercent = (float) settings.beamAlpha * (float) Math.min(Math.pow(distanceToPlayer / settings.fadeDistance, 2), 1);
        } else {
            alphaPercent = (float) settings.beamAlpha;
        }
        
        // Clamped to 255 before packing; 0.5 becomes 127, because 127.5 is truncated.
        int color = ColorUtil.withAlpha(beamColor.getRGB(), (int) Math.min(alphaPercent * 255, 255));

        // Extract color components
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >> 24) & 0xFF;

        // Rotation cycling every 40 ticks
        float rotation = (Math.floorMod(worldTime, 40L) + tickDelta) * 2.25f - 45;

        // Inner beam, rotated
        poseStack.pushMatrix();
        // Identity discards whatever the previous item left, because the stack is shared.
        poseStack.identity();
        poseStack.translate((float) relativeX, (float) relativeY, (float) relativeZ);
        
        // Rotating after moving to the item spins the beam about its own axis instead of about the
        // camera.
        poseStack.rotate(class_7833.field_40716.rotationDegrees(rotation));
        
        poseStack.translate(0, (float) yOffset, 0);
        
        poseStack.translate(0, 1, 0);
        
        // The key includes the entity id from `method_5628`, keeping each item's inner beam
        // distinct.
        geometryCollector.submitGeometry(DeferredGeometry.createTransformed(
            "LootBeam/Inner/" + itemEntity.method_5628(),
            this.bufferSource,
            this.beamBuffer,
            32,
            worldPosition,
            cameraPosition,
            poseStack,
            (consumer, beamMatrix) -> drawBeamCylinder(consumer, beamMatrix, beamHeight, innerRadius, r, g, b, a)
        ));
        
        poseStack.popMatrix();

        // Outer beam at half the alpha, not rotated
        int outerAlpha = (int) (a * 0.5f);
        
        // Same placement as the inner beam without the rotation, so the outer square stays fixed
        // while the inner one turns.
        poseStack.pushMatrix();
        poseStack.identity();
        poseStack.translate((float) relativeX, (float) relativeY, (float) relativeZ);
        poseStack.translate(0, (float) yOffset, 0);
        poseStack.translate(0, 1, 0);
        
        geometryCollector.submitGeometry(DeferredGeometry.createTransformed(
            "LootBeam/Outer/" + itemEntity.method_5628(),
            this.bufferSource,
            this.beamBuffer,
            32,
            worldPosition,
            cameraPosition,
            poseStack,
            (consumer, beamMatrix) -> drawBeamCylinder(consumer, beamMatrix, beamHeight, outerRadius, r, g, b, outerAlpha)
        ));
        
        poseStack.popMatrix();

        // Render item name if enabled and player is sneaking
        if (settings.nametagsCrouch && client.field_1724 != null && client.field_1724.method_18276()) {
            renderItemLabel(itemEntity, settings, beamColor, relativeX, relativeY, relativeZ, worldPosition, cameraPosition, poseStack, geometryCollector);
        }
    }

    /**
     * Draws an open vertical prism as quads around the origin. The upper half runs from 0 to
     * height. The lower half mirrors it to −height with the vertex order reversed, so under back
     * culling both halves face the same way.
     */
    private void drawBeamCylinder(class_287 buffer, org.joml.Matrix4f matrix,
                                 float height, float radius, int r, int g, int b, int a) {
        
        // Upper half of the beam
        for (int i = 0; i < BEAM_SEGMENTS; i++) {
            // i=0 gives angle 0, point (0, r); i=1 gives π/2, point (r, 0); the corners therefore
            // lie on the axes.
            double angle1 = (double) i / BEAM_SEGMENTS * 2.0 * Math.PI;
            double angle2 = (double) (i + 1) / BEAM_SEGMENTS * 2.0 * Math.PI;

            float x1 = (float) Math.sin(angle1) * radius;
            float z1 = (float) Math.cos(angle1) * radius;

            float x2 = (float) Math.sin(angle2) * radius;
            float z2 = (float) Math.cos(angle2) * radius;

            VertexEmitter.getBuilder().position(matrix, x1, 0, z1).color(r, g, b, a).finish(buffer);
            VertexEmitter.getBuilder().position(matrix, x2, 0, z2).color(r, g, b, a).finish(buffer);
            VertexEmitter.getBuilder().position(matrix, x2, height, z2).color(r, g, b, a).finish(buffer);
            VertexEmitter.getBuilder().position(matrix, x1, height, z1).color(r, g, b, a).finish(buffer);
        }

        // Mirrored lower half of the beam
        for (int i = 0; i < BEAM_SEGMENTS; i++) {
            double angle1 = (double) i / BEAM_SEGMENTS * 2.0 * Math.PI;
            double angle2 = (double) (i + 1) / BEAM_SEGMENTS * 2.0 * Math.PI;

            float x1 = (float) Math.sin(angle1) * radius;
            float z1 = (float) Math.cos(angle1) * radius;

            float x2 = (float) Math.sin(angle2) * radius;
            float z2 = (float) Math.cos(angle2) * radius;

            VertexEmitter.getBuilder().position(matrix, x1, 0, z1).color(r, g, b, a).finish(buffer);
            VertexEmitter.getBuilder().position(matrix, x1, -height, z1).color(r, g, b, a).finish(buffer);
            VertexEmitter.getBuilder().position(matrix, x2, -height, z2).color(r, g, b, a).finish(buffer);
            VertexEmitter.getBuilder().position(matrix, x2, 0, z2).color(r, g, b, a).finish(buffer);
        }
    }

    private void renderItemLabel(net.minecraft.class_1542 itemEntity, LootBeamsModule.Settings settings, 
                               Color beamColor, double x, double y, double z,
                               net.minecraft.class_243 worldPosition, net.minecraft.class_243 cameraPosition, Matrix4fStack poseStack, ISceneCollector geometryCollector) {
        // Get the label color
        Color labelColor;
        // The beam color is used only when `nameColor` is on and the rarity is not `field_8906`;
        // otherwise the background is black.
        if (settings.nameColor && itemEntity.method_6983().method_7932() != net.minecraft.class_1814.field_8906) {
            labelColor = beamColor;
        } else {
            labelColor = java.awt.Color.BLACK;
        }
        
        // The value from `method_19343(0.25f)` is turned into the background alpha; for example,
        // 0.25 gives 63.
        float opacity = client.field_1690.method_19343(0.25f);
        int backgroundColorInt = ColorUtil.argb(labelColor.getRed(), labelColor.getGreen(), labelColor.getBlue(), (int) (opacity * 255));

        net.minecraft.class_5250 name = itemEntity.method_6983().method_7964().method_27662();
        int count = itemEntity.method_6983().method_7947();
        // A count of 2 or more appends " xN" to the name, for example "Arrow x16".
        if (count > 1) {
            name.method_27693(" x" + count);
        }
        
        String text = name.getString();
        float textWidth = ItemRenderUtil.getStringWidth(text);
        float textHeight = ItemRenderUtil.getBaseSize();
        
        // Adds 5 units of padding to the text size for the background box.
        float width = textWidth + 5;
        float height = textHeight + 5;
        
        // Apply transform for 2D label in world
        float scale = 0.025f;
        
        poseStack.pushMatrix();
        poseStack.identity();
        poseStack.translate((float) x, (float) y + 1.0f, (float) z);
        poseStack.rotate(GameAccess.getCameraRotation(client));
        
        // Scale 0.025 shrinks text units to world size, and the negative y flips them so text
        // reads upright.
        poseStack.scale(scale, -scale, scale);
        
        // The JOML constructor copies the current matrix, so the `popMatrix` below does not change
        // this transform.
        Transform guiTransform = new Transform(new org.joml.Matrix4f(poseStack));
        
        BoxStyle drawStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(backgroundColorInt))
                .setBorderBrush(new SolidColor(ColorUtil.argb(labelColor.getRed(), labelColor.getGreen(), labelColor.getBlue(), 255)))
                .setBorderThickness(1.0f)
                .setCornerRadius(3.0f)
                .build();

        // Depth offsets of background and text
        float bg1 = 0.1f;
        float bg2 = 0.2f;
        
        // Negative half-width and half-height offsets center both the box and the text on the
        // label point.
        BackgroundRenderCommand styledElement = new BackgroundRenderCommand(this.labelStyle, guiTransform, -width / 2.0f, -height / 2.0f, bg1, width, height, drawStyle);
        TextElement2 styledComponent = new TextElement2(RenderStateKey.NO_DEPTH, guiTransform, -textWidth / 2, -textHeight / 2, bg2, TextSequence.of(text), Brushes.getDefault());

        // Submit background and text for rendering
        geometryCollector.submit(styledElement);
        geometryCollector.submit(styledComponent);
        
        poseStack.popMatrix();
    }

    private static Color getRarityColor(net.minecraft.class_1542 itemEntity) {
        net.minecraft.class_124 rarityColor = itemEntity.method_6983().method_7932().method_58413();
        // Falls back to white unless `method_543` is true and `method_532` returns a non-null
        // value.
        if (rarityColor.method_543() && rarityColor.method_532() != null) {
            return new java.awt.Color(rarityColor.method_532());
        }
        return java.awt.Color.WHITE;
    }
}
