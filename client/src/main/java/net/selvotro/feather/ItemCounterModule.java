/*
 * Keeps a user-edited list of item counters, stored as JSON in the module config's extraData under
 * "Config", and shows them as a HUD element. Each counter's slug is resolved by stackFromSlug, and
 * counters whose slug does not resolve are skipped. rebuild then recreates the overlays, the
 * per-widget position suppliers and the resource manager's handles in matching order. A tick
 * listener rebuilds whenever there are fewer overlays than counters, and it reapplies overlays
 * while the applied flag is false; join and screen-update events clear that flag. onClose
 * registers the settings listeners, loads the config and exposes an endpoint whose item PNG
 * requests are queued and then drained during screen rendering.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.awt.Color;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import java.util.stream.Collectors;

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

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(primaryType = ModuleType.ITEM_COUNTER, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.itemcounter", iconUrl = "https://assets.client.example/assets/game/mods/itemcounter.svg", description = "wish.moduledescription.itemcounter", sides = {
        Module.Category.PVP,
        Module.Category.HUD
}))
@HudModule(hudElements = @ModuleInfo3(moduleClass = ItemCounterModule.ItemCounterElement.class), disableMode = HudModule.DisableMode.DISABLE_MODULE)
public class ItemCounterModule extends HudModule2<ItemCounterModule.ItemCounterSettings> {
    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ItemCounter");
    // Holds one overlay per counter whose slug resolves, in counter order. Index i matches index i
    // of hudConfigSuppliers because both lists are built by the same filter over the same
    // counters.
    final List<ItemCounterOverlay> overlays = new ArrayList<>();
    private final List<HudSettingsEntry> counters = new ArrayList<>();
    // toSerialized lets saveConfig emit from different threads without interleaving. Being a
    // PublishSubject, it gives subscribers only the emissions made after they subscribe.
    private final Subject<SharedHolder> stateSubject = PublishSubject.<SharedHolder>create().toSerialized();
    ThicknessFlowLayout layout;
    private ResourceManager resourceManager = null;
    WrappedElement wrapper;
    // Each supplier reads counter.hudConfig when called, so in-place edits such as updateCounter
    // setting enabled are seen without rebuilding.
    private final List<Supplier<AnchoredPosition>> hudConfigSuppliers = new ArrayList<>();
    // Maps each overlay's root widget to its counter's position supplier. It is read by
    // syncVisibility and by ItemCounterElement.onOpen, and refilled on every rebuild.
    final Map<Widget, Supplier<AnchoredPosition>> widgetConfigs = new HashMap<>();
    // False means the overlays must be updated again on the next end-of-tick. The join listener,
    // the screen-update listener, onClose, markUnapplied and leaving layout mode all clear it.
    boolean applied = false;
    // True while the MOD_LAYOUT layer has put the overlays into mock mode. applyOverlays passes it
    // through to every update.
    boolean mockActive = false;
    private final class_310 minecraft;
    // The anonymous TypeToken subclass captures the full generic type List<HudSettingsEntry>, so
    // Gson builds HudSettingsEntry elements instead of generic maps.
    private static final Type COUNTER_LIST_TYPE = new TypeToken<List<HudSettingsEntry>>() {

    }.getType();
    private final Provider<ModuleManager> moduleHandlers;
    private final RenderBatchListener dispatcher;
    // The custom adapters cover the ColorSetting and AnchoredPosition values nested inside each
    // saved counter entry.
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ColorSetting.class, new ChromaColorTypeAdapter())
            .registerTypeAdapter(AnchoredPosition.class, new HudElementConfigTypeAdapter())
            .create();
    // The endpoint handler adds to this queue and the screen-render listener drains it, so a
    // concurrent queue is used for the hand-off.
    private final Queue<ItemTextureRequest> pendingRequests = new ConcurrentLinkedQueue<>();
    
    private final RenderGraphService graphService;
    
    @Inject
    ItemCounterModule(class_310 minecraft, Provider<ModuleManager> moduleHandlerProvider, RenderBatchListener dispatcher, RenderGraphService graphService, TaskScheduler scheduler) {
        this.minecraft = minecraft;
        this.moduleHandlers = moduleHandlerProvider;
        this.graphService = graphService;
        this.dispatcher = dispatcher;
        // Sends the complete list of selectable item slugs to the dispatcher once, at
        // construction.
        registerItemNames();
    }
    
    // Appends to overlays without clearing it, so callers must clear it first, as rebuild does.
    private void createOverlays() {
        for (HudSettingsEntry counter : counters) {
            class_1799 item = stackFromSlug(counter.settings.getSlug());
            if (item == null) {continue;}
            
            overlays.add(new ItemCounterOverlay(counter, item));
        }
    }
    
    // Uses the same null-slug filter as createOverlays so that the supplier list stays
    // index-aligned with overlays.
    private void createHudConfigSuppliers() {
        for (HudSettingsEntry counter : counters) {
            class_1799 item = stackFromSlug(counter.settings.getSlug());
            if (item == null) {continue;}

            hudConfigSuppliers.add(() -> counter.hudConfig);
        }
    }
    
    private void registerItemNames() {
        dispatcher.acceptNametags(collectSlugNames());
    }
    
    // Builds the list of selectable slugs and display names. First come the plain items, then four
    // variants for every registered potion. Five item constants are mapped to null here and
    // dropped at the end. Four of them are the bases used in the loop below, so those items appear
    // only in "$"-suffixed form.
    public List<SlugName> collectSlugNames() {
        List<SlugName> items = ItemUtil
                .getAllItems()
                .stream()
                .map(item -> {
                    class_2960 location1 = ItemUtil.getItemId(item);
                    
                    if (item == class_1802.field_8162) {
                        return null;
                    }
                    
                    if (item == class_1802.field_8574) {
                        return null;
                    }
                    
                    if (item == class_1802.field_8087) {
                        return null;
                    }
                    
                    if (item == class_1802.field_8436) {
                        return null;
                    }
                    
                    if (item == class_1802.field_8150) {
                        return null;
                    }
                    
                    return new SlugName(location1.toString(), formatItemName(item));
                })
                .collect(Collectors.toList());
        
        // For each potion, four slugs are produced, each built as a base item id, a "$" and the
        // potion's registry key string. For example, a key k yields "minecraft:potion$k",
        // "minecraft:splash_potion$k", "minecraft:tipped_arrow$k" and
        // "minecraft:lingering_potion$k".
        for (class_1842 potion : class_7923.field_41179
                .method_10220()
                .collect(Collectors.toList())) {
            class_2960 location = class_7923.field_41179.method_10221(potion);
            
            class_1799 potion1 = new class_1799(class_6880.method_40223(class_1802.field_8574));
            applyPotion(potion1, location.toString(), potion);
            // The label is the stack's formatted name, then ": ", then the potion name.
            items.add(new SlugName("minecraft:potion$" + location, formatStackName(potion1) + ": " + PotionUtils.getPotionName(potion)));
            class_1799 potion3 = new class_1799(class_6880.method_40223(class_1802.field_8436));
            applyPotion(potion3, location.toString(), potion);
            items.add(new SlugName("minecraft:splash_potion$" + location, formatStackName(potion3) + ": " + PotionUtils.getPotionName(potion)));
            class_1799 potion2 = new class_1799(class_6880.method_40223(class_1802.field_8087));
            applyPotion(potion2, location.toString(), potion);
            items.add(new SlugName("minecraft:tipped_arrow$" + location, formatStackName(potion2) + ": " + PotionUtils.getPotionName(potion)));
            
            class_1799 potion4 = new class_1799(class_6880.method_40223(class_1802.field_8150));
            applyPotion(potion4, location.toString(), potion);
            items.add(new SlugName("minecraft:lingering_potion$" + location, formatStackName(potion4) + ": " + PotionUtils.getPotionName(potion)));
        }

        // Removes the nulls produced by the excluded items in the map step above.
        items.removeIf(Objects::isNull);
        
        return items;
    }
    
    // Sends the ColorEntry of each counter whose slug resolves, in counter order, so the
    // dispatcher sees the same set that has overlays.
    public void pushTextBatches() {
        List<ColorEntry> settings = new ArrayList<>();
        for (HudSettingsEntry counter : counters) {
            class_1799 item = stackFromSlug(counter.settings.getSlug());
            if (item == null) {continue;}
            
            settings.add(counter.settings);
        }
        
        dispatcher.acceptTextBatches(settings);
    }
    
    // Updates every overlay with the given mock flag and the current config, then sets applied so
    // the tick listener stops reapplying.
    private void applyOverlays(boolean mock) {
        for (ItemCounterOverlay counter : overlays) {
            counter.update(mock, config);
        }
        applied = true;
    }
    
    @Override
    public void initialize() {
        // Work runs once per tick: the START phase is skipped. Nothing runs while the module is
        // disabled.
        TickEvents.TICK_LISTENERS.register((TickEvents.TickListener) phase -> {
            if (!isEnabled3()) {
                return;
            }
            
            if (phase == TickEvents.Phase.START) {
                return;
            }
            
            // A counter count larger than the overlay count, for example after loadConfig or
            // addCounter, triggers a rebuild plus a fresh push of text batches.
            if (overlays.size() < counters.size()) {
                rebuild();
                pushTextBatches();
            }
            
            if (!applied) {
                applyOverlays(mockActive);
            }
        });
        
        PlayerHandlerListener.joinEvent.register((PlayerHandlerListener) (player, handler) -> {
            if (!isEnabled3()) {
                return;
            }
            
            // Only a join by the player instance held in minecraft.field_1724 forces the overlays
            // to be reapplied.
            if (player != minecraft.field_1724) {
                return;
            }
            
            applied = false;
        });
        
        ScreenUpdateListener.updateEvent.register((ScreenUpdateListener) container -> {
            if (!isEnabled3()) {
                return;
            }
            
            // An update to that player's field_7498 container marks the overlays for reapplication
            // on the next tick.
            if (minecraft.field_1724 != null && minecraft.field_1724.field_7498 == container) {
                applied = false;
                return;
            }
        });
    }
    
    // Order matters here. The three collections are cleared first, so stale widgets cannot stay in
    // widgetConfigs. Overlays and suppliers are then recreated together. Next, the resource
    // manager is reset and each new root is removed from it. Finally, roots are paired with
    // suppliers by index.
    public void rebuild() {
        overlays.clear();
        widgetConfigs.clear();
        hudConfigSuppliers.clear();
        
        createOverlays();
        createHudConfigSuppliers();
        
        // Roots are re-parented into the layout only after rendering is set up, because layout is
        // assigned in onClose.
        if (isRenderInitialized()) {
            layout.removeAllChildren();
            for (ItemCounterOverlay counter : overlays) {
                layout.addChild(counter.getRoot());
            }
        }
        
        // getFirstElement is cast to ResourceManager here, so the first element must be of that
        // type when rebuild runs.
        resourceManager = (ResourceManager) getFirstElement();
        resourceManager.reset();

        for (ItemCounterOverlay counter : overlays) {
            resourceManager.remove(counter.getRoot());
        }

        // The pairing by index relies on overlays and hudConfigSuppliers having been filled by the
        // same slug filter over the same counters.
        for (int i = 0; i < hudConfigSuppliers.size(); i++) {
            widgetConfigs.put(overlays.get(i).getRoot(), hudConfigSuppliers.get(i));
        }
        
        // After rendering is set up, handles are acquired or released per counter's enabled flag,
        // the overlays are refreshed and the flow direction is reapplied.
        if (isRenderInitialized()) {
            if (resourceManager != null) {
                syncVisibility();
            }
            applyOverlays(mockActive);
            applyLayoutDirection();
        }
    }
    
    // Strips one leading "[" and one trailing "]", then the first "Uncraftable " substring. For
    // example, "[Stone]" becomes "Stone". Any exception while getting the name yields "N/A".
    private static String formatItemName(class_1792 item) {
        try {
            return ItemUtil
                    .getItemNameString(item)
                    .replaceFirst("^\\[", "")
                    .replaceFirst("]$", "")
                    .replaceFirst("Uncraftable ", "");
        } catch (Exception exception) {
            return "N/A";
        }
    }
    
    // Performs the same bracket stripping as formatItemName, but keeps "Uncraftable " and has no
    // fallback on exceptions.
    private static String formatStackName(class_1799 stack) {
        return stack
                .method_7954()
                .getString()
                .replaceFirst("^\\[", "")
                .replaceFirst("]$", "");
    }
    
    // Pairs a stack to be rendered with the callback that answers the pending endpoint request.
    static class ItemTextureRequest {
        public final class_1799 stack;
        public final ResultCallback callback;
        
        public ItemTextureRequest(class_1799 stack, ResultCallback callback) {
            this.stack = stack;
            this.callback = callback;
        }
    }
    
    // Defers rendering: the request is answered later, when the screen-render listener drains the
    // queue.
    private void enqueue(class_1799 stack, ResultCallback callback) {
        ItemTextureRequest request = new ItemTextureRequest(stack, callback);
        pendingRequests.add(request);
    }
    
    // A null byte array reports a failure naming the item. Otherwise the bytes are sent as a PNG
    // response with status 200.
    private void respondWithPng(byte[] data, ItemTextureRequest itemTextureRequest) {
        ResultCallback callback = itemTextureRequest.callback;
        
        if (data == null) {
            callback.onFailure("Item failed rendering!: " + itemTextureRequest.stack.method_7909().toString());
            return;
        }
        
        Resource response = new ResponseBuffer();
        response.loadBytes(data);
        response.loadFrom(ContentType.IMAGE_PNG);
        response.setStatusCode(200);
        
        callback.onResult(response);
    }
    
    // Builds the identifier for "textures/item/<slug>.png". For example, slug "apple" gives
    // "textures/item/apple.png".
    private class_2960 itemTexturePath(String slug) {
        return Identifiers.minecraftId("textures/item/" + slug + ".png");
    }
    
    private class_2960 minecraftIdOf(String slug) {
        return Identifiers.minecraftId(slug);
    }
    
    // A missing "Config" entry leaves the current counters untouched. Otherwise the stored list
    // replaces them entirely.
    private void loadConfig() {
        JsonElement element = config.extraData.get("Config");
        if (element == null) {
            return;
        }
        
        List<HudSettingsEntry> customItemCounters = gson.fromJson(element, COUNTER_LIST_TYPE);
        counters.clear();
        counters.addAll(customItemCounters);
    }
    
    // Writes the counters, asks the module manager to refresh states, then emits the shared holder
    // to observeState subscribers, in that order.
    public void saveConfig() {
        config.extraData.put("Config", gson.toJsonTree(counters, COUNTER_LIST_TYPE));
        moduleHandlers.get().refreshStates();
        stateSubject.onNext(SharedHolder.getInstance());
    }
    
    public Observable<SharedHolder> observeState() {
        return stateSubject;
    }
    
    // Adds a counter with white color, split set to false, and a position anchored bottom-right at
    // zero offset and scale 1. A slug already present is added again. A slug that does not resolve
    // is still saved but gets no overlay.
    public ColorEntry addCounter(String slug) {
        ColorEntry settings = new ColorEntry(slug, new ColorSetting(false, Color.WHITE), false);
        AnchoredPosition elementConfig = new AnchoredPosition();
        elementConfig.setAnchorWithScale(Anchor.BOTTOM_RIGHT, 0.0, 0.0, 1D);
        counters.add(new HudSettingsEntry(settings, elementConfig));
        
        rebuild();
        saveConfig();
        
        return settings;
    }
    
    // Removes every counter with an equal slug. When nothing matches, it still rebuilds and saves.
    public void removeCounter(String slug) {
        counters.removeIf(counter -> Objects.equals(counter.settings.getSlug(), slug));
        
        rebuild();
        saveConfig();
    }
    
    // Updates only the first counter with a matching slug. The split flag also becomes that
    // counter's hudConfig.enabled, which decides whether its widget handle is acquired. Returns
    // false and saves nothing when no counter matches.
    public boolean updateCounter(String slug, ColorSetting color, boolean split) {
        HudSettingsEntry counter = counters
                .stream()
                .filter(c -> Objects.equals(c.settings.getSlug(), slug))
                .findFirst()
                .orElse(null);
        
        if (counter == null) {
            return false;
        }
        
        counter.settings = new ColorEntry(slug, color, split);
        counter.hudConfig.enabled = split;
        
        // No rebuild is needed because the overlays keep the same entries. Clearing applied plus
        // onReload refreshes visibility and values.
        markUnapplied();
        onReload();
        saveConfig();
        
        return true;
    }
    
    // List.sort is stable, so slugs missing from ordering get Integer.MAX_VALUE and go last in
    // their current relative order. For example, ordering [b, a] with counters [a, c, b] gives [b,
    // a, c].
    public void reorderCounters(List<String> ordering) {
        counters.sort(Comparator.comparingInt(counter -> {
            int index = ordering.indexOf(counter.settings.getSlug());
            return index == -1 ? Integer.MAX_VALUE : index;
        }));
        
        rebuild();
        saveConfig();
    }
    
    // Before rendering is set up, only the superclass reload runs.
    @Override
    public void onReload() {
        super.onReload();
        if (!isRenderInitialized()) {
            return;
        }

        if (resourceManager != null) {
            syncVisibility();
        }

        applyOverlays(mockActive);
        applyLayoutDirection();
    }
    
    // Looks up the potion again from the identifier string, stores it on the stack under
    // class_9334.field_49651, then calls method_7974(0).
    private static void applyPotion(class_1799 itemStack, String potion, class_1842 effect) {
        class_1842 potionObj = ItemUtil.getPotion(Identifiers.fromPath(potion));
        itemStack.method_57379(class_9334.field_49651, new class_1844(class_6880.method_40223(potionObj)));
        itemStack.method_7974(0);
    }
    
    // Splits the slug on "$": the first part is the item id and the optional second part is a
    // potion id. For example, "minecraft:potion$k" gives an item from "minecraft:potion" with
    // potion k applied. Text after a second "$" is ignored. The class_1802.field_8162 item, a null
    // slug or any exception yields null.
    @Nullable
    public static class_1799 stackFromSlug(String slug) {
        try {
            String[] split = slug.split("\\$");
            class_1792 item = ItemUtil.getItem(Identifiers.fromPath(split[0]));
            if (item == class_1802.field_8162) {
                return null;
            }
            
            class_1799 stack = new class_1799(item);

            if (split.length > 1) {
                class_2960 potionLocation = Identifiers.fromPath(split[1]);
                class_1842 potion = ItemUtil.getPotion(potionLocation);
                applyPotion(stack, split[1], potion);
            }
            
            return stack;
        } catch (Exception e) {
            return null;
        }
    }
    
    // The HUD element container for this module. It shows a three-item preview when there are no
    // counters, and it attaches or detaches per-counter elements when render handles open or
    // close.
    public class ItemCounterElement extends AbstractWidgetContainer implements PacketListener {
        private final List<ItemCounterOverlay> sampleOverlays = new ArrayList<>();
        private final ColorSetting previewColor = new ColorSetting(false, Color.WHITE);
        @Nullable
        private WrappedElement previewWrapper;
        @Nullable
        private WidgetAdapter widgetAdapter;
        /**
         * Builds the preview once, from three fixed items. Every call copies the main layout's
         * settings, refreshes the samples in mock mode, recomputes the size and applies the
         * configured background, so layout must already be assigned.
         */
        private void buildPreview() {
            if (previewWrapper == null) {
                ThicknessFlowLayout samples = new ThicknessFlowLayout(new SizedWidget(), 0, FlowLayout.FlowDirection.RIGHT);
                samples.alignLeft();
                samples.alignTop();
                for (class_1792 item : new class_1792[]{class_1802.field_8107, class_1802.field_8463, class_1802.field_8634}) {
                    addPreviewItem(samples, item);
                }
                previewWrapper = new WrappedElement(null, samples);
            }
            
            ThicknessFlowLayout samples = (ThicknessFlowLayout) previewWrapper.getFirstChild();
            samples.copyFrom(layout);
            
            for (ItemCounterOverlay counter : sampleOverlays) {
                counter.update(true, config);
            }
            
            samples.recalculate2();
            applyBackground(previewWrapper, config.background);
        }
        
        private void addPreviewItem(ThicknessFlowLayout samples, class_1792 item) {
            try {
                // Preview samples are always enabled and always use the fixed white color,
                // independent of any saved counter.
                ItemCounterOverlay counter = new ItemCounterOverlay(item, () -> true, () -> previewColor);
                samples.addChild(counter.getRoot());
                sampleOverlays.add(counter);
            } catch (Exception exception) {
                LOGGER.error("Couldn't create item counter preview sample", exception);
            }
        }
        
        @Override
        public int getLayoutWidth() {
            // With no counters and a built preview, the size comes from the preview, rounded up.
            // For example, a width of 37.2 gives 38.
            return overlays.isEmpty() && previewWrapper != null ? (int) Math.ceil(previewWrapper.getEffectiveWidth()) : super.getLayoutWidth();
        }
        
        @Override
        public int getLayoutHeight() {
            return overlays.isEmpty() && previewWrapper != null ? (int) Math.ceil(previewWrapper.getEffectiveHeight()) : super.getLayoutHeight();
        }
        
        @Override
        public void renderWidget(OverlayType layer, GuiContext context) {
            // In the layout editor, when no counters exist, only the preview is drawn.
            if (layer == OverlayType.MOD_LAYOUT && overlays.isEmpty() && previewWrapper != null) {
                previewWrapper.render(context, 1.0F);
                return;
            }
            super.renderWidget(layer, context);
        }
        
        @Override
        public ResizablePanel getMainWidget() {
            // The preview becomes the main widget only in mock mode with no counters; otherwise
            // the module's wrapper is used.
            return mockActive && overlays.isEmpty() && previewWrapper != null ? previewWrapper : wrapper;
        }

        @Override
        @Nullable
        public SceneNode getTooltip() {
            return widgetAdapter;
        }

        /**
         * Stays false until updateHudOverlay has created the adapter and that adapter reports it
         * can be mirrored.
         */
        @Override
        public boolean isCacheable() {
            WidgetAdapter adapter = widgetAdapter;
            return adapter != null && adapter.isMirrorable();
        }
        /**
         * Creates the WidgetAdapter on the first HUD_OVERLAY pass where the feature toggle is on
         * and the wrapper exists, then renders the wrapper at the current opacity.
         */
        void updateHudOverlay(OverlayType layer) {
            WrappedElement wrapper = ItemCounterModule.this.wrapper;
            if (layer == OverlayType.HUD_OVERLAY && FeatureToggles.isEnabled() && wrapper != null) {
                WidgetAdapter adapter = widgetAdapter;
                if (adapter == null) {
                    adapter = new WidgetAdapter("ItemCounter");
                    widgetAdapter = adapter;
                }
                adapter.renderWidget(wrapper, opacity);
            }
        }
        
        @Override
        public void layoutWidgets(OverlayType layer) {
            // Mock mode is on exactly when the layer being laid out is MOD_LAYOUT.
            applyMock(layer == OverlayType.MOD_LAYOUT);
        }
        
        /**
         * Entering mock mode sets applied to true so the tick listener does not overwrite the mock
         * values, and it updates overlays with mock values only on the transition. Leaving mock
         * mode clears applied so real values are restored on the next tick. Outside mock mode,
         * alpha is 1 only if some overlay reports isMocked.
         */
        private void applyMock(boolean mock) {
            if (mock) {
                if (overlays.isEmpty()) {
                    buildPreview();
                }
                
                applied = true;
                setAlpha(1.0F);
                
                if (!mockActive) {
                    overlays.forEach(counter -> counter.update(true, config));
                    mockActive = true;
                }
                
                syncWidgetEnabled();
                return;
            }
            
            if (mockActive) {
                applied = false;
                mockActive = false;
            }
            
            boolean shouldRender = overlays.stream().anyMatch(ItemCounterOverlay::isMocked);
            setAlpha(shouldRender ? 1.0F : 0.0F);
        }
        
        @Override
        public BackgroundConfig getStats() {
            return config.background;
        }
        
        @Override
        public ThicknessFlowLayout getDevice() {
            return layout;
        }
        
        @Override
        public PacketListener getUpdater() {
            return this;
        }
        
        /**
         * The source must be a key in widgetConfigs, that is, an overlay root from the latest
         * rebuild; otherwise the get returns null and the supplier call fails. The position is
         * bound and then unbound straight away.
         */
        @Override
        public void onOpen(RenderHandle element) {
            AbstractLayoutElement hud = element.getTarget();
            addElement((hud));
            
            AnchoredPosition splitConfig = widgetConfigs.get(element.getSource()).get();
            element.bind(splitConfig);
            element.unbind();
        }
        
        @Override
        public void onClose(RenderHandle element) {
            AbstractLayoutElement hud = element.getTarget();
            removeElement((hud));
        }
        
        @Override
        public void onReset() {
            retainFirstElement();
        }
    }

    // The first element is cast to ItemCounterElement, then rendered, then given its HUD-overlay
    // pass.
    @Override
    public void renderLayer(OverlayType layer) {
        super.renderLayer(layer);
        ItemCounterElement root = (ItemCounterElement) getFirstElement();
        root.render(layer);
        root.updateHudOverlay(layer);
    }

    // Performs the module's setup: it registers listeners, loads and builds the counters, and
    // exposes the endpoint. The layout and wrapper are created last, so the rebuild here runs
    // before layout exists, and the roots it makes are added to the layout afterwards.
    @Override
    public void onClose() {
        graphService.register(new UpdateItemCounterSettingFEListener(this));
        graphService.register(new AddItemCounterListener(this));
        graphService.register(new RemoveItemCounterSettingHandler(this));
        graphService.register(new UpdateItemCounterOrderingListener(this));
        
        loadConfig();
        rebuild();
        pushTextBatches();
        
        // A slug that does not resolve fails right away. A valid one is queued and answered during
        // a later screen render.
        EndpointRegistry2.getInstance().register(HttpMethod2.GET, "/minecraft-item/{slug}", (request, callback) -> {
            String itemSlug = request.lookup("slug");
            class_1799 item = stackFromSlug(itemSlug);
            
            if (item == null) {
                callback.onFailure("Item does not exist!: " + itemSlug);
                return;
            }
            
            enqueue(item, callback);
        });
    
        // Queued item texture requests are rendered during screen rendering
        ScreenRenderListener.beforeOverlay.register((ScreenRenderListener) (screen, matrices) -> {
            // If no readback feature is available, the queue is left untouched and retried on the
            // next render.
            ItemReadbackFeature readback = GuiceServices.getInstance(ItemReadbackFeature.class);
            if (readback == null) {
                return;
            }
            ItemTextureRequest itemTextureRequest;
            // Drains every queued request per frame. The loop copies each request into a local so
            // the lambdas capture a variable that is not reassigned.
            while ((itemTextureRequest = pendingRequests.poll()) != null) {
                ItemTextureRequest request = itemTextureRequest;
                readback.requestPng(
                        request.stack,
                        pngBytes -> respondWithPng(pngBytes, request),
                        e -> request.callback.onFailure("Failed to render " + request.stack.method_7909())
                );
            }
        });
        
        layout = new ThicknessFlowLayout(new SizedWidget(), 0, FlowLayout.FlowDirection.DOWN);
        wrapper = new WrappedElement(getFirstElement(), layout);
        layout.alignLeft();
        layout.alignTop();
        layout.setSpacing(4);
        layout.setTail(4);
        layout.setHeader(4);
        layout.setPadding(8);
        
        for (ItemCounterOverlay counter : overlays) {
            layout.addChild(counter.getRoot());
        }
        
        // Forces the first post-setup tick to apply the overlays.
        this.applied = false;
    }
    
    public void markUnapplied() {
        this.applied = false;
    }
    
    // Maps HORIZONTAL to a rightward flow and VERTICAL to a downward flow, then flushes the
    // resource manager when one exists.
    public void applyLayoutDirection() {
        switch (this.config.displayMode) {
            case HORIZONTAL -> layout.setFlowDirection(FlowLayout.FlowDirection.RIGHT);
            case VERTICAL -> layout.setFlowDirection(FlowLayout.FlowDirection.DOWN);
        }
        if (this.resourceManager != null) {
            this.resourceManager.flush();
        }
    }
    
    // Shows or hides each overlay's widget according to the enabled flag of its counter's
    // position, read through widgetConfigs.
    protected void syncVisibility() {
        for (ItemCounterOverlay counter : overlays) {
            Widget widget = counter.getRoot();
            setWidgetVisible(this.widgetConfigs.get(widget).get().enabled, widget);
        }
    }
    
    // Calling this repeatedly is harmless: a handle is acquired only when none exists, and
    // released only when one exists.
    protected void setWidgetVisible(boolean value, Widget widget) {
        RenderHandle original = resourceManager.find(widget);
        
        if (value) {
            if (original == null) {
                resourceManager.acquire(widget);
            }
        } else {
            if (original != null) {
                resourceManager.release(original);
            }
        }
    }

    // Returns the live list, so changes made by callers skip rebuild and saveConfig.
    public List<HudSettingsEntry> getCounters() {
        return counters;
    }

    // Writes the current counters back into extraData before the superclass reset runs.
    @Override
    public void onConfigReset() {
        config.extraData.put("Config", gson.toJsonTree(counters, COUNTER_LIST_TYPE));
        super.onConfigReset();
    }

    // The @Order values place the title first, then the display settings, the background, and the
    // custom-counter group last.
    public static class ItemCounterSettings extends ModuleConfig {
        @Order(value = 10)
        public ModDescriptor titleGroup = new ModDescriptor("wish.titles.itemcounter");

        @SettingInfo(key = "displayMode", translationKey = "wish.commonterm.displaymode", defaultValue = "horizontal", order = @Order(value = 11))
        public DisplayMode displayMode;

        @SettingInfo(key = "textAlignment1", translationKey = "wish.commonterm.textalignment", defaultValue = "embed", order = @Order(value = 12))
        public TextAlignment textAlignment;

        @SettingInfo(key = "skipZero", translationKey = "wish.modules.itemcounter.skipZero", defaultValue = "true", order = @Order(value = 13))
        public boolean skipZero;

        @ConfigOption(order = @Order(value = 20))
        @HudPosition(anchor = Anchor.BOTTOM_CENTER, offsetX = 151.0)
        public BackgroundConfig background;

        @Order(value = 130)
        public ModDescriptor customCountersGroup = new ModDescriptor("wish.titles.customItemCounters");

        @Order(value = 131)
        public OverlayElement overlayElement = OverlayElement.ITEM_COUNTER;

        public enum DisplayMode {
            @EnumOption(key = "horizontal", translationKey = "wish.commonterm.horizontal")
            HORIZONTAL,
            @EnumOption(key = "vertical", translationKey = "wish.commonterm.vertical")
            VERTICAL
        }

        public enum TextAlignment {
            @EnumOption(key = "bottom", translationKey = "wish.commonterm.bottom")
            BOTTOM,
            @EnumOption(key = "left", translationKey = "wish.commonterm.left")
            LEFT,
            @EnumOption(key = "right", translationKey = "wish.commonterm.right")
            RIGHT,
            @EnumOption(key = "top", translationKey = "wish.commonterm.top")
            TOP,
            @EnumOption(key = "embed", translationKey = "wish.commonterm.embed")
            EMBED
        }
    }
}
