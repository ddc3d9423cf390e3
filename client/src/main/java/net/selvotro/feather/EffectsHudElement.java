/*
 * Lays out the current status effects as a HUD element of 24-pixel icons on a 25-pixel grid, with
 * beneficial effects in one row or column and harmful ones in the next. updateEffects fills a
 * reused list of EffectIcon slots and counts both kinds. getWidth, getHeight and render size and
 * place the icons from those counts and the anchor. renderLayer creates a CacheableRenderNode
 * once, which draws through render, and recomputes its cacheability when tooltip keys, the anchor
 * or the dirty flag change; countRender sets that flag and rebuilds icon styles.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.selvotro.feather.PotionEffectsModule.PotionEffectsSettings;
import net.minecraft.class_1291;
import net.minecraft.class_1293;

import org.jetbrains.annotations.Nullable;

public class EffectsHudElement extends AbstractLayoutElement {

    private final PotionEffectsModule module;

    /**
     * Slots are reused across updates; the first slot whose effect is null ends the list.
     */
    private final List<EffectIcon> effects = new ArrayList<>();
    private final List<Object> renderedKeys = new ArrayList<>();
    private int beneficialCount = 0;
    private int harmfulCount = 0;

    @Nullable
    private CacheableRenderNode adapter;
    @Nullable
    private Anchor anchor;
    /**
     * Set at construction, when the node is created and by countRender; cleared once cacheability
     * has been recomputed.
     */
    private volatile boolean dirty = true;

    public EffectsHudElement(PotionEffectsModule module) {
        this.module = module;
    }

    void updateEffects(Collection<class_1293> effects) {
        beneficialCount = 0;
        harmfulCount = 0;

        int i = 0;
        for (class_1293 effect : effects) {
            EffectIcon textureEffect;
            // Reuses an existing slot by index; only new slots build their styles here.
            if (this.effects.size() > i) {
                textureEffect = this.effects.get(i);
            } else {
                textureEffect = new EffectIcon();
                textureEffect.buildStyles(this.module.getConfig());
                this.effects.add(textureEffect);
            }

            textureEffect.effect = effect;
            textureEffect.updateFromConfig(this.module.getConfig());
            class_1291 value = textureEffect.effect.method_5579().comp_349();

            // Effects whose type returns true from method_5573 count as beneficial, the rest as
            // harmful.
            if (value.method_5573()) {
                beneficialCount++;
            } else {
                harmfulCount++;
            }

            i++;
        }

        // Only the first unused slot is cleared, and render stops there. With five slots and three
        // effects, slot 3 is nulled and slot 4 keeps a stale effect that is never reached.
        if (i < this.effects.size()) {
            this.effects.get(i).effect = null;
        }
    }

    @Override
    public int getPriority() {
        return 20;
    }

    @Nullable
    @Override
    public SceneNode getTooltip() {
        // Null until the first HUD overlay pass creates the node.
        return this.adapter;
    }

    @Override
    public void renderLayer(OverlayType layer) {
        super.renderLayer(layer);

        if (layer == OverlayType.HUD_OVERLAY && FeatureToggles.isEnabled()) {
            CacheableRenderNode adapter = this.adapter;

            if (adapter == null) {
                adapter = new CacheableRenderNode("VanillaEffects", context -> render(OverlayType.HUD_OVERLAY, context));
                this.adapter = adapter;
                this.dirty = true;
            }

            Anchor anchor = this.getConfig().anchor;
            // syncRenderedKeys comes first in the condition, so the stored keys are refreshed on
            // every pass, even when the dirty flag alone would trigger.
            if (syncRenderedKeys(this.renderedKeys, this.effects, EffectIcon::getTooltipLines) || this.dirty || anchor != this.anchor) {
                this.dirty = false;
                this.anchor = anchor;

                PotionEffectsSettings config = this.module.getConfig();

                // A chroma colour in either the duration text or the name text rules out caching.
                adapter.setCacheable(!config.durationColor.isChroma() && !config.effectNameColor.isChroma());
            }
        }
    }

    /**
     * Makes rendered equal the keys of sources, in order, stopping at the first null key, and
     * reports whether anything changed. For rendered [a, b, c] and keys [a, x], index 1 becomes x,
     * c is trimmed, and the result is true.
     */
    static <T> boolean syncRenderedKeys(List<Object> rendered, List<T> sources, Function<T, Object> keyOf) {
        boolean changed = false;
        int i = 0;
        for (T source : sources) {
            Object key = keyOf.apply(source);
            if (key == null) {
                break;
            }
            if (i == rendered.size()) {
                rendered.add(key);
                changed = true;
            } else if (!key.equals(rendered.get(i))) {
                rendered.set(i, key);
                changed = true;
            }
            i++;
        }
        // Drops keys past the last source reached, which also covers a list cut short by a null
        // key.
        if (i < rendered.size()) {
            rendered.subList(i, rendered.size()).clear();
            changed = true;
        }
        return changed;
    }

    @Override
    public int getWidth() {
        // Horizontal puts beneficial effects in the top row and harmful ones in the second. Three
        // beneficial and one harmful give width 75 and height 48.
        switch (this.module.getConfig().displayMode) {
            case HORIZONTAL:
                return Math.max(beneficialCount * 25, harmfulCount * 25);
            case VERTICAL:
                // Vertical uses one column per kind, so a second column appears only when both
                // kinds are present.
                return beneficialCount > 0 && harmfulCount > 0 ? 50 : 25;
        }

        Assertions.unreachable();
        return 0;
    }

    @Override
    public int getHeight() {
        switch (this.module.getConfig().displayMode) {
            case HORIZONTAL:
                return beneficialCount > 0 && harmfulCount > 0 ? 48 : 24;
            case VERTICAL:
                return Math.max(beneficialCount * 25, harmfulCount * 25);
        }

        Assertions.unreachable();
        return 0;
    }

    @Override
    public void render(OverlayType layer, GuiContext context) {
        // Counts come from the last updateEffects; with none, no matrix is pushed.
        if (this.beneficialCount + this.harmfulCount == 0) {
            return;
        }

        ISceneCollector scene = context.getSceneCollector();
        ZLayerMatrixStack matrixStack = context.getMatrixStack();
        matrixStack.pushMatrix();

        boolean horizontal = this.module.getConfig().displayMode == PotionEffectsSettings.DisplayMode.HORIZONTAL;
        boolean left = this.getConfig().anchor.isLeft();
        boolean top = this.getConfig().anchor.isTop();
        int xSign = left ? 1 : -1;
        int ySign = top ? 1 : -1;

        // Right anchoring starts at the rightmost 24-pixel cell and steps left through xSign. With
        // width 75 the origin moves by 51, putting icons at 51, 26 and 1.
        if (!left) {
            matrixStack.translate(
                    this.getWidth() - 24,
                    0
            );
        }

        if (!top) {
            matrixStack.translate(
                    0,
                    this.getHeight() - 24
            );
        }

        // Local counters shadow the fields and give each icon its slot within its row or column.
        Transform transform = matrixStack.createTransform();
        int beneficialCount = 0;
        int harmfulCount = 0;
        for (EffectIcon effect : effects) {
            if (effect.effect == null) {
                break;
            }

            class_1291 value = effect.effect.method_5579().comp_349();
            boolean beneficial = value.method_5573();

            int x;
            int y;

            if (horizontal) {
                if (beneficial) {
                    x = xSign * 25 * beneficialCount;
                    y = 0;
                    beneficialCount++;
                } else {
                    x = xSign * 25 * harmfulCount;
                    // Harmful effects take the second row, one cell away in the anchor's vertical
                    // direction.
                    y = ySign * 25;
                    harmfulCount++;
                }
            } else {
                if (beneficial) {
                    x = 0;
                    y = ySign * 25 * beneficialCount;
                    beneficialCount++;
                } else {
                    x = xSign * 25;
                    y = ySign * 25 * harmfulCount;
                    harmfulCount++;
                }
            }

            effect.render(context, scene, transform, x, y);
        }

        matrixStack.popMatrix();
    }

    @Override
    public AnchoredPosition getConfig() {
        return this.module.getConfig().vanillaHud;
    }

    @Override
    public void countRender() {
        super.countRender();
        // Forces cacheability to be recomputed and rebuilds styles for every slot, unused ones
        // included.
        this.dirty = true;
        for (EffectIcon effect : this.effects) {
            effect.buildStyles(this.module.getConfig());
        }
    }
}
