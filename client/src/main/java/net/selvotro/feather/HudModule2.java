package net.selvotro.feather;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

/**
 * A module that is rendered on the In-game Hud, from the elements of its {@link HudModule}
 * annotation or from the layout elements it adds itself.
 *
 * @see HudModule
 */
public abstract class HudModule2<C extends ModuleConfig> extends ModBase<C> implements Renderable2 {
    @NotNull
    protected final List<AbstractHudElement> hudElements = new ArrayList<>();
    /**
     * The module's AbstractLayoutElement elements (the kind the scene renderer, the stack and the
     * editor work with), filled by addElement and kept apart from the AbstractHudElement list.
     */
    @NotNull
    protected final List<AbstractLayoutElement> elements = new ArrayList<>();
    @NotNull
    private final HudModule.DisableMode layout;
    private boolean visible;

    /**
     * Creates a new HUD module from the elements listed in its {@link HudModule} annotation, or
     * with no such elements when the class has none.
     *
     * @see HudModule
     */
    protected HudModule2() {
        {
            final HudModule annotation = this.getClass().getAnnotation(HudModule.class);
            // Modules of the other version name their one element through RendererBinding or
            // through ConfigSource's provider instead.
            final RendererBinding binding = this.getClass().getAnnotation(RendererBinding.class);
            final ConfigSource source = this.getClass().getAnnotation(ConfigSource.class);
            final List<Class<?>> elementClasses = new ArrayList<>();
            if (annotation != null) {
                for (final ModuleInfo3 elementInfo : annotation.hudElements()) {
                    elementClasses.add(elementInfo.moduleClass());
                }
            } else if (binding != null) {
                elementClasses.add(binding.renderer().value());
            } else if (source != null && source.provider().value() != Void.class) {
                elementClasses.add(source.provider().value());
            }

            // A module that names no element builds its layout elements itself through
            // addElement, under the default disable mode.
            if (elementClasses.isEmpty()) {
                this.layout = HudModule.DisableMode.DISABLE_MODULE_IF_NO_HUD_ELEMENTS;
                return;
            }

            // Collect hud elements
            final List<AbstractHudElement> elements = new ArrayList<>(elementClasses.size());
            for (final Class<?> elementClass : elementClasses) {

                try {
                    // getDeclaredConstructor matches parameter types exactly. Each element needs a
                    // constructor taking this module's runtime class, not a supertype. Reflection
                    // failures become IllegalStateException.
                    final Constructor<?> constructor = elementClass.getDeclaredConstructor(this.getClass());
                    final Object element = constructor.newInstance(this);
                    if (element instanceof AbstractLayoutElement layoutElement) {
                        this.addElement(layoutElement);
                        continue;
                    }
                    final AbstractHudElement instance = (AbstractHudElement) element;
                    instance.setParentScreen(this);
                    elements.add(instance);
                } catch (final InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    throw new IllegalStateException(e);
                }
            }

            // An annotation that yields no element of either kind is rejected.
            if (elements.isEmpty() && this.elements.isEmpty()) {
                throw new IllegalStateException("HUD Module must have at least one element");
            }

            this.getElements().addAll(elements);
            this.layout = annotation != null ? annotation.disableMode() : HudModule.DisableMode.DISABLE_MODULE_IF_NO_HUD_ELEMENTS;
        }
    }

    protected HudModule2(@NotNull final HudModule.DisableMode disableMode, @NotNull final AbstractHudElement... elements) {
        this(disableMode, Arrays.asList(elements));
    }

    protected HudModule2(@NotNull final HudModule.DisableMode disableMode, @NotNull final List<AbstractHudElement> elements) {
        // Same at-least-one rule as the annotation path. Elements keep their order, so the first
        // becomes the primary one.
        if (elements.size() == 0) {
            throw new IllegalStateException("HUD Module must have at least one element");
        }

        for (final AbstractHudElement element : elements) {
            element.setParentScreen(this);
        }

        this.getElements().addAll(elements);
        this.layout = disableMode;
    }

    @Override
    public void onReload() {
        // The superclass update runs first, then the elements tick in list order.
        super.onReload();

        for (final AbstractHudElement element : this.getElements()) {
            element.onTick();
        }
    }

    @NotNull
    public AbstractHudElement getPrimaryElement() {
        // Modules built from elements reject an empty list, so index 0 is present for them.
        return this.getElements().get(0);
    }

    @NotNull
    public List<AbstractHudElement> getElements() {
        return this.hudElements;
    }

    @Override
    public void applyTransform(float offsetX, float offsetY, float parentX, float parentY) {
        // Each AbstractHudElement2 renderer is put back at (0, 0) before the shared transform is
        // applied.
        for (final AbstractHudElement element : this.getElements()) {
            if (element instanceof AbstractHudElement2) {
                ((AbstractHudElement2) element).getWidget().setMargins(0, 0);
            }
        }

        Renderable2.super.applyTransform(offsetX, offsetY, parentX, parentY);
    }

