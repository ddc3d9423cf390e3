package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The wardrobe: the cosmetics of the catalog by category, one tab each, with what the player owns and has equipped
 * (CosmeticsService's state, rebuilt on every change). Pressing an owned item equips it in its slot, or takes it off
 * when it is on, through the same equip as the web page's UPDATE_COSMETICS; an item not owned is only selected.
 */
@ProfileClass
public final class WardrobeScreen extends FlowScreen {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WardrobeScreen");
    private static final String CATEGORY_ICONS = "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/";
    private static final SerializedEnumMapper<Cosmetic.CosmeticType> CATEGORY_NAMES = new SerializedEnumMapper<>(Cosmetic.CosmeticType.class);

    private WardrobeScreen() {
        super(class_2561.method_43470(WishUiDestination.WARDROBE.getId()));
    }

    /** A new wardrobe screen, for each path that opens it. */
    public static class_437 create() {
        return new WardrobeScreen();
    }

    @Override
    protected boolean hasBackdrop() {
        return true;
    }

    @Override
    protected void configureRouter(ScreenStack router) {
        router.pushPage(new Page(GuiceServices.getInstance(CosmeticsService.class)));
    }

    static final class Page extends RoutedPanel {

        private final CosmeticsService cosmetics;
        private final Box tabs;
        private final Box items;
        private CosmeticsModels.Wardrobe wardrobe = CosmeticsModels.Wardrobe.EMPTY;
        @Nullable
        private Cosmetic.CosmeticType category;
        @Nullable
        private String selected;

        Page(CosmeticsService cosmetics) {
            super("Wardrobe");
            this.cosmetics = cosmetics;
            UiRoot root = UiLoader.loadTemplate("wish:ui/wardrobe/wardrobe.xml").instantiate(this);
            this.tabs = root.getNode("tabs", Box.class);
            this.items = root.getNode("items", Box.class);
            register(d -> Disposables.track(cosmetics.observeState()
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(state -> {
                        this.wardrobe = state;
                        refresh();
                    }), d));
        }

        /** The tabs of the categories that hold items, in the catalog's order of types, and the chosen one's items. */
        private void refresh() {
            List<Cosmetic.CosmeticType> categories = this.wardrobe.getItems().stream()
                    .map(CosmeticsModels.CosmeticEntry::getCategory).distinct().sorted().toList();
            if (this.category == null || !categories.contains(this.category)) {
                this.category = categories.isEmpty() ? null : categories.get(0);
            }
            this.tabs.clearChildren();
            for (Cosmetic.CosmeticType type : categories) {
                String name = CATEGORY_NAMES.getSerializedName(type);
                WardrobeTab tab = new WardrobeTab(name, CATEGORY_ICONS + name + ".svg", () -> UiFactory.scheduleStructureChange(this, () -> {
                    this.category = type;
                    refresh();
                }));
                tab.setActive(type == this.category);
                this.tabs.addChild(tab);
            }
            this.items.clearChildren();
            String equipped = this.wardrobe.getEquipped().get(this.category);
            for (CosmeticsModels.CosmeticEntry entry : this.wardrobe.getItems()) {
                if (entry.getCategory() == this.category) {
                    WardrobeItem item = new WardrobeItem(entry, this::press);
                    item.update(entry, entry.getSlug().equals(equipped), entry.getSlug().equals(this.selected));
                    item.loadIcon();
                    this.items.addChild(item);
                }
            }
        }

        private void press(WardrobeItem item) {
            CosmeticsModels.CosmeticEntry entry = item.getEntry();
            this.selected = entry.getSlug();
            if (!entry.isOwned()) {
                UiFactory.scheduleStructureChange(this, this::refresh);
                return;
            }
            boolean on = entry.getSlug().equals(this.wardrobe.getEquipped().get(entry.getCategory()));
            this.cosmetics.equipCosmetic(entry.getCategory(), on ? null : entry.getSlug()).exceptionally(failure -> {
                LOGGER.error("Could not equip " + entry.getSlug(), failure);
                return null;
            });
        }
    }
}
