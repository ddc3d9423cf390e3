/*
 * Draws one cache entry's item stack into its square slot on an atlas page. render checks the
 * stack and client context, fills a class_11540 render state, binds the page's managed color and
 * depth textures, swaps in a projection from ITEM_RENDER_LAYER sized to the page, clears the slot
 * and draws with a scissor limited to it. The class_11661, class_4599 and class_11684 draw objects
 * are built on the first draw and reused for every later entry. Once the page is bound, the
 * previous projection, the binding and the scissor state are restored in finally blocks even when
 * drawing fails.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10366;
import net.minecraft.class_11278;
import net.minecraft.class_11540;
import net.minecraft.class_11661;
import net.minecraft.class_11684;
import net.minecraft.class_1799;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4599;
import net.minecraft.class_4608;
import net.minecraft.class_811;

import org.apache.logging.log4j.Logger;

/**
 * Renders item stacks into atlas pages.
 *
 * @param <E> The entry type (its user data is an item stack)
 */
public class ItemEntryRenderer<E extends CacheEntry<?>> implements CacheCallbacks.ElementRenderer<E> {
    private static final Logger LOGGER = DevLog.getLogger("ItemEntryRenderer");
    private static final class_11278 ITEM_RENDER_LAYER = 
        new class_11278("feather_item_entry_renderer", -1000f, 1000f, true);
    
    private final class_310 minecraft;
    
    /**
     * These three are created together by getAtlasRenderer and stay null until the first draw, so
     * that method must run before buffers or renderBuffers are used.
     */
    private class_11661 buffers;
    private class_11684 atlasRenderer;
    private class_4599 renderBuffers;
    
    /**
     * Creates a new item entry renderer with explicit Minecraft instance.
     * 
     * @param minecraft the Minecraft instance for rendering operations
     */
    public ItemEntryRenderer(class_310 minecraft) {
        this.minecraft = minecraft;
    }
    
    /**
     * Creates a new item entry renderer using the current Minecraft instance.
     */
    public ItemEntryRenderer() {
        this(class_310.method_1551());
    }
    
    private class_11684 getAtlasRenderer() {
        if (this.atlasRenderer == null) {
            this.buffers = new class_11661();
            this.renderBuffers = new class_4599(786432);
            this.atlasRenderer = new class_11684(
                this.buffers,
                this.minecraft.method_1541(),
                this.renderBuffers.method_23000(),
                this.minecraft.method_72703(),
                this.renderBuffers.method_23003(),
                this.renderBuffers.method_23001(),
                this.minecraft.field_1772
            );
        }
        return this.atlasRenderer;
    }
    
    @Override
    public void render(E entry, AtlasPage page, RenderCallback callback) {
        // User data must be a class_1799; the cast happens before any try block, so a mismatch
        // reaches the caller as a ClassCastException.
        class_1799 stack = (class_1799) entry.getUserData();
        if (stack == null || stack.method_7960()) {
            LOGGER.debug("Skipping render for empty item: {}", (Object) entry.getIdentityKey());
            return;
        }
        
        // Both fields are passed to the render-state update below, so nothing is drawn until they
        // are set.
        if (this.minecraft.field_1687 == null || this.minecraft.field_1724 == null) {
            LOGGER.debug("Skipping render - no world/player context");
            return;
        }
        
        // Slots are treated as squares: only the width is read and used for both sides.
        AtlasSlot slot = entry.getSlot();
        int x = slot.getX();
        int y = slot.getY();
        int width = slot.getWidth();
        int pageHeight = page.getHeight();
        
        class_11540 renderState = new class_11540();
        this.minecraft.method_65386().method_65598(
            renderState, 
            stack, 
            class_811.field_4317, 
            this.minecraft.field_1687, 
            this.minecraft.field_1724, 
            0
        );
        
        // A state that method_65606 reports empty has nothing to draw, so the page is never bound
        // for it.
        if (renderState.method_65606()) {
            LOGGER.debug("Empty render state for item: {}", stack.method_7909());
            return;
        }
        
        ManagedTexture colorTexture = page.getManagedColorTexture();
        ManagedTexture depthTexture = page.getManagedDepthTexture();
        
        if (colorTexture == null || depthTexture == null) {
            LOGGER.warn("Managed textures not available for item rendering");
            return;
        }
        
        // Binding happens outside the try, so a failed bind returns without touching the
        // projection or calling unbind.
        if (!page.bindForMinecraft()) {
            LOGGER.warn("Failed to bind page for item rendering");
            return;
        }
        
        // Saved so the finally block can put back the caller's projection; if none was set,
        // nothing is restored.
        GpuBufferSlice originalProjBuffer = RenderSystem.getProjectionMatrixBuffer();
        class_10366 originalProjType = RenderSystem.getProjectionType();
        
        try {
            int pageWidth = page.getWidth();
            RenderSystem.setProjectionMatrix(
                ITEM_RENDER_LAYER.method_71092(pageWidth, pageHeight),
                class_10366.field_54954
            );
            
            // Slot y counts from the top, but the clear rectangle starts from the bottom:
            // pageHeight 256, y 16 and width 32 give a start of 208, covering rows 208 to 239,
            // cleared to color 0 and depth 1.0.
            RenderSystem.getDevice()
                .createCommandEncoder()
                .clearColorAndDepthTextures(
                    colorTexture.getGpuTexture(), 0, 
                    depthTexture.getGpuTexture(), 1.0d, 
                    x, pageHeight - y - width, 
                    width, width
                );
            
            class_4587 matrixStack = new class_4587();
            matrixStack.method_22903();
            // Moves the origin to the slot's centre: x 64 and width 32 give 80.
            matrixStack.method_46416(
                (float) x + (float) width / 2.0f, 
                (float) y + (float) width / 2.0f, 
                0.0f
            );
            // Scales by the slot width on every axis, with Y negated to match the top-down slot
            // coordinates used in the translate.
            matrixStack.method_22905(width, -width, width);
            
            // Uses the same flipped rectangle as the clear, so drawing stays inside this slot.
            RenderSystem.enableScissorForRenderTypeDraws(x, pageHeight - y - width, width, width);
            try {
                // Picks one of two class_11274 modes from method_65608; the finally block always
                // returns to field_60027.
                if (!renderState.method_65608()) {
                    this.minecraft.field_1773.method_71114()
                        .method_71034(class_308.class_11274.field_60026);
                } else {
                    this.minecraft.field_1773.method_71114()
                        .method_71034(class_308.class_11274.field_60027);
                }
                
                // Must run before the next line, since on the first call it is what creates
                // this.buffers.
                class_11684 renderer = this.getAtlasRenderer();
                renderState.method_65604(matrixStack, this.buffers, 15728880, class_4608.field_21444, 0);
                // Both calls run before the finally blocks unbind the page, so what they submit
                // lands on this page.
                renderer.method_73002();
                this.renderBuffers.method_23000().method_22993();
            } finally {
                RenderSystem.disableScissorForRenderTypeDraws();
                matrixStack.method_22909();
                this.minecraft.field_1773.method_71114()
                    .method_71034(class_308.class_11274.field_60027);
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown, so render returns normally and the restore
            // steps below still run.
            LOGGER.error("Failed to render item {} to atlas", stack.method_7909(), e);
        } finally {
            if (originalProjBuffer != null) {
                RenderSystem.setProjectionMatrix(originalProjBuffer, originalProjType);
            }
            page.unbindForMinecraft();
            // The GL scissor test is switched off directly, on top of the RenderSystem scissor
            // disabled above.
            GlStateManager._disableScissorTest();
        }
    }
}
