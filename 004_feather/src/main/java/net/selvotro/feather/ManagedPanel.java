/*
 * Wraps one UI element in its own horizontal spaced layout so a container can detach it and place
 * it on its own. PanelContainer.getSprite builds these, and dispose hands the panel back through
 * owner.addSprite. rootState holds the effective settings: the owner's stats with this panel's own
 * position copied over them.
 */
package net.selvotro.feather;

public class ManagedPanel extends ConfigurableElement implements PanelSprite {

    private final AtlasManager2 owner;
    private final UiElement key;
    protected final ResizablePanel renderer;
    protected final BackgroundSettings rootState = new BackgroundSettings();
    protected AnchoredPosition state;
    protected float scale = 1;
    private final SpacedLinearLayout linearLayout = new SpacedLinearLayout(null, 0, FlowLayout.FlowDirection.RIGHT);

    public ManagedPanel(HudContainer<?> owner, AtlasManager2 owner1, UiElement key) {
        this.renderer = new ScaledAtlasEntry(this, this.linearLayout);
        this.state = rootState;
        this.key = key;
        this.owner = owner1;
        this.linearLayout.addChild(key);
        setContainer(owner);
        // Starts from the owner's stats. state is still rootState at this point, so the
        // initialized flag lands on rootState itself.
        rootState.copyFrom(owner1.getStats());
        state.initialized = true;
    }

    @Override
    public void refresh() {
        this.linearLayout.copyFrom(owner.getState());
        setRootState(owner.getStats());
    }

    @Override
    public void dispose() {
        // Disables the panel before the owner puts the key back into its layout.
        setEnabled(false);
        owner.addSprite(this);
    }

    @Override
    public ResizablePanel getComponent() {
        return renderer;
    }

    @Override
    public UiElement getKey() {
        return key;
    }

    @Override
    public HudElement asNode() {
        return this;
    }

    @Override
    public AtlasManager2 getOwner() {
        return owner;
    }

    @Override
    public void setState(AnchoredPosition value) {
        this.state = value;
        this.rootState.copyFrom(state);
    }

    @Override
    protected void render(OverlayType ctx) {
    }

    @Override
    public BackgroundSettings getStats() {
        return rootState;
    }

    @Override
    public AnchoredPosition getLayoutContext() {
        return state;
    }

    /**
     * Copies the incoming settings, then copies this panel's own position over them so local
     * placement wins, then runs onInit again.
     */
    public void setRootState(BackgroundSettings state) {
        this.rootState.copyFrom(state);
        this.rootState.copyFrom(this.state);
        this.onInit();
    }

    @Override
    public void setScale(float itemScale) {
        this.scale = itemScale;
    }
}
