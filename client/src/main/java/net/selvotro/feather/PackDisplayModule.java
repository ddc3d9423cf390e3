/*
 * Shows the selected packs as a HUD overlay, one row of icon, title and description per pack. A
 * tick listener watches the pack list for changes and, when a reload is pending, snapshots it,
 * rebuilds one PackEntry per pack and re-adds their rows to a shared root layout. HudElement draws
 * that root through a cacheable render node and swaps in two placeholder entries while the layout
 * editor layer is drawn. The flags needsRefresh, mocking, wasMocking and layoutDirty, shared by
 * the tick, join and draw callbacks, order these rebuilds. onClose must create root before any
 * rebuild.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_3288;

import org.jetbrains.annotations.Nullable;

/**
 * Displays icons and description for selected resource packs.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.PACK_DISPLAY,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.packdisplay",
                iconUrl = "https://assets.modclient.example/assets/game/mods/packdisplay.svg",
                description = "wish.moduledescription.packdisplay",
                sides = Module.Category.HUD
        )
)
@HudModule(
        hudElements = @ModuleInfo3(
                moduleClass = PackDisplayModule.HudElement.class
        )
)
public class PackDisplayModule
extends HudModule2<PackDisplayModule.PackDisplayConfig> {
    private final class_310 minecraft;

    /**
     * Side length of every icon sprite and its widget.
     */
    private static final int ICON_SIZE = 22;

    /**
     * One icon provider shared by every entry built here.
     */
    private final PackIconProvider textureProvider = new PackIconProvider();

    /**
     * Assigned only in onClose, and rebuildLayout dereferences it, so packs cannot be reloaded
     * before onClose has run.
     */
    private ThicknessFlowLayout root;

    /**
     * Top-level overlay object wrapping the layout root.
     */
    WrappedElement overlay;

    /**
     * Given information about each selected resource pack,
     * each entry knows how to draw its own icon and description.
     */
    final List<PackEntry> entries = new ArrayList<>();

    /**
     * Filtered snapshot from the last reloadPacks; packsChanged compares the live list against it.
     */
    private final Collection<class_3288> selectedPacks = new ArrayList<>();

    /**
     * False marks a reload as pending: the next end-of-tick callback reloads and sets it to true.
     * True holds reloads off, as during mocking.
     */
    boolean needsRefresh = false;

    /**
     * True while entries are placeholders for the layout editor; the tick skips change checks
     * then.
     */
    boolean mocking = false;

    /**
     * Set when drawing leaves the layout editor so the next tick clears mocking; it stays set
     * until the editor is drawn again.
     */
    boolean wasMocking = false;

    /**
     * Written by rebuilds and reloads and read on the render path; HudElement clears it after
     * recomputing whether the node may be cached.
     */
    volatile boolean layoutDirty = true;

    @Inject
    PackDisplayModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Compares as sets, so order and duplicates are ignored: [a, b, a] equals [b, a].
     */
    private static <T> boolean sameElements(Collection<T> one, Collection<T> two) {
        Set<T> setOne = new HashSet<>(one);
        Set<T> setTwo = new HashSet<>(two);

        return setOne.equals(setTwo);
    }

    /**
     * Takes method_1520().method_14444() and drops each entry whose method_14457() text starts
     * with "Fabric Mod"; the rest keep their order.
     */
    private Collection<class_3288> findResourcePacks() {
        return minecraft
                .method_1520()
                .method_14444()
                .stream()
                .filter(pack -> !pack.method_14457().getString().startsWith("Fabric Mod"))
                .collect(Collectors.toList());
    }

    /**
     * The count checked first is of the unfiltered list; only when it is unchanged are the
     * filtered contents compared.
     */
    private boolean packsChanged() {
        Collection<class_3288> rawPacks =
                minecraft.method_1520().method_14444();

        // A changed pack count is enough to know the list changed.
        if (rawPacks.size() != lastPackCount) {
            // Example: lastPackCount starts at -1, so a first call with 3 packs stores 3 and
            // reports a change without comparing.
            lastPackCount = rawPacks.size();
            return true;
        }

        // Same count but different members, such as one pack swapped for another, is caught by the
        // set comparison; a pure reorder is not.
        Collection<class_3288> packs =
                findResourcePacks();

        return !sameElements(packs, selectedPacks);
    }

    /**
     * -1 never equals a list size, so the first check always reports a change.
     */
    private int lastPackCount = -1;

    /**
     * Both callbacks do nothing while isEnabled3() is false.
     */
    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) phase -> {
            if (!isEnabled3()) {
                return;
            }

            // Work happens once per tick, in the end phase only.
            if (phase == TickEvents.Phase.START) {
                return;
            }

            // The first tick after the editor closes ends mock mode. updateEntries has already set
            // needsRefresh to false, so the real packs reload even if the list did not change.
            if (wasMocking) {
                mocking = false;
            }

            if (!mocking) {
                // Packs are only compared while field_1724 is set.
                if (minecraft.field_1724 != null) {
                    if (packsChanged()) {
                        needsRefresh = false;
                    }
                }
            }

            // The flag is set before reloading, so each pending request reloads once. Passing
            // mocking builds placeholders instead of real entries while mock mode is on.
            if (!needsRefresh) {
                needsRefresh = true;

                reloadPacks(mocking);
            }
        });

        // When the joining player is the one in field_1724, a reload is marked pending for the
        // next end-of-tick.
        PlayerHandlerListener.joinEvent.register((PlayerHandlerListener) (player, handler) -> {
            if (!isEnabled3()) {
                return;
            }

            if (player != minecraft.field_1724) {
                return;
            }

            needsRefresh = false;
        });
    }

    /**
     * Marks the layout dirty so the next HUD render recomputes cacheability. Visibility and
     * orientation are reapplied only once isRenderInitialized() is true.
     */
    @Override
    public void onReload() {
        super.onReload();

        layoutDirty = true;

        if (!isRenderInitialized()) {
            return;
        }

        updateVisibility();
        applyOrientation();
    }

    /**
     * Hud element that renders to the pack display.
     */
    public class HudElement
    extends HudWidget {
        /**
         * Created on the first HUD overlay render and reused afterwards; getTooltip returns it, so
         * it is null until then.
         */
        @Nullable
        private CacheableRenderNode cachedNode;

        @Override
        public int getPriority() {
            return 2;
        }

        @Override
        public @Nullable SceneNode getTooltip() {
            return cachedNode;
        }

        /**
         * Acts only for the HUD overlay layer while FeatureToggles.isEnabled() is true.
         */
        @Override
        public void renderLayer(OverlayType layer) {
            super.renderLayer(layer);

            if (layer != OverlayType.HUD_OVERLAY || !FeatureToggles.isEnabled()) {
                return;
            }

            CacheableRenderNode adapter =
                    cachedNode;

            // A new node has no cacheability set yet, so the layout is marked dirty to make the
            // block below run in this same call.
            if (adapter == null) {
                adapter = new CacheableRenderNode(
                        "PackDisplay",
                        context -> renderWidget(OverlayType.HUD_OVERLAY, context)
                );

                cachedNode = adapter;
                layoutDirty = true;
            }

            // Runs once after each rebuild or reload.
            if (layoutDirty) {
                layoutDirty = false;

                PackDisplayConfig config = PackDisplayModule.this.config;

                // Chroma colors change every frame, so they cannot be cached.
                adapter.setCacheable(
                        !config.titleColor.isChroma() &&
                        !config.descriptionColor.isChroma()
                );
            }
        }

        @Override
        public ResizablePanel getMainWidget() {
            return overlay;
        }

        /**
         * The MOD_LAYOUT layer switches on mock mode; every other layer shows live entries.
         */
        @Override
        public void drawLayer(OverlayType layer) {
            updateEntries(layer == OverlayType.MOD_LAYOUT);
        }

        /**
         * In mock mode the overlay is fully opaque and wasMocking is cleared. Placeholders are
         * built once on entry, and needsRefresh stays true so the tick does not reload live packs
         * over them. When mock drawing stops, needsRefresh false and wasMocking true hand control
         * back to the next tick, which clears mocking and reloads real packs.
         */
        private void updateEntries(boolean mock) {
            if (mock) {
                // Always show during mocking.
                setAlpha(1.0f);

                wasMocking = false;

                if (!mocking) {
                    mocking = true;

                    reloadPacks(true);
                }

                needsRefresh = true;
                return;
            }

            if (mocking) {
                needsRefresh = false;
                wasMocking = true;
            }

            // The overlay is hidden when no entry holds a pack, including when none are selected.
            // Placeholders hold none, so right after the editor closes it stays hidden until the
            // tick reloads.
            boolean shouldRender =
                    entries.stream().anyMatch(status -> status.hasPack(PackDisplayModule.this.config));

            setAlpha(shouldRender ? 1.0f : 0.0f);
        }

        @Override
        public BackgroundConfig getStats() {
            return PackDisplayModule.this.config.hudPosition;
        }
    }

    /**
     * Stores widgets representing info about a single pack entry.
     */
    public static class PackEntry {
        /**
         * Row holding the icon followed by the text column; flows right unless updateLayout
         * reverses it.
         */
        protected final ThicknessFlowLayout entryLayout = new ThicknessFlowLayout(
                new ColoredSprite(0, 0, 0, 0),
                0,
                FlowLayout.FlowDirection.RIGHT
        );

        /**
         * Column holding the title above the description.
         */
        protected final ThicknessFlowLayout textLayout = new ThicknessFlowLayout(
                new ColoredSprite(0, 0, 0, 0),
                0,
                FlowLayout.FlowDirection.DOWN
        );

        protected Widget descriptionElement;

        protected Widget titleElement;

        protected Widget iconElement;

        protected final PackIconProvider textureProvider;

        protected final TextBlock descriptionText;

        protected final ChromaText titleText;

        protected final class_3288 pack;

        /**
         * For a non-null pack, builds the icon, the translated method_14457 title and a
         * method_14459 description block of width 157. A null pack leaves all three null for a
         * subclass to supply. initWidgets runs before the children are added, so an override
         * decides which title and description widgets go into the layouts.
         */
        public PackEntry(PackDisplayConfig config, PackIconProvider provider, @Nullable class_3288 pack) {
            this.textureProvider = provider;
            this.pack = pack;

            if (pack != null) {
                String titleString = pack.method_14457().getString();
                String descString = pack.method_14459().getString();

                this.iconElement = new Widget(
                        new ColoredSprite(
                                provider.getPackIcon(pack),
                                ICON_SIZE,
                                ICON_SIZE
                        ),
                        ICON_SIZE, ICON_SIZE
                );

                this.titleText = new ChromaText(
                        TextUtils.translate(titleString),
                        config.titleColor
                );

                this.descriptionText = new TextBlock(
                        descString,
                        157,
                        config.descriptionColor
                );
            } else {
                this.iconElement = null;

                this.titleText = null;
                this.descriptionText = null;
            }

            initWidgets();

            textLayout.addChild(titleElement);
            textLayout.addChild(descriptionElement);
            textLayout.setSpacing(4);

            entryLayout.addChild(iconElement);
            entryLayout.addChild(textLayout);

            // Each child of the row, the icon and the text column, is centered vertically.
            for (int i = 0; i < entryLayout.getChildCount(); i++) {
                Widget child =
                        entryLayout.getChild(i);

                child.setCenterY(true);
            }

            entryLayout.setSpacing(2);
        }

        /**
         * Hook for overriding rendered elements.
         */
        protected void initWidgets() {
            // By default the pack's own text widgets are shown directly.
            this.titleElement = this.titleText;
            this.descriptionElement = this.descriptionText;
        }

        protected void applyConfig(PackDisplayConfig config) {
            titleText.setColor(config.titleColor);
            titleText.setShadow(config.titleShadow);

            descriptionText.setColor(config.descriptionColor);
            descriptionText.setShadow(config.descriptionShadow);
        }

        public Widget getLayout() {
            return entryLayout;
        }

        /**
         * Ignores config and is true exactly when built for a real pack, so placeholders report
         * false.
         */
        public boolean hasPack(PackDisplayConfig config) {
            return pack != null;
        }

        /**
         * A disabled entry is switched off and nothing else changes. An enabled one resets offsets
         * and alignment first, so changing settings back leaves nothing stale from the last call.
         * It then toggles the icon and description from config and restyles the text. The text
         * column is hidden when both its children are disabled.
         */
        protected void updateLayout(boolean enabled, PackDisplayConfig config) {
            entryLayout.setDisabled(!enabled);

            if (!enabled) {
                return;
            }

            entryLayout.setOffsetX(0.0f);

            // The title has no toggle here; only the icon and description follow config.
            iconElement.setDisabled(!config.showIcon);
            descriptionElement.setDisabled(!config.showDescription);

            applyConfig(config);

            textLayout.setOffset(0.0f, 0.0f);
            textLayout.setDisabled(titleElement.isDisabled() && descriptionElement.isDisabled());

            for (int i = 0; i < textLayout.getChildCount(); i++) {
                Widget child =
                        textLayout.getChild(i);

                if (config.alignment == PackDisplayConfig.Alignment2.RIGHT) {
                    child.alignRight();
                } else {
                    child.alignLeft();
                }
            }

            entryLayout.setCenterX(false);
            entryLayout.setCenterY(false);
            entryLayout.alignLeft();
            entryLayout.alignTop();

            // Vertical lists indent each row by 4; horizontal rows are centered vertically
            // instead.
            if (config.orientation == PackDisplayConfig.Orientation.VERTICAL) {
                entryLayout.setOffsetX(4.0f);
            } else {
                entryLayout.setCenterY(true);
            }

            // Right alignment right-aligns the row and reverses its flow to leftward.
            if (config.alignment == PackDisplayConfig.Alignment2.RIGHT) {
                entryLayout.alignRight();
                entryLayout.setFlowDirection(FlowLayout.FlowDirection.LEFT);
            } else {
                entryLayout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
            }
        }
    }

    /**
     * In mock mode, placeholder text replaces the pack's title and description.
     */
    public static class MockPackEntry
    extends PackEntry {
        /**
         * These explicit initializers run after the base constructor, wiping the values its call
         * to initWidgets stored.
         */
        private ChromaText mockTitle = null;

        private TextBlock mockDescription = null;

        /**
         * The base constructor gets a null pack, so it leaves the pack widgets null and calls the
         * overridden initWidgets. This class's field initializers then reset mockTitle and
         * mockDescription to null. So initWidgets runs again, and both layouts are cleared and
         * refilled with the new widgets, letting applyConfig style the ones actually shown.
         */
        public MockPackEntry(PackDisplayConfig config, PackIconProvider provider) {
            super(config, provider, null);

            initWidgets();

            this.entryLayout.removeAllChildren();
            this.entryLayout.addChild(iconElement);
            this.entryLayout.addChild(textLayout);

            this.textLayout.removeAllChildren();
            this.textLayout.addChild(titleElement);
            this.textLayout.addChild(descriptionElement);

            // Re-centers the new children, as the base constructor did for the first ones.
            for (int i = 0; i < entryLayout.getChildCount(); i++) {
                entryLayout
                        .getChild(i)
                        .setCenterY(true);
            }
        }

        @Override
        protected void initWidgets() {
            this.mockTitle = new ChromaText(
                    "Wish"
            );

            this.mockDescription = new TextBlock(
                    TextUtils.literal("Resourcepack description goes here."),
                    157
            );

            // The provider's default icon is used since there is no pack. textureProvider is
            // assigned before the base constructor's call, so it is available there too.
            this.iconElement = new Widget(
                    new ColoredSprite(
                            textureProvider.getDefaultIcon(),
                            ICON_SIZE,
                            ICON_SIZE
                    ),
                    ICON_SIZE, ICON_SIZE
            );

            this.titleElement = mockTitle.self();
            this.descriptionElement = mockDescription.self();
        }

        /**
         * Styles the placeholder texts; the base titleText and descriptionText are null in this
         * class.
         */
        @Override
        protected void applyConfig(PackDisplayConfig config) {
            mockTitle.setColor(config.titleColor);
            mockTitle.setShadow(config.titleShadow);

            mockDescription.setColor(config.descriptionColor);
            mockDescription.setShadow(config.descriptionShadow);
        }
    }

    /**
     * Builds a fresh root column with spacing, header and tail of 4 and padding 8, wrapped with
     * getFirstElement() as the overlay. It then re-adds the current entries and marks a reload
     * pending for the next tick.
     */
    @Override
    public void onClose() {
        this.root = new ThicknessFlowLayout(
                new SizedWidget(),
                0,
                FlowLayout.FlowDirection.DOWN
        );

        this.overlay = new WrappedElement(
                getFirstElement(),
                root
        );

        this.root.alignLeft();
        this.root.alignTop();
        this.root.setSpacing(4);
        this.root.setTail(4);
        this.root.setHeader(4);
        this.root.setPadding(8);

        rebuildLayout();

        needsRefresh = false;
    }

    /**
     * The snapshot is taken first, so rebuildEntries reads the same list that packsChanged later
     * compares against.
     */
    void reloadPacks(boolean mock) {
        this.selectedPacks.clear();
        this.selectedPacks.addAll(findResourcePacks());

        rebuildEntries(mock);
    }

    private void rebuildEntries(boolean mock) {
        entries.clear();

        if (mock) {
            // Two placeholder entries for the layout editor.
            entries.add(new MockPackEntry(config, textureProvider));
            entries.add(new MockPackEntry(config, textureProvider));
        } else {
            // One entry per snapshot pack, in list order.
            for (class_3288 inst : selectedPacks) {
                entries.add(new PackEntry(config, textureProvider, inst));
            }
        }

        rebuildLayout();
    }

    /**
     * Marks the layout dirty for HudElement and replaces root's children with each entry's row in
     * entries order. Visibility and orientation are reapplied last, because they act on the rows
     * just added.
     */
    private void rebuildLayout() {
        layoutDirty = true;

        root.removeAllChildren();

        for (PackEntry pack : this.entries) {
            root.addChild(pack.getLayout());
        }

        updateVisibility();
        applyOrientation();
    }

    /**
     * Hook for updating vertical/horizontal alignment.
     */
    protected void applyOrientation() {
        // Horizontal flows right with padding 8 and vertical flows down with padding 4, overriding
        // the padding set in onClose. Other values leave root unchanged.
        switch (config.orientation) {
            case HORIZONTAL:
                root.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
                root.setPadding(8);
                break;
            case VERTICAL:
                root.setFlowDirection(FlowLayout.FlowDirection.DOWN);
                root.setPadding(4);
                break;
            default:
                break;
        }
    }

    /**
     * Determines which layout elements are displayed,
     * and updates their positions.
     * In mock mode, all elements are displayed.
     */
    public void updateVisibility() {
        // An entry is enabled if it holds a pack or mock mode is on, so placeholders show only
        // while mocking.
        for (PackEntry pack : entries) {
            pack.updateLayout(
                    pack.hasPack(config)
                            || mocking,
                    config
            );
        }
    }

    /**
     * Settings read by the entries and the root layout. Order values group them: general options 0
     * to 3, position 10, title style 20 to 22 and description style 30 to 33.
     */
    public static class PackDisplayConfig
    extends ModuleConfig {

        /**
         * Anchored top right with scale 1 and margin 15 by default; HudElement returns this from
         * getStats.
         */
        @ConfigOption(
                order = @Order(
                        value = 10
                )
        )
        @HudPosition(
                anchor = Anchor.TOP_RIGHT,
                scale = 1.0,
                margin = 15.0
        )
        public BackgroundConfig hudPosition;

        /**
         * Header at order 0 above the general options 1 to 3.
         */
        @Order(
                value = 0
        )
        public ModDescriptor generalTitle = new ModDescriptor(
                "wish.titles.generaloptions"
        );

        /**
         * Controls the direction of flow.
         */
        @SettingInfo(
                key = "orientation",
                translationKey = "wish.commonterm.orientation",
                defaultValue = "vertical",
                order = @Order(
                        value = 1
                )
        )
        public PackDisplayConfig.Orientation orientation;

        /**
         * Aligns text fields to the left or right.
         */
        @SettingInfo(
                key = "alignment",
                translationKey = "wish.commonterm.alignment",
                defaultValue = "left",
                order = @Order(
                        value = 2
                )
        )
        public Alignment2 alignment;

        /**
         * Whether to show the pack icon.
         */
        @SettingInfo(
                key = "showIcon",
                translationKey = "wish.modules.packdisplay.showIcon",
                defaultValue = "true",
                order = @Order(
                        value = 3
                )
        )
        public boolean showIcon;

        /**
         * Header above the title color and shadow at 21 and 22.
         */
        @Order(
                value = 20
        )
        public ModDescriptor titleStyle = new ModDescriptor(
                "wish.titles.titlestyle"
        );

        /**
         * Controls title color.
         */
        @SettingInfo(
                key = "titleColor",
                translationKey = "wish.commonterm.textcolor",
                defaultValue = "false/255/255/255/255",
                order = @Order(
                        value = 21
                )
        )
        public ColorSetting titleColor;

        /**
         * Controls title text shadow.
         */
        @SettingInfo(
                key = "titleShadow",
                translationKey = "wish.commonterm.textshadow",
                defaultValue = "true",
                order = @Order(
                        value = 22
                )
        )
        public boolean titleShadow;

        /**
         * Header above the description settings 31 to 33; the color and shadow depend on
         * showDescription.
         */
        @Order(
                value = 30
        )
        public ModDescriptor descriptionStyle = new ModDescriptor(
                "wish.titles.descriptionstyle"
        );

        /**
         * Whether to show the pack description.
         */
        @SettingInfo(
                key = "showDescription",
                translationKey = "wish.modules.packdisplay.showDescription",
                defaultValue = "true",
                order = @Order(
                        value = 31
                )
        )
        public boolean showDescription;

        /**
         * Controls description color.
         */
        @SettingInfo(
                key = "descriptionColor",
                translationKey = "wish.commonterm.textcolor",
                defaultValue = "false/128/128/128/255",
                dependsOn = @Dependency(
                        key = "showDescription"
                ),
                order = @Order(
                        value = 32
                )
        )
        public ColorSetting descriptionColor;

        /**
         * Controls description text shadow.
         */
        @SettingInfo(
                key = "descriptionShadow",
                translationKey = "wish.commonterm.textshadow",
                defaultValue = "true",
                dependsOn = @Dependency(
                        key = "showDescription"
                ),
                order = @Order(
                        value = 33
                )
        )
        public boolean descriptionShadow;

        /**
         * Each key is the string a defaultValue names, so the orientation default "vertical"
         * selects VERTICAL.
         */
        public enum Orientation {
            @EnumOption(
                    key = "horizontal",
                    translationKey = "wish.commonterm.horizontal"
            )
            HORIZONTAL,

            @EnumOption(
                    key = "vertical",
                    translationKey = "wish.commonterm.vertical"
            )
            VERTICAL
        }

        /**
         * The alignment default "left" selects LEFT by this key.
         */
        public enum Alignment2 {
            @EnumOption(
                    key = "left",
                    translationKey = "wish.commonterm.left"
            )
            LEFT,

            @EnumOption(
                    key = "right",
                    translationKey = "wish.commonterm.right"
            )
            RIGHT
        }
    }
}
