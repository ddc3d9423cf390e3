/*
 * Wraps a module's HUD element in a one-child horizontal layout hosted by a SlotContainer. The
 * widget keeps its own style settings, which merge the host's style with a per-widget renderer.
 * The host drives refresh and release, and style changes flow through updateStyle into styleState.
 */
package net.selvotro.feather;

public class ModuleWidgetImpl extends AbstractHudElement2 implements ModuleWidget {

    private final LayoutContainer layout;
    private final SlotContainer host;
    private final UiElement descriptor;
    protected final ResizableWidget widget;
    protected final HudStyleSettings styleState;

    protected HudLayout renderer;
    protected float scale;

    public ModuleWidgetImpl(HudModule2<?> module, SlotContainer container, UiElement descriptor) {
        // The layout runs to the right and holds only the descriptor, which is added below.
        layout = new LayoutContainer(null, 0, LinearLayout.Direction.RIGHT);
        widget = new DelegatingWidget(layout);
        styleState = new HudStyleSettings();

        // Until setRenderer is called, the widget's renderer is its own styleState, so the second
        // copy in updateStyle reads styleState into itself.
        renderer = styleState;
        scale = 1;

        this.descriptor = descriptor;
        host = container;

        layout.addChild(descriptor);
        renderLayer(module);

        // The host's style is copied last, after the descriptor is already in the layout.
        styleState.copyFrom(container.getRenderer());
    }

    @Override
    public void refresh() {
        // refresh pulls the host's current store into the layout, then restyles from the host's
        // renderer.
        layout.setStore(host.getStore());
        this.updateStyle(host.getRenderer());
    }

    @Override
    public void detach() {
        host.release(this);
    }

    @Override
    public ResizableWidget getRenderer2() {
        return widget;
    }

    @Override
    public UiElement getDescriptor() {
        return descriptor;
    }

    @Override
    public AbstractHudElement asWidget() {
        return this;
    }

    @Override
    public SlotContainer getContainer() {
        return host;
    }

    @Override
    public void setRenderer(HudLayout renderer) {
        this.renderer = renderer;
        this.styleState.copyFrom(this.renderer);
    }

    @Override
    protected void renderLayer(LayoutMode layout) {
    }

    @Override
    public HudStyleSettings getRenderer() {
        return styleState;
    }

    @Override
    public HudLayout getLayout() {
        return renderer;
    }

    public void updateStyle(HudStyleSettings styleSettings) {
        // The order sets precedence: the host settings go in first, this widget's renderer is
        // copied over them, and onTick runs last.
        styleState.copyFrom(styleSettings);
        styleState.copyFrom(this.renderer);
        this.onTick();
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean isEnabled() {
        // A widget counts as enabled only when the base class says so and its wrapper widget is
        // not hidden.
        return super.isEnabled() && !getRenderer2().isHidden();
    }

}
