/*
 * Keeps a HUD panel that lists the client's current resource packs, each as an icon beside a title
 * and description. While the HUD layout editor is open, it shows two sample entries instead. A
 * tick listener compares the list from listPacks with the cached packs. When a rebuild is due,
 * refreshPacks copies the list, rebuildEntries makes one PackEntry per pack, and rebuildLayout
 * places their roots in layout8. The flags dirty, showPlaceholders and placeholderPending are
 * shared by the tick listener, the join listener and LayoutHandler. A rebuild runs on the next
 * non-START tick whenever dirty is false, and that tick sets dirty back to true.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_3288;

import org.jetbrains.annotations.Nullable;

/**
 * A HUD module that shows the active resource packs with their icons and descriptions.
 */
@Singleton
@FeatherModule(
    type = ModuleType.PACK_DISPLAY,
    info = @ModuleInfo(
        name = "feather.modulename.packdisplay",
        icon = "https://static.packs.example/game/mods/packdisplay.svg",
        description = "feather.moduledescription.packdisplay",
        category = ModuleMeta.ModCategory.HUD
    )
)
@SettingsBinding(
    @Handler(type = PackDisplayModule.LayoutHandler.class)
)
public class PackDisplayModule extends HudModule2<PackDisplayModule.PackDisplayConfig>
{
    private final class_310 client;
    private final PackIconProvider textureCache = new PackIconProvider();
    private LayoutContainer layout8;
    DelegatingWidget scrollView;
    /**
     * Rebuilt in full by rebuildEntries; its order sets the order of rows in layout8.
     */
    final List<PackEntry> entries = new ArrayList<>();
    /**
     * Snapshot of the packs last listed, used only to detect a change in the set of packs.
     */
    private final Collection<class_3288> packs = new ArrayList<>();

    private static final int ICON_SIZE = 22;
    /**
     * Read inverted: false means the tick listener must rebuild on its next non-START tick, and
     * true means the display is current.
     */
    boolean dirty = false;
    /**
     * True while sample entries are shown instead of real packs; layoutEntries then enables every
     * entry.
     */
    boolean showPlaceholders = false;
    /**
     * Set by LayoutHandler when the layout editor closes, so the next tick drops the placeholders.
     */
    boolean placeholderPending = false;

    @Inject PackDisplayModule(class_310 client) {
        this.client = client;
    }

    private static <T> boolean containsSameElements(Collection<T> list1, Collection<T> list2)
    {
        // Compares as sets, so order and duplicates are ignored: [A, B] and [B, A, A] match, and
        // only adding or removing a pack triggers a rebuild, not reordering.
        return new HashSet<>(list1).equals(new HashSet<>(list2));
    }

    private Collection<class_3288> listPacks()
    {
        // Drops every pack whose method_14457 text begins with "Fabric Mod", so those packs never
        // get a row and never count toward a change.
        return client.method_1520().method_14444().stream().filter(
            pack -> !pack.method_14457().getString().startsWith("Fabric Mod")
        ).collect(Collectors.toList());
    }

    @Override
    public void registerListeners()
    {
        // On tick, check if a refresh is necessary.
        TickEvents.tickListeners.register(phase -> {
            if(!isEnabled()) {
                return;
            }

            // Only the non-START phase continues, so the checks run once per tick.
            if(phase == TickEvents.TickPhase.START)
                return;

            // A pending exit from the layout editor takes effect here, before the comparison, so
            // the real pack list is checked on this same tick.
            if(placeholderPending)
                showPlaceholders = false;
            // The pack comparison is skipped while placeholders show and while field_1724 is null,
            // so neither state can trigger a rebuild of the real list.
            if(
                !showPlaceholders
                && client.field_1724 != null
                && !containsSameElements(listPacks(), packs)
            ) {
                dirty = false;
            }
            
            // Sets dirty before refreshing, so the rebuild happens once until something clears the
            // flag again.
            if(!dirty) {
                dirty = true;
                refreshPacks(showPlaceholders);
            }
        });
        
        // On join event listener.
        ConnectionListener2.joinEvent.register((player, handler) -> {
            if(!isEnabled())
                return;

            // Only a join by the client's own field_1724 forces a rebuild; joins by any other
            // player are ignored.
            if(player != client.field_1724)
                return;

            dirty = false;
        });
    }

    @Override
    public void update2() {
        super.update2();
        if(!isVisible()) {
            return;
        }
        // Re-applies per-entry layout and the panel direction on every visible update, so config
        // changes such as alignment or the icon toggle appear without rebuilding entries.
        layoutEntries();
        applyOrientation();
    }

