/*
 * Hosts one Widget as a HUD element inside a right-flowing layout, and keeps baseState in step
 * with its ResourceManager and bound position. Until bind is called, currentConfig is the same
 * object as baseState. bind swaps in another position and copies it onto baseState. applyState
 * copies the given state first and currentConfig last, then calls countRender.
 */
package net.selvotro.feather;

public class WidgetContainer extends HudWidget implements RenderHandle {

    private final ThicknessFlowLayout layoutParams = new ThicknessFlowLayout(null, 0, FlowLayout.FlowDirection.RIGHT);
    private final ResourceManager rootContainer;
    private final Widget widget;

    /**
     * Declared after layoutParams so that field is already set when this initializer runs; placed
     * above it, this would pass null.
     */
    protected final ResizablePanel layoutManager = new WrappedElement(this, this.layoutParams);
    protected final BackgroundConfig baseState = new BackgroundConfig();
    protected AnchoredPosition currentConfig = this.baseState;

    protected float opacity = 1;

    public WidgetContainer(HudModule2<?> parent, ResourceManager rootContainer, Widget widget) {
        this.widget = widget;
        this.rootContainer = rootContainer;
        this.layoutParams.addChild(widget);

        this.setParentScreen(parent);
        this.baseState.copyFrom(rootContainer.getStats());
        // currentConfig still points to baseState here, so this sets enabled on baseState itself.
        this.currentConfig.enabled = true;
    }

    @Override
    public void unbind() {
        this.layoutParams.copyFrom(this.rootContainer.getDevice());
        this.applyState(this.rootContainer.getStats());
    }

    @Override
    public void remove() {
        // Disabled before release, so the manager gets the widget back already turned off.
        this.setEnabled(false);
        this.rootContainer.release(this);
    }

    @Override
    public ResizablePanel getMainWidget() {
        return this.layoutManager;
    }

    @Override
    public Widget getSource() {
        return this.widget;
    }

    @Override
    public AbstractLayoutElement getTarget() {
        return this;
    }

    @Override
    public ResourceManager getState() {
        return this.rootContainer;
    }

    @Override
    public void bind(AnchoredPosition ctx) {
        this.currentConfig = ctx;
        this.baseState.copyFrom(this.currentConfig);
    }

    @Override
    protected void drawLayer(OverlayType layer) {

    }

    @Override
    public BackgroundConfig getStats() {
        return this.baseState;
    }

    @Override
    public AnchoredPosition getConfig() {
        return this.currentConfig;
    }

    public void applyState(BackgroundConfig state) {
        this.baseState.copyFrom(state);
        this.baseState.copyFrom(this.currentConfig);
        this.countRender();
    }

    @Override
    public void setAlpha(float alpha) {
        this.opacity = alpha;
    }

}
