/*
 * Groups HudElement children into one toggleable HUD module and draws them as a vertical stack,
 * each child centred on the widest. The children come either from the class's HudModule
 * annotation, built by reflection, or from a list passed in. Each add, remove, start and stop
 * fires UpdateListener.EVENT for the affected child. render first pushes OverlayType.MOD_LAYOUT to
 * every child, then draws the enabled ones top to bottom with a 5-unit gap, which is the same gap
 * getRenderHeight counts.
 */
package net.selvotro.feather;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@FeatureFlag
public abstract class HudContainer<C extends ModuleConfig> extends ToggleableModule<C> implements TransformedRenderer {

    private @NotNull final HudModule.DisableMode layout;
    @NotNull
    protected final List<HudElement> modules;

    private boolean visible = false;

    protected HudContainer() {
        this.modules = new ArrayList<>();

        HudModule annotation = this.getClass().getAnnotation(HudModule.class);
        if (annotation == null) {
            throw new MissingAnnotationException(this.getClass(), HudModule.class);
        }

        List<HudElement> modules = new ArrayList<>(annotation.hudElements().length);

        for (ModuleInfo3 containedModule : annotation.hudElements()) {
            Class<? extends HudElement> clazz = containedModule.moduleClass().asSubclass(HudElement.class);
            try {
                // Each element class needs a declared constructor whose single parameter type is
                // exactly this container's runtime class, because getDeclaredConstructor matches
                // that class and no supertype. If no such constructor exists, the failure surfaces
                // as an IllegalStateException wrapping NoSuchMethodException.
                HudElement module = clazz.getDeclaredConstructor(this.getClass()).newInstance(this);
                module.setContainer(this);
                modules.add(module);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }

        // An annotation with an empty hudElements array fails here, before layout is assigned.
        if (modules.isEmpty()) throw new IllegalStateException("HUD Module must have at least one element");
        this.addModules(modules);


        this.layout = annotation.disableMode();
    }

    protected HudContainer(@NotNull HudModule.DisableMode layout, @NotNull HudElement... modules) {
        this(layout, Arrays.asList(modules));
    }

    protected HudContainer(@NotNull HudModule.DisableMode layout, @NotNull List<HudElement> modules) {
        // The children are copied into a fresh list through addModules, so later changes to the
        // caller's list do not reach this container.
        this.modules = new ArrayList<>();

        if (modules.isEmpty()) {
            throw new IllegalStateException("HUD Module must have at least one element");
        }

        // Every child gets its container set before addModules fires its update event.
        for (HudElement test : modules) {
            test.setContainer(this);
        }

        this.addModules(modules);

        this.layout = layout;
    }

    @Override
    public void onStart2() {
        for (HudElement module : this.modules) {
            UpdateListener.EVENT.invoker().update(module);
        }
    }

    @Override
    public void onStop() {
        for (HudElement module : this.modules) {
            UpdateListener.EVENT.invoker().update(module);
        }
    }

    @Override
    public void onTick() {
        super.onTick();

        // Calls onInit on every child on each tick, whether the child is enabled or not.
        for (HudElement module : this.getModules()) {
            module.onInit();
        }
    }

    public void addModule(HudElement module) {
        this.modules.add(module);
        UpdateListener.EVENT.invoker().update(module);
    }

    public void addModules(Collection<HudElement> modules) {
        for (HudElement module : modules) {
            this.addModule(module);
        }
    }

    public void removeModule(HudElement module) {
        this.modules.remove(module);
        UpdateListener.EVENT.invoker().update(module);
    }

    // Keeps only the first element
    public void clearExtraModules() {
        // Unlike removeModule, these removals fire no UpdateListener event for the dropped
        // children.
        boolean firstModuleSkipped = false;
        Iterator<HudElement> iterator = this.modules.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            if (!firstModuleSkipped) {
                firstModuleSkipped = true;
            } else {
                iterator.remove();
            }
        }
    }

    @NotNull
    public HudElement getPrimaryModule() {
        // Index 0 holds the first child added; this throws IndexOutOfBoundsException if
        // removeModule has emptied the list.
        return this.modules.get(0);
    }

    @NotNull
    public Iterable<HudElement> getModules() {
        return this.modules;
    }

    public Iterable<HudElement> getEnabledModules() {
        // Each iterator() call builds a new stream, so the enabled filter is applied afresh on
        // every loop rather than once when this Iterable is created.
        return () -> this.modules.stream().filter(HudElement::isEnabled).iterator();
    }

    @NotNull
    public Iterable<HudElement> getRenderableModules() {
        return this.getEnabledModules();
    }

    @MethodMarker
    @Override
    public void render(HudRenderState state) {
        // Layout is pushed to every child, disabled ones included, before any width is measured
        // below.
        this.applyMode(OverlayType.MOD_LAYOUT);
        state.getRenderSource().begin();

        for (HudElement module : this.getRenderableModules()) {
            if (!module.isEnabled()) {
                continue;
            }
            state.getRenderSource().begin();
            // Centres each child horizontally: for a container width of 100 and a child width of
            // 60, the offset is 50 − 30 = 20.
            state.getRenderSource().translate(this.getRenderWidth() / 2f - module.getRenderWidth() / 2f, 0);
            module.render(state);
            state.getRenderSource().end();

            float spacing = 5f;
            // This step sits after the inner begin/end pair, inside the outer one, so the offsets
            // add up down the stack: children of height 10 and 20 start at y 0 and y 15.
            state.getRenderSource().translate(0, module.getRenderHeight() + spacing);
        }

        state.getRenderSource().end();
    }

    @Override
    public int getRenderWidth() {
        int width = 0;
        for (HudElement module : this.getRenderableModules()) {
            // A child whose layout context opts out still renders but does not widen the
            // container; if no child is counted, the width is 0.
            if (!module.getLayoutContext().countsTowardsWidth()) {
                continue;
            }
            int curWidth = module.getRenderWidth();
            if (curWidth > width) {
                width = curWidth;
            }
        }
        return width;
    }

    @Override
    public int getRenderHeight() {
        int height = 0;
        int count = 0;
        for (HudElement module : this.getRenderableModules()) {
            // Gaps go only between children: heights 10, 20 and 30 give 10 + 5 + 20 + 5 + 30 = 70,
            // while a single child of height 10 gives 10.
            if (count++ > 0) height += 5;
            height += module.getRenderHeight();
        }
        return height;
    }

    public void onInit() {
    }

    public HudModule.DisableMode getLayout() {
        return this.layout;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @MethodMarker
    public void applyMode(OverlayType mode) {
        for (HudElement module : this.getModules()) {
            module.layout(mode);
        }
    }
}