    /**
     * One row: an icon beside a column of title over description. A null packInfo leaves the icon
     * and text null, and only PlaceholderEntry passes null, supplying its own widgets.
     */
    public static class PackEntry
    {
        protected final LayoutContainer rootLayout = new LayoutContainer(new TexturedBox(0, 0, 0, 0), 0, LinearLayout.Direction.RIGHT);
        protected final LayoutContainer contentLayout = new LayoutContainer(new TexturedBox(0, 0, 0, 0), 0, LinearLayout.Direction.DOWN);
        protected UiElement descriptionWidget;
        protected UiElement titleWidget;
        protected UiElement iconWidget;
        protected final PackIconProvider textureCache;

        protected final TooltipList descriptionText;
        protected final ColoredText titleText;
        protected final class_3288 packInfo;

        public PackEntry(
            PackDisplayConfig config,
            PackIconProvider textureCache,
            @Nullable class_3288 packInfo
        ) {
            this.textureCache = textureCache;
            this.packInfo = packInfo;

            if(packInfo != null)
            {
                class_3288 pack = packInfo;
                String title = pack.method_14457().getString();
                String description = pack.method_14459().getString();
                // The icon is drawn at ICON_SIZE, 22 by 22, using the texture that textureCache
                // returns for this pack.
                iconWidget = new UiElement(new TexturedBox(textureCache.iconFor(pack), ICON_SIZE, ICON_SIZE), ICON_SIZE, ICON_SIZE);

                titleText = new ColoredText(TextHelper.translate(title), config.titleColor);
                descriptionText = new TooltipList(description, 157, config.descriptionColor);
            } else {
                iconWidget = null;
                titleText = null;
                descriptionText = null;
            }

            // Called after the text objects exist, because the default assignWidgets reads
            // titleText and descriptionText; subclasses override it to build their own widgets.
            assignWidgets();

            // set up layouts
            contentLayout.addChild(titleWidget);
            contentLayout.addChild(descriptionWidget);
            contentLayout.setSpacing(4);

            rootLayout.addChild(iconWidget);
            rootLayout.addChild(contentLayout);

            // Centers the icon and the text column vertically within the row.
            for(int i=0; i < rootLayout.getChildCount(); ++i)
            {
                rootLayout.getChild(i).setVerticallyCentered(true);
            }
            rootLayout.setSpacing(2);
        }

        protected void assignWidgets()
        {
            titleWidget = titleText;
            descriptionWidget = descriptionText;
        }
        
        protected void updateText(PackDisplayConfig config)
        {
            titleText.setStyle(config.titleColor);
            titleText.setShadow(config.titleShadow);
                
            descriptionText.setBackground(config.descriptionColor);
            descriptionText.setShadow(config.descriptionShadow);
        }

        public UiElement getRoot()
        {
            return rootLayout;
        }

        public boolean hasPack(PackDisplayConfig config)
        {
            // Ignores config: true for every entry built from a real pack, false for placeholders.
            return packInfo != null;
        }

        protected void layout(boolean enabled, PackDisplayConfig config)
        {
            // A disabled entry is only hidden; none of the config below is applied to it.
            rootLayout.setHidden(!enabled);

            if(!enabled)
                return;
                
            rootLayout.setMarginLeft(0);

            // hide elements that are turned off in the config.
            iconWidget.setHidden(!config.showIcon);
            descriptionWidget.setHidden(!config.showDescription);
            updateText(config);

            contentLayout.setMargins(0, 0);
            // Hides the text column whenever both of its children are hidden.
            contentLayout.setHidden(titleWidget.isHidden() && descriptionWidget.isHidden());

            // alignment checking
            for(int i=0; i < contentLayout.getChildCount(); ++i)
            {
                UiElement widget = contentLayout.getChild(i);
                // With RIGHT alignment each text line is anchored right, so lines of differing
                // width end flush on the right.
                if(config.alignment == PackDisplayConfig.Alignment.RIGHT)
                {
                    widget.setAnchorRight();
                } else {
                    widget.setAnchorLeft();
                }
            }
            // Resets anchoring and centering first, because layout runs on every update and
            // settings from the previous orientation would otherwise persist.
            rootLayout.setHorizontallyCentered(false);
            rootLayout.setVerticallyCentered(false);
            rootLayout.setAnchorLeft();
            rootLayout.setAnchorTop();
            // Vertical stacks get a left margin of 4, while horizontal rows center each entry
            // vertically instead.
            if(config.orientation == PackDisplayConfig.Orientation.VERTICAL)
            {
                rootLayout.setMarginLeft(4);
            }
            else
            {
                rootLayout.setVerticallyCentered(true);
            }

            // RIGHT anchors the row right and lays it out leftward, which puts the icon at the
            // right edge; LEFT keeps the icon first.
            if(config.alignment == PackDisplayConfig.Alignment.RIGHT)
            {
                rootLayout.setAnchorRight();
                rootLayout.setDirection(LinearLayout.Direction.LEFT);
            }
            else
            {
                rootLayout.setDirection(LinearLayout.Direction.RIGHT);
            }
        }
    }

