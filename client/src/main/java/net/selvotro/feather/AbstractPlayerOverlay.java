/*
 * Base for overlays that, given a CosmeticItem, decide whether to draw it, pick a renderer and
 * draw through one of two render hooks. This class only declares the hooks and holds two maps;
 * subclasses supply every decision and all drawing.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * renderers and visibilityFlags are unsynchronized HashMaps keyed by string. Callers of
 * getRenderer must handle null. The order of the abstract render parameters must match what
 * subclasses expect.
 */
public abstract class AbstractPlayerOverlay<TModelRenderer extends PlayerRenderCallback, TModel extends CosmeticProvider> {

    /**
     * The map reference never changes, but filling and reading its contents is left entirely to
     * subclasses.
     */
    protected final Map<String, TModelRenderer> renderers = Maps.newHashMap();
    /**
     * Values are boxed, so get on an absent key returns null, and unboxing that into a boolean
     * throws NullPointerException.
     */
    protected final Map<String, Boolean> visibilityFlags = Maps.newHashMap();

    public abstract boolean shouldRender(CosmeticItem context);

    @Nullable
    public abstract TModelRenderer getRenderer(CosmeticItem context);

    /**
     * The renderer parameter is the base PlayerRenderCallback, not TModelRenderer, so an
     * implementation cannot rely on receiving its own renderer type without a check or cast.
     */
    public abstract boolean renderPlayerHand(class_742 player,
                                             PlayerRenderCallback renderer,
                                             float x,
                                             int y,
                                             class_4587 matrices,
                                             class_4597 vertexConsumers,
                                             class_1268 hand,
                                             float size,
                                             float progress,
                                             boolean flag);

    public abstract boolean renderModelPart(PlayerRenderCallback renderer,
                                            PlayerExtension context,
                                            class_4587 matrices,
                                            class_804 transformation,
                                            @NotNull class_4597 vertexConsumers,
                                            class_811 mode,
                                            boolean flag,
                                            int light);

}