    @Override
    public void render(@NotNull final class_4587 matrices) {
        // Every element gets MOD_LAYOUT before any width is read in the loop below.
        this.applyMode(LayoutMode.MOD_LAYOUT);
        RenderMatrices.pushPose(matrices);
        RenderMatrices.pushStack();

        // Elements stack vertically, each centered in the module width. For example, module width
        // 100 and element width 60 give a shift of 20. Disabled elements are skipped and add no
        // offset.
        for (final AbstractHudElement element : this.getElements()) {
            if (!element.isEnabled()) {
                continue;
            }

            RenderMatrices.pushStack();

            // Translate to the middle.
            RenderMatrices.translateDouble(this.getWidth2() / 2d - element.getWidth2() / 2d, 0, 0);
            // Render the element
            element.render(RenderMatrices.peekPose());

            // Pop the matrix
            RenderMatrices.popStack();
            // Applied after the inner pop, so the downward offsets add up on the outer stack
            // entry.
            RenderMatrices.translate(0, element.getHeight2(), 0);
        }

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    @Override
    public int getWidth2() {
        int width = 0;

        for (final AbstractHudElement element : this.getElements()) {
            if (!element.getLayout().affectsWidth()) {
                continue;
            }

            final int elementWidth = element.getWidth2();

            if (elementWidth > width) {
                width = elementWidth;
            }
        }

        return width;
    }

    @Override
    public int getHeight2() {
        // Sums the heights of all elements, including disabled ones that render skips.
        int height = 0;

        for (final AbstractHudElement element : this.getElements()) {
            height += element.getHeight2();
        }

        return height;
    }

    /**
     * Adds a layout element (e.g. a split-off element) and makes this module its parent.
     */
    public void addElement(@NotNull final AbstractLayoutElement element) {
        element.setParentScreen(this);
        this.elements.add(element);
    }

    public void removeElement(@NotNull final AbstractLayoutElement element) {
        this.elements.remove(element);
    }

    /**
     * Drops every layout element after the first, e.g. split-off elements when their container
     * is reset.
     */
    public void retainFirstElement() {
        if (this.elements.size() > 1) {
            this.elements.subList(1, this.elements.size()).clear();
        }
    }

    /**
     * All layout elements of this module, whether offered or not.
     */
    public Iterable<AbstractLayoutElement> getChildren() {
        return Collections.unmodifiableList(this.elements);
    }

    /**
     * The first layout element; modules that build their elements in order treat it as the main one.
     */
    public AbstractLayoutElement getFirstElement() {
        return this.elements.get(0);
    }

    /**
     * The layout elements this module currently offers. Subclasses narrow it (e.g. by display
     * style); whether each one is switched on is checked by the caller.
     */
    public Iterable<AbstractLayoutElement> getEnabledElements() {
        return Collections.unmodifiableList(this.elements);
    }

    /**
     * The offered elements that are switched on.
     */
    public @NotNull Iterable<AbstractLayoutElement> getVisibleElements() {
        return () -> StreamSupport.stream(this.getEnabledElements().spliterator(), false)
                .filter(AbstractLayoutElement::isEnabled)
                .iterator();
    }

    /**
     * Tells the offered elements which layer is about to be drawn, before any of them is drawn.
     */
    public void renderLayer(final OverlayType layer) {
        for (final AbstractLayoutElement element : this.getEnabledElements()) {
            element.renderLayer(layer);
        }
    }

    /**
     * Draws the switched-on elements as a preview: stacked vertically, each centred in the widest.
     */
    public void renderElements(final GuiContext context) {
        final ZLayerMatrixStack stack = context.getMatrixStack();
        int width = 0;
        for (final AbstractLayoutElement element : this.getVisibleElements()) {
            width = Math.max(width, element.getWidth());
        }

        float offsetY = 0;
        for (final AbstractLayoutElement element : this.getVisibleElements()) {
            final float shiftX = width / 2f - element.getWidth() / 2f;
            stack.translate(shiftX, 0);
            element.render(OverlayType.MOD_LAYOUT, context);
            stack.translate(-shiftX, element.getHeight());
            offsetY += element.getHeight();
        }
        stack.translate(0, -offsetY);
    }

    public HudModule.DisableMode getLayout() {
        return this.layout;
    }

    /**
     * The module's type, as its ThemeBinding names it.
     */
    public ModuleType getCategory() {
        return this.createSnapshot();
    }


    public boolean isRenderInitialized() {
        return this.visible;
    }

    public void setRenderInitialized(final boolean visible) {
        this.visible = visible;
    }

    public void onClose() {

    }

    public void applyMode(final LayoutMode mode) {
        for (final AbstractHudElement element : this.getElements()) {
            element.onLayout(mode);
        }
    }

}