    /**
     * A sample row with the fallback icon and fixed text, shown while the layout editor is open so
     * the element has content to position.
     */
    public static class PlaceholderEntry extends PackEntry
    {
        private TextSink titleText = null;
        private TooltipList descriptionText = null;

        public PlaceholderEntry(PackDisplayConfig config, PackIconProvider textureCache)
        {
            // The superclass constructor already calls the overridden assignWidgets, but this
            // class's field initializers run after super returns and reset titleText and
            // descriptionText to null. So assignWidgets runs again here, and the children that the
            // super constructor added are replaced by the new widgets.
            super(config, textureCache, null);
            assignWidgets();
            rootLayout.clearChildren();
            rootLayout.addChild(iconWidget);
            rootLayout.addChild(contentLayout);

            contentLayout.clearChildren();
            contentLayout.addChild(titleWidget);
            contentLayout.addChild(descriptionWidget);

            // Vertical centering is applied again because the new children replaced the ones the
            // super constructor centered.
            for(int i=0; i < rootLayout.getChildCount(); ++i)
            {
                rootLayout.getChild(i).setVerticallyCentered(true);
            }
        }

        @Override
        protected void assignWidgets()
        {
            String title = "Example Pack";
            String description = "Resourcepack description goes here.";

            titleText = new ColoredText(title);
            descriptionText = new TooltipList(TextHelper.literal(description), 157);

            iconWidget = new UiElement(new TexturedBox(textureCache.getFallbackIcon(), ICON_SIZE, ICON_SIZE), ICON_SIZE, ICON_SIZE);

            // getSelf gives the UiElement view of each text object, which the layouts take as
            // children.
            titleWidget = titleText.getSelf();
            descriptionWidget = descriptionText.getSelf();
        }
        
        @Override
        protected void updateText(PackDisplayConfig config)
        {
            titleText.setStyle(config.titleColor);
            titleText.setShadow(config.titleShadow);
                
            descriptionText.setBackground(config.descriptionColor);
            descriptionText.setShadow(config.descriptionShadow);
        }
    }

    @Override
    public void onLoad() {
        layout8 = new LayoutContainer(
            new HudPanelBackground(),
            0,
            LinearLayout.Direction.DOWN
        );

        // scrollView wraps layout8 and is what LayoutHandler hands to the HUD as its renderer.
        scrollView = new DelegatingWidget(layout8);

        layout8.setAnchorLeft();
        layout8.setAnchorTop();
        layout8.setSpacing(4);
        layout8.setEndPadding(4);
        layout8.setStartPadding(4);
        layout8.setGap(8);
        
        // Builds with whatever entries exist, which is none on first load; then dirty=false makes
        // the first tick list the packs.
        rebuildLayout();
        dirty=false;
    }

    void refreshPacks(boolean showPlaceholders)
    {
        // Clears before copying so packs mirrors listPacks exactly, which the tick comparison
        // depends on.
        packs.clear();
        packs.addAll(listPacks());
        rebuildEntries(showPlaceholders);
    }

    private void rebuildEntries(boolean showPlaceholders)
    {
        entries.clear();

        // Placeholder mode ignores packs entirely and adds exactly two sample rows.
        if(showPlaceholders) {
            // two placeholder entries stand in for real packs.
            entries.add(new PlaceholderEntry(config, textureCache));
            entries.add(new PlaceholderEntry(config, textureCache));
        } else {
            for(class_3288 pack: packs) {
                entries.add(new PackEntry(config, textureCache, pack));
            }
        }

        rebuildLayout();
    }

    /**
     * Rebuilds the internal layout with the current entries.
     */
    private void rebuildLayout()
    {
        // Clears first so the roots of discarded entries do not stay in layout8.
        layout8.clearChildren();

        for(PackEntry entry: entries) {
            layout8.addChild(entry.getRoot());
        }
        layoutEntries();
        applyOrientation();
    }

    protected void applyOrientation()
    {
        switch(config.orientation)
        {
            // Horizontal rows get a gap of 8, vertical stacks a gap of 4.
            case HORIZONTAL:
                layout8.setDirection(LinearLayout.Direction.RIGHT);
                layout8.setGap(8);
                break;
            case VERTICAL:
                layout8.setDirection(LinearLayout.Direction.DOWN);
                layout8.setGap(4);
            default:
                break;
        }
    }

