/*
 * Runs the item counter HUD. A list of CounterEntry configs, each pairing counter settings with a
 * HUD layout, is stored in the module's extra properties under "Config". refreshCounters turns the
 * entries into CounterWidget instances and lays them out in layout6 inside the HUD element. A
 * client tick recounts only while layoutApplied is false; a local join, an update to the player's
 * own menu, invalidateLayout and leaving edit mode clear it. onLoad registers the counter message
 * handlers, loads and builds counters, and sends the counter list to the UI. It also serves item
 * images on a GET route through a queue drained after screen rendering. Entries whose slug does
 * not resolve to a stack are skipped wherever the list is read.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.selvotro.feather.FlowLayout.Direction;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

@Singleton
@ModuleDefinition(
    type = ModuleType.ITEM_COUNTER,
    info = @ModuleMeta(
        name = "feather.modulename.itemcounter",
        iconUrl = "https://assets.client-cdn.example/game/mods/itemcounter.svg",
        description = "feather.moduledescription.itemcounter",
        categories = {
            ModMetadata.ModCategory.PVP,
            ModMetadata.ModCategory.HUD
        }
    )
)
@HudModule(
    hudElements = @HudElementRef(type = ItemCounterModule.ItemCounterHudElement.class),
    disableMode = HudModule.DisableMode.DISABLE_MODULE
)
public class ItemCounterModule extends HudModule2<ItemCounterModule.ModuleSettings> {
    // One widget per resolvable entry, in configEntries order.
    final List<CounterWidget> counters = new ArrayList<>();
    // The persisted list; entries whose slug no longer resolves are kept and saved but not shown.
    private final List<CounterEntry> configEntries = new ArrayList<>();
    // Created near the end of onLoad; holds every counter's layout for the combined HUD panel.
    LayoutContainer layout6;
    // The primary HUD element, fetched in refreshCounters. Counters whose HUD layout is enabled
    // are acquired from it and the others released.
    private SlotContainer counterGroup = null;
    DelegatingWidget hudRenderer;
    // Parallel to counters: both builders skip the same unresolved entries, so index i of each
    // refers to the same entry.
    private final List<Supplier<HudLayout>> configSuppliers = new ArrayList<>();
    // Keyed by each counter's layout so HUD callbacks that only see the layout can reach its
    // entry's HudLayout.
    final Map<UiElement, Supplier<HudLayout>> suppliersByWidget = new HashMap<>();
    // False means the next non-START tick must recount; updateCounters sets it true.
    boolean layoutApplied = false;
    // True while the HUD editor is shown and counters display the 999 placeholder.
    boolean inLayoutMode = false;
    private final class_310 client;
    private static final Type configListType = new TypeToken<List<CounterEntry>>() {}.getType();
    private final Provider<SettingsManager> screenProvider;
    private final ItemCounterUi itemCounterUi;
    private final Gson gson = new GsonBuilder()
        .registerTypeAdapter(ColorSetting.class, new ChromaColorTypeAdapter())
        .registerTypeAdapter(HudLayout.class, new HudConfigTypeAdapter())
        .create();
    // Filled by the HTTP route handler and drained in the screen render callback; a
    // ConcurrentLinkedQueue allows those to run on different threads.
    private final Queue<RenderRequest> renderQueue = new ConcurrentLinkedQueue();
    private static final double renderScale = 2.0;
    private final ComponentRegistry eventBus;

    @Inject
    ItemCounterModule(
        class_310 minecraft,
        Provider<SettingsManager> screenProvider,
        ItemCounterUi itemCounterUi,
        ComponentRegistry eventBus,
        TaskScheduler scheduler
    ) {
        this.client = minecraft;
        this.screenProvider = screenProvider;
        this.eventBus = eventBus;
        this.itemCounterUi = itemCounterUi;
        // The selectable item list is sent at construction, before onLoad runs.
        this.sendItemList();
    }

    // Appends without clearing; refreshCounters clears counters first.
    private void buildCounters() {
        for(CounterEntry entry : this.configEntries) {
            class_1799 item = findItemFromSlug(entry.settings.getSlug());
            if (item == null) {
                continue;
            }

            this.counters.add(new CounterWidget(entry, item));
        }
    }

    private void buildConfigSuppliers() {
        for(CounterEntry config : this.configEntries) {
            class_1799 item = findItemFromSlug(config.settings.getSlug());
            if (item == null) {
                continue;
            }

            // The supplier captures the entry, so it returns whatever hudConfig the entry holds at
            // call time.
            this.configSuppliers.add(() -> config.hudConfig);
        }
    }

    // Builds one UI entry per registered item, except the five items compared below, which map to
    // null and are removed afterwards. Each registered potion then adds four more entries, one for
    // each of the four items used as bases in the loop.
    private void sendItemList() {
        List<ItemListEntry> items = (List)ItemStackUtil.getAllItems()
            .stream()
            .map(item -> {
                class_2960 resourceLocation = ItemStackUtil.getItemId(item);
                return item == class_1802.field_8162 ? null : (item == class_1802.field_8574 ? null : (item == class_1802.field_8087 ? null : (item == class_1802.field_8436 ? null : (item == class_1802.field_8150 ? null : new ItemListEntry(resourceLocation.toString(), formatItemName(new class_1799(item)))))));
            })
            .collect(Collectors.toList());
        Iterator potionIterator = ((List)class_7923.field_41179.method_10220().collect(Collectors.toList())).iterator();

        while(potionIterator.hasNext()) {
            class_1842 potion = (class_1842)potionIterator.next();
            class_2960 location = class_7923.field_41179.method_10221(potion);
            class_1799 potionItem = new class_1799(class_1802.field_8574);
            applyPotion(potionItem, location.toString(), potion);
            // The slug joins the item id and the potion id with '$', the separator
            // findItemFromSlug splits on. The display name is the item name, ": " and the potion
            // name.
            items.add(new ItemListEntry("minecraft:potion$" + location, formatItemName(potionItem) + ": " + PotionUtil.getPotionName(potion)));
            potionItem = new class_1799(class_1802.field_8436);
            applyPotion(potionItem, location.toString(), potion);
            items.add(new ItemListEntry("minecraft:splash_potion$" + location, formatItemName(potionItem) + ": " + PotionUtil.getPotionName(potion)));
            potionItem = new class_1799(class_1802.field_8087);
            applyPotion(potionItem, location.toString(), potion);
            items.add(new ItemListEntry("minecraft:tipped_arrow$" + location, formatItemName(potionItem) + ": " + PotionUtil.getPotionName(potion)));
            potionItem = new class_1799(class_1802.field_8150);
            applyPotion(potionItem, location.toString(), potion);
            items.add(new ItemListEntry("minecraft:lingering_potion$" + location, formatItemName(potionItem) + ": " + PotionUtil.getPotionName(potion)));
        }

        // Removes the nulls produced for the excluded items.
        items.removeIf(Objects::isNull);
        this.itemCounterUi.setItemList(items);
    }

    // Sends only settings whose slug still resolves, matching the counters actually built.
    public void sendConfigList() {
        List<CounterSettings> settings = new ArrayList<>();
        Iterator entryIterator = this.configEntries.iterator();

        while(entryIterator.hasNext()) {
            CounterEntry entry = (CounterEntry)entryIterator.next();
            class_1799 item = findItemFromSlug(entry.settings.getSlug());
            if (item != null) {
                settings.add(entry.settings);
            }
        }

        this.itemCounterUi.setCustomCounters(settings);
    }

    // Recounts every counter, with the 999 placeholder when showPlaceholders is set, and marks the
    // counts as current.
    private void updateCounters(boolean showPlaceholders) {
        Iterator counterIterator = this.counters.iterator();

        while(counterIterator.hasNext()) {
            CounterWidget counter = (CounterWidget)counterIterator.next();
            counter.update(showPlaceholders, (ModuleSettings)this.config);
        }

        this.layoutApplied = true;
    }

    @Override
    public void subscribeEvents() {
        // Skips START so counting happens once per tick. Because layoutApplied gates it, the
        // inventory is rescanned only after something cleared the flag.
        TickEvents.tickListeners.register((phase) -> {
            if (this.isEnabled() && phase != TickEvents.TickPhase.START) {
                if (!this.layoutApplied) {
                    this.updateCounters(this.inLayoutMode);
                }

            }
        });
        ConnectionListener2.joinEvent.register((player, connection) -> {
            // Only the local player's own join invalidates the counts.
            if (this.isEnabled() && player == this.client.field_1724) {
                this.layoutApplied = false;
            }
        });
        MenuUpdateListener.updateEvent.register((screen) -> {
            if (this.isEnabled()) {
                // Only updates to field_7498 of the current player invalidate; updates to other
                // screens are ignored.
                if (this.client.field_1724 != null && this.client.field_1724.field_7498 == screen) {
                    this.layoutApplied = false;
                }
            }
        });
    }

    // Rebuilds counters and suppliers from configEntries and refills layout6 when visible. It then
    // resets the primary element, adds each counter layout to it, and maps each layout to its
    // entry's HUD layout supplier. The index pairing needs counters and configSuppliers to have
    // equal length, which holds because both builders skip the same unresolved slugs.
    public void refreshCounters() {
        this.counters.clear();
        this.suppliersByWidget.clear();
        this.configSuppliers.clear();
        this.buildCounters();
        this.buildConfigSuppliers();
        if (this.isVisible()) {
            this.layout6.clearChildren();
            Iterator counterIterator = this.counters.iterator();

            while(counterIterator.hasNext()) {
                CounterWidget counter = (CounterWidget)counterIterator.next();
                this.layout6.addChild(counter.getLayout());
            }
        }

        this.counterGroup = (SlotContainer)this.getPrimaryElement();
        this.counterGroup.reset();
        Iterator widgetIterator = this.counters.iterator();

        while(widgetIterator.hasNext()) {
            CounterWidget w = (CounterWidget)widgetIterator.next();
            this.counterGroup.addElement(w.getLayout());
        }

        for(int i = 0; i < this.configSuppliers.size(); ++i) {
            this.suppliersByWidget.put(((CounterWidget)this.counters.get(i)).getLayout(), (Supplier)this.configSuppliers.get(i));
        }

        // When visible, each counter's slot is matched to its HudLayout enabled flag, the counts
        // are refreshed and the stacking direction is applied.
        if (this.isVisible()) {
            if (this.counterGroup != null) {
                this.updateCounterStates();
            }

            this.updateCounters(this.inLayoutMode);
            this.applyAlignment();
        }

    }

    // Strips one leading '[' and one trailing ']' from the display name, e.g. "[Stone]" becomes
    // "Stone"; any exception yields "N/A".
    private static String formatItemName(class_1799 stack) {
        try {
            return stack.method_7954().getString().replaceFirst("^\\[", "").replaceFirst("]$", "");
        } catch (Exception e) {
            return "N/A";
        }
    }

    // Rendering is deferred to the post-render callback registered in onLoad, which answers the
    // responder there.
    private void enqueueRender(class_1799 stack, ResponseCallback request) {
        RenderRequest fRequest = new RenderRequest(stack, request);
        this.renderQueue.add(fRequest);
    }

    // Null data answers with an error naming the item; otherwise the bytes go back as a PNG body
    // with status 200.
    private void renderItemImage(byte[] data, RenderRequest req) {
        ResponseCallback request = req.responder;
        if (data == null) {
            request.sendError("Item failed rendering!: " + req.item.method_7909().toString());
        } else {
            StreamSource holder = new StreamHolder();
            holder.setBody(data);
            holder.setContentType(ContentType.IMAGE_PNG);
            holder.setStatus(200);
            request.send(holder);
        }

    }

    private class_2960 itemTexture(String name) {
        return Identifiers.minecraft("textures/item/" + name + ".png");
    }

    private class_2960 resourceLocation(String name) {
        return Identifiers.minecraft(name);
    }

    // Replaces configEntries only when a "Config" element exists, so a missing key leaves the
    // current list. fromJson runs before clear, so a parse exception leaves the old entries in
    // place.
    private void loadConfig() {
        JsonElement element = (JsonElement)((ModuleSettings)this.config).extraProperties.get("Config");
        if (element != null) {
            List<CounterEntry> list = (List)this.gson.fromJson(element, configListType);
            this.configEntries.clear();
            this.configEntries.addAll(list);
        }
    }

    // Writes the entries into extraProperties first, so the settings manager's save includes them.
    public void saveConfig() {
        ((ModuleSettings)this.config).extraProperties.put("Config", this.gson.toJsonTree(this.configEntries, configListType));
        ((SettingsManager)this.screenProvider.get()).save();
    }

    // Same visible-state refresh as the end of refreshCounters, run after the base update.
    @Override
    public void update2() {
        super.update2();
        if (this.isVisible()) {
            if (this.counterGroup != null) {
                this.updateCounterStates();
            }

            this.updateCounters(this.inLayoutMode);
            this.applyAlignment();
        }
    }

    // The potion is looked up from name, then set on stack through method_57379 under
    // class_9334.field_49651.
    private static void applyPotion(class_1799 stack, String name, class_1842 potion) {
        class_1842 itemPotion = ItemStackUtil.getPotion(Identifiers.withPath(name));
        stack.method_57379(class_9334.field_49651, new class_1844(new class_6880.class_6881(itemPotion)));
        stack.method_7974(0);
    }

    // Splits the slug on '$': the first part is the item id, an optional second part the potion
    // id, and any further parts are ignored. E.g. "minecraft:potion$minecraft:x" gives a stack of
    // minecraft:potion with potion minecraft:x applied. Returns null for the item equal to
    // class_1802.field_8162, and for any exception, including a null slug.
    @Nullable
    public static class_1799 findItemFromSlug(String slug) {
        try {
            String[] split = slug.split("\\$");
            class_1792 item = ItemStackUtil.getItemById(Identifiers.withPath(split[0]));
            if (item == class_1802.field_8162) {
                return null;
            }

            class_1799 stack = new class_1799(item);
            if (split.length > 1) {
                class_1842 potion = ItemStackUtil.getPotion(Identifiers.withPath(split[1]));
                applyPotion(stack, split[1], potion);
            }

            return stack;
        } catch (Exception e) {
            return null;
        }
    }

    // HUD element that hosts layout6 and acts as its own widget listener, adding and removing the
    // module's per-counter elements.
    public class ItemCounterHudElement extends AbstractSlotContainer implements WidgetListener {
        @Override
        public ResizableWidget getRenderer2() {
            return ItemCounterModule.this.hudRenderer;
        }

        @Override
        public void drawContent(LayoutMode mode) {
            // Edit mode means the MOD_LAYOUT layout mode.
            this.setLayoutMode(mode == LayoutMode.MOD_LAYOUT);
        }

        /**
         * On entering edit mode, every counter switches once to the 999 placeholder, and
         * layoutApplied is set so the tick does not overwrite it. Leaving edit mode clears both
         * flags so the next tick counts the real inventory. Outside edit mode the element is
         * transparent unless at least one counter is active.
         */
        private void setLayoutMode(boolean edit) {
            if (edit) {
                ItemCounterModule.this.layoutApplied = true;
                this.setAlpha(1.0F);
                if (!ItemCounterModule.this.inLayoutMode) {
                    ItemCounterModule.this.counters.forEach((w) -> {
                        w.update(true, (ModuleSettings)ItemCounterModule.this.config);
                    });
                    ItemCounterModule.this.inLayoutMode = true;
                }

            } else {
                if (ItemCounterModule.this.inLayoutMode) {
                    ItemCounterModule.this.layoutApplied = false;
                    ItemCounterModule.this.inLayoutMode = false;
                }

                this.setAlpha(0.0F);
                if (!ItemCounterModule.this.counters.stream().anyMatch(CounterWidget::isActive)) {
                    return;
                }

                this.setAlpha(1.0F);
            }
        }

        @Override
        public HudStyleSettings getRenderer() {
            return ((ModuleSettings)ItemCounterModule.this.config).hudPosition;
        }

        @Override
        public LayoutContainer getStore() {
            return ItemCounterModule.this.layout6;
        }

        @Override
        public WidgetListener getManager() {
            return this;
        }

        @Override
        public void addWidget(ModuleWidget w) {
            AbstractHudElement internal = w.asWidget();
            ItemCounterModule.this.getElements().add(internal);
            FeatureManager.getInstance().moveHandlerToFront(this.getHandler());
            // The widget's descriptor is a counter layout, so its HudLayout comes from the
            // supplier that refreshCounters mapped to that layout.
            w.setRenderer((HudLayout)((Supplier)ItemCounterModule.this.suppliersByWidget.get(w.getDescriptor())).get());
            w.refresh();
        }

        @Override
        public void removeWidget(ModuleWidget w) {
            AbstractHudElement internal = w.asWidget();
            ItemCounterModule.this.getElements().remove(internal);
            FeatureManager.getInstance().moveHandlerToFront(this.getHandler());
        }

        @Override
        public void clearWidgets() {
            // Removes every element after index 0 and leaves the first; with one or no elements
            // nothing is removed.
            List<AbstractHudElement> elements = ItemCounterModule.this.getElements();
            if (elements.size() > 1) {
                elements.subList(1, elements.size()).clear();
            }

            FeatureManager.getInstance().moveHandlerToFront(this.getHandler());
        }
    }

    @Override
    public void applyMode(LayoutMode mode) {
        super.applyMode(mode);
        ((AbstractSlotContainer)this.getPrimaryElement()).render(mode);
    }

    @Override
    public void onLoad() {
        // Handlers are registered, the config loaded and counters built before the UI receives the
        // counter list. layout6 is created afterwards and filled with the current counters, and
        // layoutApplied is cleared so the first tick counts.
        this.eventBus.registerComponent(new CounterSettingHandler(this));
        this.eventBus.registerComponent(new AddItemCounterHandler(this));
        this.eventBus.registerComponent(new CounterRemoveHandler(this));
        this.eventBus.registerComponent(new CounterOrderHandler(this));
        this.loadConfig();
        this.refreshCounters();
        this.sendConfigList();
        // An unknown slug is answered with an error at once; a known one is queued for rendering
        // on the next screen render.
        Router.getInstance().addRoute(HttpMethod.GET, "/minecraft-item/{slug}", (request, responder) -> {
            String slug = request.getPathParam("slug");
            class_1799 path = findItemFromSlug(slug);
            if (path == null) {
                responder.sendError("Item does not exist!: " + slug);
            } else {
                this.enqueueRender(path, responder);
            }
        });
        ScreenRenderCallback.POST.register((screen) -> {
            RenderRequest request;
            // Drains every queued request on each callback; a render exception answers that
            // request with an error and moves on to the next.
            while((request = (RenderRequest)this.renderQueue.poll()) != null) {
                try {
                    ByteBuffer buffer = ItemImageRenderer.renderItemImage(request.item, 2.0);
                    // Copies the buffer's remaining bytes into an array sized to match.
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                    this.renderItemImage(bytes, request);
                } catch (Exception e) {
                    request.responder.sendError("Failed to render " + request.item.method_7909().toString());
                }
            }

        });
        this.layout6 = new LayoutContainer(new HudPanelBackground(), 0, Direction.DOWN);
        this.hudRenderer = new DelegatingWidget(this.layout6);
        this.layout6.enableAutoWidth();
        this.layout6.enableAutoHeight();
        this.layout6.setSpacing(4);
        this.layout6.setPaddingX(4);
        this.layout6.setPaddingY(4);
        this.layout6.setMargin(8);
        Iterator counterIterator = this.counters.iterator();

        while(counterIterator.hasNext()) {
            CounterWidget w = (CounterWidget)counterIterator.next();
            this.layout6.addChild(w.getLayout());
        }

        this.layoutApplied = false;
    }

    public void invalidateLayout() {
        this.layoutApplied = false;
    }

    // HORIZONTAL lays counters out left to right and VERTICAL top to bottom; releaseAll is then
    // called on counterGroup when it exists.
    public void applyAlignment() {
        switch (((ModuleSettings)this.config).displayMode) {
            case HORIZONTAL:
                this.layout6.setDirection(Direction.RIGHT);
                break;
            case VERTICAL:
                this.layout6.setDirection(Direction.DOWN);
        }

        if (this.counterGroup != null) {
            this.counterGroup.releaseAll();
        }

    }

    // Matches each counter's slot to its entry's HudLayout enabled flag, which CounterEntry's
    // constructor copies from split.
    protected void updateCounterStates() {
        Iterator counterIterator = this.counters.iterator();

        while(counterIterator.hasNext()) {
            CounterWidget counter = (CounterWidget)counterIterator.next();
            UiElement widget = counter.getLayout();
            this.setCounterVisible(((HudLayout)((Supplier)this.suppliersByWidget.get(widget)).get()).enabled, widget);
        }

    }

    // Acquires a slot only when none is held and releases only one that exists, so repeated calls
    // with the same flag change nothing.
    protected void setCounterVisible(boolean visible, UiElement widget) {
        ModuleWidget w = this.counterGroup.find(widget);
        if (visible) {
            if (w == null) {
                this.counterGroup.acquire(widget);
            }

        } else {
            if (w != null) {
                this.counterGroup.release(w);
            }

        }
    }

    // Returns the live list; AddItemCounterHandler appends to it and then calls refreshCounters
    // and saveConfig.
    public List<CounterEntry> getConfigs() {
        return this.configEntries;
    }

    // Puts the entries into extraProperties before the base save so the stored "Config" matches
    // the current list.
    @Override
    public void onSaveSettings() {
        ((ModuleSettings)this.config).extraProperties.put("Config", this.gson.toJsonTree(this.configEntries, configListType));
        super.onSaveSettings();
    }

    // displayMode, textAlignment and skipZero are read by CounterWidget.applyStyle,
    // CounterWidget.update and applyAlignment. Their defaults are horizontal, embed and true.
    public static class ModuleSettings extends ModuleConfig2 {
        @SettingOrder(
            order = 10
        )
        public ModInfo title = new ModInfo("feather.titles.itemcounter");
        @ConfigOption(
            key = "displayMode",
            translationKey = "feather.commonterm.displaymode",
            defaultValue = "horizontal",
            order = @SettingOrder(
                order = 11
            )
        )
        public DisplayMode displayMode;
        @ConfigOption(
            key = "textAlignment1",
            translationKey = "feather.commonterm.textalignment",
            defaultValue = "embed",
            order = @SettingOrder(
                order = 12
            )
        )
        public TextAlignment textAlignment;
        @ConfigOption(
            key = "skipZero",
            translationKey = "feather.modules.itemcounter.skipZero",
            defaultValue = "true",
            order = @SettingOrder(
                order = 13
            )
        )
        public boolean skipZero;
        @HudSettingsOption(
            order = @SettingOrder(
                order = 20
            )
        )
        @DefaultHudPosition(
            anchor = HudAnchor.BOTTOM_CENTER,
            offsetY = 151.0
        )
        public HudStyleSettings hudPosition;
        @SettingOrder(
            order = 130
        )
        public ModInfo customCountersTitle = new ModInfo("feather.titles.customItemCounters");
        @SettingOrder(
            order = 131
        )
        public HudElement3 type = HudElement3.ITEM_COUNTER;

        /**
         * EMBED overlays the count on the icon; each other value places the label on that side of
         * it.
         */
        public static enum TextAlignment {
            @OptionValue(
                key = "bottom",
                translationKey = "feather.commonterm.bottom"
            )
            BOTTOM,
            @OptionValue(
                key = "left",
                translationKey = "feather.commonterm.left"
            )
            LEFT,
            @OptionValue(
                key = "right",
                translationKey = "feather.commonterm.right"
            )
            RIGHT,
            @OptionValue(
                key = "top",
                translationKey = "feather.commonterm.top"
            )
            TOP,
            @OptionValue(
                key = "embed",
                translationKey = "feather.commonterm.embed"
            )
            EMBED;
        }

        public static enum DisplayMode {
            @OptionValue(
                key = "horizontal",
                translationKey = "feather.commonterm.horizontal"
            )
            HORIZONTAL,
            @OptionValue(
                key = "vertical",
                translationKey = "feather.commonterm.vertical"
            )
            VERTICAL;
        }
    }

    // Pairs a stack to render with the responder that must receive the PNG or an error.
    static class RenderRequest {
        public final class_1799 item;
        public final ResponseCallback responder;

        public RenderRequest(class_1799 item, ResponseCallback responder) {
            this.item = item;
            this.responder = responder;
        }
    }
}