    public void layoutEntries()
    {
        // update entries and layout configuration.
        for(PackEntry entry: entries) {
            // Placeholders have no pack, so they are enabled only while showPlaceholders is true;
            // entries built from real packs are always enabled.
            boolean enabled = entry.hasPack(config) || showPlaceholders;
            entry.layout(enabled, config);
        }
    }

    /**
     * Options read by the module: orientation and alignment drive PackEntry.layout and
     * applyOrientation, showIcon and showDescription hide those widgets, and the color and shadow
     * options are pushed to each entry's text on every layout.
     */
    public static class PackDisplayConfig extends ModuleConfig2 {

        public enum Orientation {
            @Choice(key = "horizontal", label = "feather.commonterm.horizontal")
            HORIZONTAL,

            @Choice(key = "vertical", label = "feather.commonterm.vertical")
            VERTICAL;
        }

        public enum Alignment
        {
            @Choice(key = "left", label = "feather.commonterm.left")
            LEFT,

            @Choice(key = "right", label = "feather.commonterm.right")
            RIGHT;
        }

        @Section(sort = @Sort(10))
        @Position(anchor = HudAnchor.TOP_RIGHT, scale = 1.0, margin = 15)
        public HudStyleSettings headerStyle;

        @Sort(0)
        public ModInfo generalTitle = new ModInfo("feather.titles.generaloptions");

        @Option(
            key = "orientation",
            label = "feather.commonterm.orientation",
            defaultValue="vertical", sort = @Sort(1)
        )
        public Orientation orientation;

        @Option(key = "alignment", label = "feather.commonterm.alignment", defaultValue = "left", sort = @Sort(2))
        public Alignment alignment;

        @Option(key="showIcon", label="feather.modules.packdisplay.showIcon", defaultValue="true", sort = @Sort(3))
        public boolean showIcon;

        @Sort(20)
        public ModInfo titleStyle = new ModInfo("feather.titles.titlestyle");;

        @Option(key = "titleColor", label = "feather.commonterm.textcolor", defaultValue="false/255/255/255/255", sort = @Sort(21))
        public WaypointColor titleColor;

        @Option(key = "titleShadow", label = "feather.commonterm.textshadow", defaultValue="true", sort = @Sort(22))
        public boolean titleShadow;

        @Sort(30)
        public ModInfo descriptionStyle = new ModInfo("feather.titles.descriptionstyle");;

        @Option(key="showDescription", label="feather.modules.packdisplay.showDescription", defaultValue="true", sort = @Sort(31))
        public boolean showDescription;

        @Option(
            key = "descriptionColor",
            label = "feather.commonterm.textcolor",
            defaultValue="false/128/128/128/255",
            sort = @Sort(32),
            dependsOn = @DependsOn(key = "showDescription")
        )
        public WaypointColor descriptionColor;

        @Option(key = "descriptionShadow", label = "feather.commonterm.textshadow", defaultValue="true", sort = @Sort(33), dependsOn = @DependsOn(key = "showDescription"))
        public boolean descriptionShadow;
    }

    /**
     * Connects the module to the HUD: it exposes scrollView, switches placeholders on in the
     * layout editor, and hides the element when no entry holds a real pack.
     */
    public class LayoutHandler extends AbstractHudElement2
    {
        @Override
        public ResizableWidget getRenderer2()
        {
            return scrollView;
        }

        @Override
        public int getUpdateInterval()
        {
            return 2;
        }

        @Override
        public void renderLayer(LayoutMode mode)
        {
            applyMode(mode == LayoutMode.MOD_LAYOUT);
        }

        private void applyMode(boolean isDisplayed)
        {
            // In MOD_LAYOUT mode it cancels any pending placeholder removal and builds
            // placeholders only once. It also sets dirty to true so the tick listener does not
            // replace them.
            if(isDisplayed)
            {
                setScale(1f);
                placeholderPending = false;
                // in the layout editor, show placeholders so the element can still be positioned.
                if(
                    !showPlaceholders
                ) {
                    showPlaceholders = true;
                    refreshPacks(true);
                }
                dirty = true;
                return;
            }
            else if(showPlaceholders)
            {
                dirty = false;
                placeholderPending = true;
            }
            // Scale 0 hides the element unless some entry holds a real pack. Right after leaving
            // the editor the entries are still placeholders, so it stays hidden until the next
            // rebuild.
            setScale(0.0f);

            if(!entries.stream().anyMatch(entry -> entry.hasPack(config)))
                return;

            setScale(1f);        
        }

        @Override
        public HudStyleSettings getRenderer()
        {
            return config.headerStyle;
        }
    }
}
