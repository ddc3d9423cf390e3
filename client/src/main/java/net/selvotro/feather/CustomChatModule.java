/*
 * Swaps the game's chat HUD for a CustomChatHud while the module is loaded and puts a plain
 * class_338 back on unload. It adds copy-on-click, translation, an inline calculator, control over
 * secure-chat indicators, a search key, a key that hides the chat, and named chat tabs stored as
 * JSON. On reload, config values are copied into ObservedValue fields, and the selected tab
 * becomes a MessageFilter in messageVisibility, with filterRevision bumped for each rebuilt
 * filter. initialize registers the listeners and calls onReload. onLoad loads the tabs, reloads
 * and then swaps the HUD. The nested preview element lets the chat be resized in layout mode and
 * writes that size back to the chat scale and width options.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_124;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_408;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CustomChat functionality.
 */
@ThemeBinding(
        primaryType = ModuleType.CUSTOM_CHAT,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.customchat",
                iconUrl = "https://cdn.example/assets/game/mods/customchat.svg",
                description = "wish.moduledescription.customchat",
                sides = Module.Category.HUD,
                dependencies = CustomMenu.CHAT_TABS
        )
)
@HudModule(
        hudElements = @ModuleInfo3(moduleClass = CustomChatModule.ChatPreviewElement.class),
        disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT
)
public class CustomChatModule extends HudModule2<CustomChatModule.CustomChatSettings> {

    /**
     * Logs chat tab files that could not be read; loadChatTabs catches those errors instead of
     * rethrowing them.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("CustomChat");

    /**
     * Default line limit published through scrollbackLimit when unlimitedScrollback is off.
     */
    public static final int DEFAULT_SCROLLBACK_LIMIT = 100;
    /**
     * Limit published through scrollbackLimit when unlimitedScrollback is on.
     */
    public static final int UNLIMITED_SCROLLBACK_LIMIT = 100000;

    /**
     * Incremented on resource reload and after each onReload as a change signal.
     */
    private final ObservedValue<Integer> updateCounter = new ObservedValue<>(0);
    /**
     * Bumped at the end of each updateTabFilter call, after messageVisibility already holds the
     * new filter, so a change of this value means a fresh filter is ready.
     */
    private final ObservedValue<Integer> filterRevision = new ObservedValue<>(0);
    /**
     * Copied from config inside the onReload task on the scheduler executor; until that task first
     * runs it holds the declared default.
     */
    private final ObservedValue<Integer> scrollbackLimit = new ObservedValue<>(DEFAULT_SCROLLBACK_LIMIT);
    private final ObservedValue<Boolean> searchEnabled = new ObservedValue<>(true);
    private final ObservedValue<Boolean> avatarsEnabled = new ObservedValue<>(true);
    private final ObservedValue<Boolean> circularAvatars = new ObservedValue<>(false);
    private final ObservedValue<Boolean> alignChat = new ObservedValue<>(true);
    /**
     * Handed to each CustomChatHud that swapChatGui creates.
     */
    private final ChatOptionsProperties gameOptions;
    /**
     * Built in the constructor with this module, and used by matchesMessageFilter to decide
     * whether a message is the player's own.
     */
    private final ChatMessageProcessor messageProcessor;
    /**
     * Put in front of translated text, giving a green tag followed by the result in aqua.
     */
    private static final String TRANSLATED_PREFIX = ChatColor.GREEN + "[Translated] " + ChatColor.AQUA;
    /**
     * Shown in chat instead of a result when the translation future completes with an error.
     */
    private static final String TRANSLATION_ERROR = ChatColor.RED + "There was an error translating this message. Please try again.";

    private final RenderGraphService messagingHandler;
    private final ThemeRefreshListener chatTabsDispatcher;
    private final WishScreenRouter router;
    private final KeyBindHandler keyBindRegistry;
    /**
     * Time of the last accepted translateMessage call, in Platform2.millis units; requests less
     * than 300 after it are dropped.
     */
    private long lastTranslationTime;

    private final class_310 minecraft;
    private final TranslationService translator;
    private final TaskScheduler scheduler;

    /**
     * Accepts every message until updateTabFilter replaces it with a filter built from the
     * selected tab.
     */
    private final ObservedValue<MessageFilter> messageVisibility = new ObservedValue<>(message -> true);

    /**
     * Only the path is fixed in the constructor; loadChatTabs reads the file and saveChatTabs
     * writes it.
     */
    @NotNull
    private final File chatTabsFile;
    /**
     * Kept in ascending getOrdering order after each load, save, add and remove; getChatTabs hands
     * out this same list.
     */
    private final List<ChatTab> chatTabs = new ArrayList<>();
    /**
     * Serialized so that onNext calls made from different threads are delivered one at a time; it
     * emits the shared SharedHolder instance after each load and save.
     */
    private final Subject<SharedHolder> tabChanges = PublishSubject.<SharedHolder>create().toSerialized();
    /**
     * Emits true each time the focus-search key is pressed while the chat screen is open; the key
     * listener consumes that key event.
     */
    private final Subject<Boolean> searchKeyPressed = PublishSubject.create();
    @NotNull
    private ObservedValue<Optional<ChatTab>> selectedTab = new ObservedValue<>(Optional.empty());

    @Nullable
    private ChatMessage hoveredMessage;
    /**
     * Time of the last copy, from System.currentTimeMillis, used for a 300 ms debounce.
     */
    private long lastCopyTime;

    /**
     * This class handles Custom Chat.
     */
    @Inject
    CustomChatModule(
            class_310 minecraft,
            ChatSenderFinder parser,
            ChatOptionsProperties gameOptions,
            TaskScheduler scheduler,
            TranslationService translator,
            @NotNull ThemeRefreshListener chatTabsDispatcher,
            @NotNull KeyBindHandler keyBindRegistry,
            WishScreenRouter router,
            @FeatherPathModule.MiscDir Path dataDir,
            @NotNull RenderGraphService messagingHandler) {
        this.minecraft = minecraft;
        this.gameOptions = gameOptions;
        // The processor gets a reference to this module while the constructor is still running, so
        // it must not expect the fields set after this line to be ready at that point.
        this.messageProcessor = new ChatMessageProcessor(this, minecraft, parser);
        this.keyBindRegistry = keyBindRegistry;
        this.messagingHandler = messagingHandler;
        this.translator = translator;
        this.scheduler = scheduler;
        this.lastTranslationTime = 0;
        this.router = router;
        this.chatTabsDispatcher = chatTabsDispatcher;
        // Nothing is read here; the tabs stay empty until onLoad calls loadChatTabs.
        this.chatTabsFile = dataDir.resolve("chat_tabs.json").toFile();
    }

    @Override
    public void onLoad() {
        // Tabs are loaded before onReload so that the filter rebuilt in the reload task sees the
        // stored tabs, and the HUD is swapped last, once all state is ready.
        super.onLoad();
        loadChatTabs();
        onReload();
        swapChatGui(true);
    }

    @Override
    public void onUnload() {
        // The vanilla HUD goes back in first. Then chatHidden, which is transient runtime state,
        // is cleared so the chat is not left hidden after the module is off.
        swapChatGui(false);
        config.chatHidden = false;
        this.hoveredMessage = null;
        super.onUnload();
    }

    /**
     * Creates new chat and replaces existing.
     *
     * @param custom Custom or vanilla
     */
    private void swapChatGui(boolean custom) {

        // swapChatGui is a no-op when the installed HUD already matches the request. For example,
        // custom=true with a CustomChatHud installed gives true == true and returns at once, so
        // calling it twice does no harm.
        class_338 oldChat = MinecraftHelper.getChatHud();
        if (oldChat instanceof CustomChatHud == custom) {
            return;
        }

        class_338 newChat = custom
                ? new CustomChatHud(minecraft, gameOptions, this)
                : new class_338(minecraft);
        // The value returned by the old HUD's method_58745 is handed to the new HUD's method_58743
        // before the swap.
        newChat.method_58743(oldChat.method_58745());

        // The new HUD is installed into minecraft.field_1705.field_2021, and the old one is closed
        // only after it has been replaced.
        minecraft.field_1705.field_2021 = newChat;
        ((ObservableMessageSource) oldChat).close();
    }

    public void setHoveredMessage(ChatMessage message) {
        this.hoveredMessage = message;
    }

    /**
     * Clears the hover only by identity match, so a late clear from a message that is no longer
     * hovered does not wipe a newer hover set by another message.
     */
    public void clearHoveredMessage(ChatMessage message) {
        if (this.hoveredMessage == message) {
            this.hoveredMessage = null;
        }
    }

    /**
     * Returns false when the module is disabled, nothing is hovered or the copy key is not
     * bindable, which leaves the input to other handlers.
     */
    public boolean copyHoveredMessage() {
        if (!isEnabled3() || this.hoveredMessage == null || !config.copyOnClickKey.isBindable()) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Triggers inside the 300 ms window still return true but copy nothing. For example, a
        // copy at 1000 ms and another trigger at 1200 ms gives 200 < 300, so the second is only
        // consumed; a trigger at 1350 copies again.
        if (now - lastCopyTime < 300) {
            return true;
        }
        lastCopyTime = now;
        // Colour codes are stripped from the display name's text before it reaches the clipboard,
        // and a translated confirmation line is then added to chat.
        Platform2.setClipboardText(TextFormatUtil.stripColorCodes(this.hoveredMessage.getDisplayName().toString()));
        ChatUtil.sendChatMessage(MinecraftHelper.getChatHud(), TextUtils.translatable("wish.chat.copy"));
        return true;
    }

    public void translateMessage(ChatMessage message) {
        // Unlike copying, a throttled call returns with no signal at all, so callers cannot tell
        // whether a translation was started.
        if (!isEnabled3() || !config.doTranslation) {
            return;
        }
        long now = Platform2.millis();
        if (now - lastTranslationTime < 300) {
            return;
        }
        lastTranslationTime = now;
        // Starts an async translation of the colour-stripped text. The completion callback runs on
        // the scheduler executor and posts either the prefixed result or the error text.
        translator.translateAsync(TextFormatUtil.stripColorCodes(message.getDisplayName().toString()))
                .whenCompleteAsync((result, error) -> {
                    // The chat line is posted only when minecraft.field_1724 is non-null at the
                    // time the future completes.
                    if (minecraft.field_1724 != null) {
                        ChatUtil.sendChatMessage(MinecraftHelper.getChatHud(),
                                TextUtils.literal(error == null ? TRANSLATED_PREFIX + result : TRANSLATION_ERROR));
                    }
                }, scheduler.getExecutor());
    }

    /**
     * Evaluate a math expression sent as chat text.
     *
     * @param text chat text
     * @return true if consumed
     */
    public boolean evaluateCalc(String text) {
        // Only text that starts with "=" is handled. For example, "=2+3, 4*5" gives the expression
        // "2+3, 4*5", which is echoed once in the input colour.
        if (!isEnabled3() || !config.chatCalcEnabled || !text.startsWith("=")) {
            return false;
        }
        String expression = text.substring(1).trim();
        class_338 chat = MinecraftHelper.getChatHud();
        ChatUtil.sendChatMessage(chat, TextUtils.literal(config.chatCalcInput.toString + expression));
        // Locale.ROOT symbols give a '.' decimal separator. Pattern "0" with chatCalcPlaces 3
        // formats 2/3 as 0.667 and 5.0 as 5, because trailing zeros are not forced.
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setMaximumFractionDigits(config.chatCalcPlaces);
        // The limit -1 keeps trailing empty pieces, so "=1+1," passes both "1+1" and an empty
        // string to the evaluator.
        for (String equation : expression.split(",", -1)) {
            try {
                // Each piece is lowercased in the root locale and evaluated with
                // minecraft.field_1724 passed in.
                double result = MathExpressions.evaluate(equation.toLowerCase(Locale.ROOT), minecraft.field_1724);
                // NaN and infinite results are turned into an exception, so they show up in the
                // error colour like any other failure.
                if (!Double.isFinite(result)) {
                    throw new IllegalArgumentException("Result is not finite");
                }
                ChatUtil.sendChatMessage(chat, TextUtils.literal(config.chatCalcOutput.toString + format.format(result)));
            } catch (RuntimeException exception) {
                ChatUtil.sendChatMessage(chat, TextUtils.literal(config.chatCalcError.toString + exception.getMessage()));
                break;
            }
        }
        return true;
    }

    /**
     * Is this tag visible?
     *
     * @param tag Message tag
     * @return is display
     */
    public boolean isTagVisible(Countable tag) {
        // Tags that are not ChatMessageTag are always shown.
        if (!(tag instanceof ChatMessageTag)) {
            return true;
        }
        // The label string decides which option applies. "Not Secure" and "Chat Error" follow
        // hideRedIndicators, "Modified" follows hideYellowIndicators, "System" follows
        // hideGreyIndicators, and any other label is always shown.
        String type = ((ChatMessageTag) tag).getTag().comp_902();
        if ("Not Secure".equals(type) || "Chat Error".equals(type)) {
            return !config.hideRedIndicators;
        } else if ("Modified".equals(type)) {
            return !config.hideYellowIndicators;
        } else {
            return !"System".equals(type) || !config.hideGreyIndicators;
        }
    }

    /**
     * True only for a ChatMessageWrapper whose wrapped vanilla message the processor reports as
     * the player's own; the tab filter uses this to keep own messages.
     */
    public boolean matchesMessageFilter(ChatMessage message) {
        return message instanceof ChatMessageWrapper
                && messageProcessor.isOwnMessage(((ChatMessageWrapper) message).getVanillaMessage());
    }

    /**
     * This getter and the three below return the same observed fields that onReload writes, typed
     * as ValueObservable.
     */
    public ValueObservable<Integer> getScrollbackLimit() {
        return scrollbackLimit;
    }

    public ValueObservable<Boolean> getSearchEnabled() {
        return searchEnabled;
    }

    public ValueObservable<Boolean> getAvatarsEnabled() {
        return avatarsEnabled;
    }

    public ValueObservable<Boolean> getCircularAvatars() {
        return circularAvatars;
    }

    public ValueObservable<Boolean> getAlignChat() {
        return alignChat;
    }

    /**
     * When the file is missing, the current list is left as it is, but the filter is still rebuilt
     * and presets and a change event are still sent.
     */
    public void loadChatTabs() {
        if (chatTabsFile.exists()) {
            try {
                // An anonymous Guava TypeToken subclass keeps the generic List<ChatTab> type so
                // the reader can build ChatTab elements.
                List<ChatTab> loadedChatTabs = (List<ChatTab>) Sources.fromFile(chatTabsFile)
                        .read(new TypeToken<List<ChatTab>>() {}.getType());

                // The list is cleared only after the read has succeeded, so a failed read keeps
                // the previous tabs; a null result leaves the list empty.
                chatTabs.clear();
                if (loadedChatTabs != null) {
                    chatTabs.addAll(loadedChatTabs);
                }

                sortChatTabs();
            } catch (Exception exception) {
                // The error is logged and not rethrown, so the filter refresh and notifications
                // below still run.
                logger.error("Could not load chat tabs", exception);
            }
        }
        updateTabFilter();
        // Sends the tab list to the dispatcher and then notifies tabChanges observers.
        chatTabsDispatcher.publishPresets(chatTabs);
        tabChanges.onNext(SharedHolder.getInstance());
    }

    /**
     * Sorts, creates the parent folders, writes the list as JSON, then rebuilds the filter and
     * emits a change. Unlike loadChatTabs, it does not publish presets to the dispatcher.
     */
    public void saveChatTabs() {
        sortChatTabs();
        chatTabsFile.getParentFile().mkdirs();
        Sources.fromFile(chatTabsFile).writeJson(chatTabs);
        updateTabFilter();
        tabChanges.onNext(SharedHolder.getInstance());
    }

    @Override
    public void initialize() {
        // On resource reloads the update counter is bumped only while the module is enabled.
        ReloadListener.reloadEvent.register(() -> {
            if (isEnabled3()) {
                updateCounter.set(updateCounter.get() + 1);
            }
        });

        // Opening CHAT_TABS through the router builds the chat tabs screen.
        router.register(WishUiDestination.CHAT_TABS, argument -> Screens2.chatTabsScreen());

        InputEvents.cancelableKeyEvents.register((key, scanCode, action, mods) -> {
            // Proceeds only on action 1, a key press, while a class_408 screen is open, search is
            // on, chat is not hidden and the chat opacity option is above 0.
            if (!isEnabled3() || !config.chatSearch || config.chatHidden
                    || GameOptionsWrapper.getInstance().getChatOpacityOption().getValue() <= 0.0
                    || action != 1 || !(MinecraftHelper.getCurrentScreen() instanceof class_408)) {
                return false;
            }
            KeyCombo bind = config.focusSearchKey;
            // Only the pressed key is compared with the keys of the combo, and the combo must also
            // be bindable; returning true consumes the key event.
            if (Arrays.stream(bind.getKeys()).noneMatch(k -> k == key) || !bind.isBindable()) {
                return false;
            }
            searchKeyPressed.onNext(true);
            return true;
        });

        messagingHandler.register(new CreateChatTabHandler(this));

        // Registered with a supplier, so the current config.toggleChatKey is read each time rather
        // than captured once here.
        keyBindRegistry.register(() -> config.toggleChatKey, () -> {
            // Toggling works only with no screen open. chatHidden is reset by onUnload.
            if (!isEnabled3() || MinecraftHelper.getCurrentScreen() != null) {
                return;
            }
            config.chatHidden = !config.chatHidden;
            ChatUtil.sendChatMessage(MinecraftHelper.getChatHud(), TextUtils.literal(
                    config.chatHidden ? "Chat hidden. Use the chat visibility key again to show it." : "Chat shown."));
        });

        // The chat tab menu opens only while minecraft.field_1724 is non-null.
        keyBindRegistry.register(() -> config.chatTabMenuKey, () -> {
            if (!isEnabled3() || minecraft.field_1724 == null) {
                return;
            }
            openChatTabMenu();
        });

        SelectionListener.SELECTION_EVENT.register(selection -> {
            if (!isEnabled3()) {
                return;
            }

            // "chatTabs" is the key given in the settings class's ComponentStyle, so picking that
            // entry opens the tab menu.
            if (selection.equals("chatTabs")) {
                openChatTabMenu();
            }
        });

        // Sends the tab presets to the dispatcher again on each ready event while the module is
        // enabled.
        PlayerHandlerListener.readyEvent.register((entity, level) -> {
            if (isEnabled3()) {
                chatTabsDispatcher.publishPresets(chatTabs);
            }
        });

        // Runs a first reload so the observed fields reflect the config right after
        // initialization.
        onReload();
    }

    @Override
    public void onReload() {
        super.onReload();
        // The observed values change on the scheduler's executor, so subscribers may see the new
        // settings only after onReload returns.
        scheduler.getExecutor().execute(() -> {
            // With unlimitedScrollback true the limit becomes 100000; otherwise it becomes 100.
            scrollbackLimit.set(config.unlimitedScrollback ? UNLIMITED_SCROLLBACK_LIMIT : DEFAULT_SCROLLBACK_LIMIT);
            searchEnabled.set(config.chatSearch);
            avatarsEnabled.set(config.displayChatAvatars);
            circularAvatars.set(config.circularAvatars);
            alignChat.set(config.alignChat);
            // Rebuilding the filter here drops a selected tab that has been untoggled since the
            // last build.
            updateTabFilter();
            // The counter is bumped last, so anyone reacting to it sees every value above already
            // updated.
            updateCounter.set(updateCounter.get() + 1);
        });
    }

    private void updateTabFilter() {
        // Keeps the selection only if that tab is still toggled. For example, a selected tab whose
        // toggle was turned off leaves Optional.empty in selectedTab.
        Optional<ChatTab> tab = selectedTab.get().filter(ChatTab::isToggled);
        selectedTab.set(tab);

        // The filter captures the tab chosen at this call but reads chatTabsEnabled and
        // chatTabShowOwnMessage each time it runs. If tabs are off or none is selected, every
        // message passes. Otherwise a message passes when the tab matches its stripped text, or
        // when it is the player's own and that option is on.
        messageVisibility.set(message -> {
            if (!config.chatTabsEnabled.get() || !tab.isPresent()) {
                return true;
            }
            if (tab.get().matches(TextFormatUtil.stripColorCodes(message.getDisplayName().toString()))) {
                return true;
            }
            return config.chatTabShowOwnMessage && matchesMessageFilter(message);
        });
        filterRevision.set(filterRevision.get() + 1);
    }

    public Optional<ChatTab> getSelectedTab() {
        return selectedTab.get();
    }

    public Observable<Optional<ChatTab>> observeSelectedTab() {
        return selectedTab.observeValue();
    }

    public Observable<SharedHolder> observeTabChanges() {
        return tabChanges;
    }

    /**
     * Finds the first tab whose name equals tabName, with null names compared by Objects.equals;
     * other tabs with the same name are never touched.
     */
    public void updateTab(@Nullable String tabName, @Nullable ChatTab payload) {
        ChatTab selected = chatTabs.stream()
                .filter(tab -> Objects.equals(tab.getName(), tabName))
                .findFirst()
                .orElse(null);
        // Adds the payload when tabName is null, or when no tab has that name and the payload is
        // null or has that same name. For example, ("PvP", tab "PvP") with no "PvP" tab adds it;
        // ("PvP", null) does nothing; ("Old", tab "New") with no "Old" tab throws.
        if (tabName == null || (selected == null && (payload == null || payload.getName().equals(tabName)))) {
            if (payload != null) {
                addChatTab(payload);
            }
        } else if (selected == null) {
            throw new IllegalArgumentException("Chat Tab not found");
        } else if (payload != null) {
            // Fields are copied into the existing object rather than swapping objects, so the
            // instance held in selectedTab stays the one in the list; the change is then saved.
            selected.setName(payload.getName());
            selected.setToggled(payload.isToggled());
            selected.setOrdering(payload.getOrdering());
            selected.setInclusive(payload.isInclusive());
            selected.setMatchAll(payload.isMatchAll());
            selected.setChecks(payload.getChecks());
            saveChatTabs();
        } else {
            // A null payload for an existing name removes that tab.
            removeChatTab(selected);
        }
    }

    public Observable<Boolean> observeSearchKey() {
        return searchKeyPressed;
    }

    public void openChatTabMenu() {
        if (!isEnabled3()) {
            return;
        }
        router.open(WishUiDestination.CHAT_TABS);
    }

    /**
     * Returns the live list; changes made through it are stored only once saveChatTabs runs.
     */
    public List<ChatTab> getChatTabs() {
        return chatTabs;
    }

    public void sortChatTabs() {
        // List.sort is stable, so tabs with equal ordering keep their current relative order.
        chatTabs.sort(Comparator.comparingInt(ChatTab::getOrdering));
    }

    public void addChatTab(ChatTab tab) {
        // No name check is made, so two tabs may share a name, and updateTab then reaches only the
        // first of them.
        chatTabs.add(tab);
        sortChatTabs();
        saveChatTabs();
    }

    public void removeChatTab(ChatTab tab) {
        // A removed tab that is selected is unselected first, which also rebuilds the filter, so
        // the filter never keeps a removed tab.
        if (selectedTab.get().orElse(null) == tab) {
            setSelectedTab(Optional.empty());
        }
        chatTabs.remove(tab);
        sortChatTabs();
        saveChatTabs();
    }

    public void setSelectedTab(@NotNull Optional<ChatTab> tab) {
        // updateTabFilter may clear the new selection again if the tab is not toggled.
        selectedTab.set(tab);
        updateTabFilter();
    }

    /**
     * Should use smoothed chat.
     *
     * @return smooth chat enabled
     */
    public boolean shouldSmoothChat() {
        // Smoothing applies only when enabled and ExordiumCompat.isDetected() returns false.
        return config.smoothChat && !ExordiumCompat.isDetected();
    }

    @ComponentStyle(style = @ThemeProperty(key = "chatTabs", label = "wish.titles.chatTabs", description = "https://cdn.example/assets/game/hudselection/chattabs2.svg", order = 2))
    public static final class CustomChatSettings extends ModuleConfig {

        //=== Chat Settings ===//
        @Order(value = 120)
        public ModDescriptor chatOptionsHeader = new ModDescriptor("wish.titles.chatsettings");
        @SettingInfo(key = "WISH_keyToggleChat", translationKey = "wish.modules.chatoptions.keyToggleChat", defaultValue = "0", order = @Order(value = 121))
        public KeyCombo toggleChatKey;
        /**
         * Transient, so it is not stored with the settings; it is flipped by the toggle key and
         * reset in onUnload.
         */
        public transient boolean chatHidden;
        @SettingInfo(key = "unlimitedScrollback", translationKey = "wish.modules.chatoptions.unlimitedScrollback", defaultValue = "true", order = @Order(value = 123))
        public boolean unlimitedScrollback;
        /**
         * KeyCombo checked for isBindable by copyHoveredMessage; the default is a comma-separated
         * key list.
         */
        @SettingInfo(key = "WISH_copyOnClick", translationKey = "wish.modules.chatoptions.copyOnClick", defaultValue = "17,100002", order = @Order(value = 124))
        public KeyCombo copyOnClickKey;
        /**
         * Also used as the fill colour of each preview row in ChatPreviewElement.
         */
        @SettingInfo(key = "WISH_backgroundColor", translationKey = "wish.commonterm.backgroundcolor", defaultValue = "0/0/0/128", order = @Order(value = 125))
        public Color backgroundColor;
        @SettingInfo(key = "WISH_textShadow", translationKey = "wish.commonterm.textshadow", defaultValue = "true", order = @Order(value = 126))
        public boolean textShadow;
        @SettingInfo(key = "WISH_keepHistory", translationKey = "wish.modules.chatoptions.keepHistory", defaultValue = "true", order = @Order(value = 127))
        public boolean keepHistory;

        @Order(value = 130)
        public ModDescriptor stackMessagesHeader = new ModDescriptor("wish.titles.stackmessages");
        @SettingInfo(key = "WISH_stackMessages", translationKey = "wish.modules.chatoptions.stackMessages", defaultValue = "true", order = @Order(value = 131))
        public boolean stackMessages;
        @SettingInfo(key = "WISH_consecutiveMessagesOnly", translationKey = "wish.modules.chatoptions.consecutiveMessagesOnly", defaultValue = "false", dependsOn = @Dependency(key = "WISH_stackMessages"), order = @Order(value = 132))
        public boolean consecutiveMessagesOnly;

        @Order(value = 140)
        public ModDescriptor mentionsHeader = new ModDescriptor("wish.titles.mentions");
        @SettingInfo(key = "WISH_mentionHighlight", translationKey = "wish.modules.chatoptions.mentionHighlight", defaultValue = "false", order = @Order(value = 141))
        public boolean mentionHighlight;
        @SettingInfo(key = "WISH_mentionHighlightBackground", translationKey = "wish.modules.chatoptions.mentionHighlightBackground", defaultValue = "true", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 142))
        public boolean mentionHighlightBackground;
        @SettingInfo(key = "WISH_mentionBackgroundColor", translationKey = "wish.commonterm.backgroundcolor", defaultValue = "0/235/0/145", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 143))
        public Color mentionBackgroundColor;
        @SettingInfo(key = "WISH_mentionHighlightChangeTextColor", translationKey = "wish.modules.chatoptions.mentionHighlightChangeTextColor", defaultValue = "false", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 144))
        public boolean mentionChangesTextColor;
        @SettingInfo(key = "WISH_mentionTextColor", translationKey = "wish.modules.chatoptions.mentionTextColor", defaultValue = "green", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 145))
        @FieldMarker2
        public ChatColor mentionTextColor;
        @SettingInfo(key = "WISH_mentionBold", translationKey = "wish.modules.chatoptions.mentionBold", defaultValue = "false", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 146))
        public boolean mentionBold;
        @SettingInfo(key = "WISH_mentionOwnMessage", translationKey = "wish.modules.chatoptions.mentionOwnMessage", defaultValue = "false", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 147))
        public boolean mentionOwnMessage;
        @SettingInfo(key = "WISH_mentionSound", translationKey = "wish.modules.chatoptions.mentionSound", defaultValue = "true", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 148))
        public boolean mentionSound;
        @SettingInfo(key = "WISH_mentionSoundVolume", translationKey = "wish.modules.chatoptions.mentionSoundVolume", defaultValue = "80", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 149))
        @Range(min = 1)
        public int mentionSoundVolume;
        @SettingInfo(key = "WISH_customMentionTriggers", translationKey = "wish.titles.mentionTriggers", defaultValue = "false", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 150))
        public boolean customMentionTriggers;
        /**
         * This trigger and the two below are limited to 0..32 characters by TextLength and shown
         * only when mention highlighting is on.
         */
        @SettingInfo(key = "WISH_customTriggerText1", translationKey = "wish.modules.chatoptions.customTriggerText", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 151))
        @TextLength(min = 0, max = 32)
        public String customTrigger1;
        @SettingInfo(key = "WISH_customTriggerText2", translationKey = "wish.modules.chatoptions.customTriggerText", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 152))
        @TextLength(min = 0, max = 32)
        public String customTrigger2;
        @SettingInfo(key = "WISH_customTriggerText3", translationKey = "wish.modules.chatoptions.customTriggerText", dependsOn = @Dependency(key = "WISH_mentionHighlight"), order = @Order(value = 153))
        @TextLength(min = 0, max = 32)
        public String customTrigger3;

        @Order(value = 160)
        public ModDescriptor secureChatColorsHeader = new ModDescriptor("wish.titles.securechatcolors");
        @SettingInfo(key = "WISH_hideRedIndicators", translationKey = "wish.modules.chatoptions.hideRedIndicators", defaultValue = "false", order = @Order(value = 161))
        public boolean hideRedIndicators;
        @SettingInfo(key = "WISH_hideYellowIndicators", translationKey = "wish.modules.chatoptions.hideYellowIndicators", defaultValue = "false", order = @Order(value = 162))
        public boolean hideYellowIndicators;
        @SettingInfo(key = "WISH_hideGreyIndicators", translationKey = "wish.modules.chatoptions.hideGreyIndicators", defaultValue = "false", order = @Order(value = 163))
        public boolean hideGreyIndicators;

        //=== Mod Settings ===//
        @Order(value = 0)
        public ModDescriptor generalHeader = new ModDescriptor("wish.titles.general");
        /**
         * Used as the preview element's AnchoredPosition; its scale is read by that element's size
         * and scale methods.
         */
        @ConfigOption(order = @Order(value = 1))
        @HudPosition(anchor = Anchor.BOTTOM_LEFT, offset = -40.0, title = "wish.titles.moveablechat", scalable = false)
        public AnchoredPosition chatPosition;
        @SettingInfo(key = "removeAngleBrackets", translationKey = "wish.modules.customchat.removeAngleBrackets", defaultValue = "false", order = @Order(value = 2))
        public boolean removeAngleBrackets;
        @SettingInfo(key = "chatSearch", translationKey = "wish.modules.customchat.chatSearch", defaultValue = "true", order = @Order(value = 3))
        public boolean chatSearch;
        /**
         * Read by the key listener in initialize, which also requires chatSearch to be on.
         */
        @SettingInfo(key = "focusSearchKey", translationKey = "wish.modules.customchat.focusSearchKey", dependsOn = @Dependency(key = "chatSearch"), defaultValue = "17,70", order = @Order(value = 5))
        public KeyCombo focusSearchKey;
        @SettingInfo(key = "edgelessChat", translationKey = "wish.modules.customchat.edgelessChat", defaultValue = "true", order = @Order(value = 4))
        public boolean edgelessChat;

        //=== Smooth Chat ===//
        @Order(value = 10)
        public ModDescriptor smoothChatHeader = new ModDescriptor("wish.titles.smoothchat");
        @SettingInfo(key = "smoothChat", translationKey = "wish.modules.customchat.smoothChat", defaultValue = "true", order = @Order(value = 11))
        public boolean smoothChat;
        @SettingInfo(key = "speed", translationKey = "wish.modules.customchat.speed", defaultValue = "200", dependsOn = @Dependency(key = "smoothChat"), order = @Order(value = 12))
        @Range(max = 500, min = 10)
        public int smoothSpeed;
        @SettingInfo(key = "smoothInputBar", translationKey = "wish.modules.customchat.smoothInputBar", defaultValue = "true", order = @Order(value = 13))
        public boolean smoothInputBar;
        @SettingInfo(key = "smoothInputDuration", translationKey = "wish.modules.customchat.smoothInputDuration", defaultValue = "170", dependsOn = @Dependency(key = "smoothInputBar"), order = @Order(value = 14))
        @Range(max = 500, min = 10)
        public int smoothInputDuration;
        @SettingInfo(key = "smoothInputOffset", translationKey = "wish.modules.customchat.smoothInputOffset", defaultValue = "8", dependsOn = @Dependency(key = "smoothInputBar"), order = @Order(value = 15))
        @Range(max = 32, min = 1)
        public int smoothInputOffset;
        @SettingInfo(key = "inputEasing", translationKey = "wish.modules.customchat.inputEasing", defaultValue = "other", order = @Order(value = 16))
        public EasingType2 inputEasing;
        /**
         * Shown only while inputEasing holds the "other" key.
         */
        @SettingInfo(key = "otherEasing", translationKey = "wish.modules.customchat.otherEasing", defaultValue = "inOutQuad", dependsOn = @Dependency(key = "inputEasing", value = "other"), order = @Order(value = 17))
        @FieldMarker2
        public EasingFunction otherEasing;

        //=== Chat Tabs ===//
        @Order(value = 20)
        public ModDescriptor chatTabsHeader = new ModDescriptor("wish.titles.chatTabs");
        /**
         * Read through get() by the tab filter each time a message is checked, so changes take
         * effect without a rebuild.
         */
        @SettingInfo(key = "chatTabs", translationKey = "wish.modules.customchat.chatTabsEnabled", defaultValue = "true", order = @Order(value = 21))
        public final ObservedValue<Boolean> chatTabsEnabled = new ObservedValue<>(false);
        /**
         * When on, the tab filter also passes messages that matchesMessageFilter reports as the
         * player's own.
         */
        @SettingInfo(key = "chatTabShowOwnMessage", translationKey = "wish.modules.customchat.chatTabShowOwnMessage", defaultValue = "true", order = @Order(value = 22))
        public boolean chatTabShowOwnMessage;
        @SettingInfo(key = "chatTabMenuKey", translationKey = "wish.modules.customchat.chatTabMenuKey", defaultValue = "0", order = @Order(value = 23))
        public KeyCombo chatTabMenuKey;

        //=== ChatCalc ===//
        @Order(value = 30)
        public ModDescriptor chatCalcHeader = new ModDescriptor("wish.titles.chatcalc");
        @SettingInfo(key = "chatCalc", translationKey = "wish.commonterm.enabled", defaultValue = "true", order = @Order(value = 31))
        public boolean chatCalcEnabled;
        /**
         * Limited to 1..16 and fed to setMaximumFractionDigits in evaluateCalc.
         */
        @SettingInfo(key = "chatCalcPlaces", translationKey = "wish.modules.customchat.chatCalcPlaces", defaultValue = "3", order = @Order(value = 32))
        @Range(min = 1, max = 16)
        public int chatCalcPlaces;
        /**
         * This colour and the next two are put in front of the calculator's echoed input, its
         * results and its errors through their toString field.
         */
        @SettingInfo(key = "chatCalcInput", translationKey = "wish.modules.customchat.chatCalcInput", defaultValue = "aqua", order = @Order(value = 33))
        @FieldMarker2
        public ChatColor chatCalcInput;
        @SettingInfo(key = "chatCalcOutput", translationKey = "wish.modules.customchat.chatCalcOutput", defaultValue = "gray", order = @Order(value = 34))
        @FieldMarker2
        public ChatColor chatCalcOutput;
        @SettingInfo(key = "chatCalcError", translationKey = "wish.modules.customchat.chatCalcError", defaultValue = "red", order = @Order(value = 35))
        @FieldMarker2
        public ChatColor chatCalcError;

        //=== Chat Avatars ===//
        @Order(value = 40)
        public ModDescriptor chatAvatarsHeader = new ModDescriptor("wish.titles.chatavatars");
        @SettingInfo(key = "displayChatAvatars", translationKey = "wish.modules.customchat.displayChatAvatars", defaultValue = "true", order = @Order(value = 41))
        public boolean displayChatAvatars;
        @SettingInfo(key = "circularAvatars", translationKey = "wish.modules.customchat.circularAvatars", dependsOn = @Dependency(key = "displayChatAvatars"), defaultValue = "false", order = @Order(value = 42))
        public boolean circularAvatars;
        @SettingInfo(key = "alignChat", translationKey = "wish.modules.customchat.alignChat", dependsOn = @Dependency(key = "displayChatAvatars"), defaultValue = "true", order = @Order(value = 43))
        public boolean alignChat;

        //=== Translation ===//
        @Order(value = 50)
        public ModDescriptor translatorHeader = new ModDescriptor("wish.titles.translator");
        @SettingInfo(key = "doWishTranslation", translationKey = "wish.modules.customchat.doWishTranslation", defaultValue = "false", order = @Order(value = 51))
        public boolean doTranslation;
        @SettingInfo(key = "language", translationKey = "wish.modules.customchat.language", defaultValue = "english", dependsOn = @Dependency(key = "doWishTranslation"), order = @Order(value = 52))
        @FieldMarker2
        public TranslationLanguage translationLanguage;

        //=== Timestamps ===//
        @Order(value = 60)
        public ModDescriptor timestampsHeader = new ModDescriptor("wish.titles.messagetimestamps");
        @SettingInfo(key = "addTimeStamps", translationKey = "wish.modules.customchat.addTimeTamps", defaultValue = "false", order = @Order(value = 61))
        public boolean addTimeStamps;
        @SettingInfo(key = "timeFormat", translationKey = "wish.modules.customchat.timeFormat", defaultValue = "HH:mm", dependsOn = @Dependency(key = "addTimeStamps"), order = @Order(value = 62))
        @FieldMarker2
        public TimeFormatOption timeFormat;
        @SettingInfo(key = "timeColor", translationKey = "wish.commonterm.color", defaultValue = "green", dependsOn = @Dependency(key = "addTimeStamps"), order = @Order(value = 63))
        @FieldMarker2
        public ChatColor timeColor;

        //=== Chat Filter ===//
        @Order(value = 100)
        public ModDescriptor chatFilterHeader = new ModDescriptor("wish.modules.customchat.chatFilter");
        /**
         * Filter texts below are ObservedValues, each limited to 0..50 characters and shown only
         * while chatFilter is on.
         */
        @SettingInfo(key = "chatFilter", translationKey = "wish.modules.customchat.chatFilter", defaultValue ="false", order = @Order(value = 102))
        public final ObservedValue<Boolean> chatFilterEnabled = new ObservedValue<>(false);
        @SettingInfo(key = "filterText1", translationKey = "wish.common.number.1", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 103))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText1 = new ObservedValue<>("");
        @SettingInfo(key = "filterText2", translationKey = "wish.common.number.2", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 104))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText2 = new ObservedValue<>("");
        @SettingInfo(key = "filterText3", translationKey = "wish.common.number.3", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 105))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText3 = new ObservedValue<>("");
        @SettingInfo(key = "filterText4", translationKey = "wish.common.number.4", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 106))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText4 = new ObservedValue<>("");
        @SettingInfo(key = "filterText5", translationKey = "wish.common.number.5", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 107))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText5 = new ObservedValue<>("");
        @SettingInfo(key = "filterText6", translationKey = "wish.common.number.6", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 108))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText6 = new ObservedValue<>("");
        @SettingInfo(key = "filterText7", translationKey = "wish.common.number.7", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 109))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText7 = new ObservedValue<>("");
        @SettingInfo(key = "filterText8", translationKey = "wish.common.number.8", dependsOn = @Dependency(key = "chatFilter"), order = @Order(value = 110))
        @TextLength(min = 0, max = 50)
        public final ObservedValue<String> filterText8 = new ObservedValue<>("");

        /**
         * Enum keys "bounce" and "other"; the default inputEasing value "other" selects OTHER,
         * which also enables otherEasing.
         */
        public enum EasingType2 {
            @EnumOption(key = "bounce", translationKey = "wish.modules.customchat.bounce") BOUNCE,
            @EnumOption(key = "other", translationKey = "wish.commonterm.other") OTHER
        }
    }

    /**
     * Preview element for the chat position. Its size is derived from two GameOptionsWrapper option
     * values and written back to them.
     */
    public class ChatPreviewElement extends ClampedScaleNode {
        /**
         * Three sample lines, styled per component, drawn both in the layout preview and at the
         * default layout size.
         */
        private final TextSequence[] previewMessages = {
                TextSequence.ofComponent(TextUtils.literal("<Alex> ").method_27692(class_124.field_1075)
                        .method_10852(TextUtils.literal("Hey everyone!").method_27692(class_124.field_1068))),
                TextSequence.ofComponent(TextUtils.literal("<Sam> ").method_27692(class_124.field_1060)
                        .method_10852(TextUtils.literal("Ready to explore?").method_27692(class_124.field_1068))),
                TextSequence.ofComponent(TextUtils.literal("Welcome to Nimbus!").method_27692(class_124.field_1054))
        };

        /**
         * Set once renderLayer has sized the element from the game options, so later layout passes
         * leave a user's resize alone.
         */
        private boolean layoutApplied = false;
        /**
         * Each row takes rowHeight + 1 = 13 units, since the layout, render and row-count math all
         * add the 1.
         */
        private final int rowHeight = 12;
        private final int baseHeight = 180;
        private final int baseY = 20;
        private final int baseWidth = 320;
        private final int horizontalMargin = 40;

        /**
         * Width comes from code point counts, not rendered pixels: the longest sample's count plus
         * 8. For example, "<Sam> " (6) plus "Ready to explore?" (17) gives 23, so the width is 31.
         */
        @Override
        public int getLayoutWidth() {
            int width = 0;
            for (TextSequence message : previewMessages) {
                width = Math.max(width, message.getCodePointCount());
            }

            return width + 8;
        }

        @Override
        public int getLayoutHeight() {
            // Three samples at 13 each give 39.
            return previewMessages.length * (rowHeight + 1);
        }

        @Override
        public void applyState(GuiContext context) {
            renderPreview(context, getLayoutWidth(), getLayoutHeight());
        }

        private void renderPreview(GuiContext context, int width, int height) {
            // Nothing is drawn when the width leaves no room inside the 4-unit padding on each
            // side, or the height is less than one 13-unit row.
            if (width <= 8 || height < rowHeight + 1) {
                return;
            }

            TextStyle2 textStyle = TextStyle2.Builder.obtain()
                    .shadow(config.textShadow)
                    .build();

            // For example, height 30 gives 30 / 13 = 2 rows, so only the first two samples appear.
            int rows = Math.min(previewMessages.length, height / (rowHeight + 1));
            for (int i = 0; i < rows; i++) {
                // Rows are placed against the bottom edge. With height 30 and 2 rows, i = 0 lands
                // at y = 30 - 26 = 4 and i = 1 at y = 17, leaving unused space at the top.
                int y = height - (rows - i) * (rowHeight + 1);
                // Each sample is wrapped to the inner width, and only its first wrapped line is
                // drawn.
                TextSequence message = previewMessages[i].wrap(width - 8).get(0);

                // Draws a full-width background 13 units tall behind each row, in the configured
                // background colour.
                context.getSceneCollector().submit(new BackgroundRenderCommand(
                        RenderState.OPAQUE_BLEND,
                        context.createTransform(), 0, y, 0, width, rowHeight + 1,
                        IconFactory.solidColorIcon(config.backgroundColor.getRGB()))
                );

                // Text sits 4 units in from the left and 2 units below the row's top.
                context.getSceneCollector().submit(new TextElement2(
                        RenderStateKey.NORMAL,
                        context.createTransform(),
                        4, y + 2, message, textStyle
                ));
            }
        }

        /**
         * Sizes the element once from the stored chat height and width options.
         */
        @Override
        public void renderLayer(OverlayType layer) {
            // Maps the option values to a size once. A scale option of 0.5 gives height (180 - 20)
            // * 0.5 + 20 = 100, and a width option of 0.5 gives width (320 - 40) * 0.5 + 40 + 12 =
            // 192; both options at 1.0 give 180 by 332.
            if (layer == OverlayType.MOD_LAYOUT && !layoutApplied) {
                double scaleY = GameOptionsWrapper.getInstance().getChatScaleOption().getValue();
                double scaleX = GameOptionsWrapper.getInstance().getChatWidthOption().getValue();
                super.setHeight((int) ((baseHeight - baseY) * scaleY + baseY));
                super.setWidth((int) ((baseWidth - horizontalMargin) * scaleX) + horizontalMargin + 12);
                layoutApplied = true;
            }
        }

        @Override
        public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {
            // No background rendering needed
        }

        @Override
        public void render(OverlayType layer, GuiContext context) {
            if (layer == OverlayType.MOD_LAYOUT) {

                // Write the element's current size back to the chat height and width options, clamped to 0..1
                double scaleY = (((double) getHeight() * getConfig().scale) - baseY) / (baseHeight - baseY);
                // This reverses the renderLayer mapping, using the size times the position scale.
                // For example, height 100 and width 192 at scale 1.0 give (100 - 20) / 160 = 0.5
                // and (192 - 52) / 280 = 0.5. Values are clamped to 0..1, so a height of 200 gives
                // 1.125, which is stored as 1.0.
                double scaleX = (((double) getWidth() * getConfig().scale) - horizontalMargin - 12) / (baseWidth - horizontalMargin);
                GameOptionsWrapper.getInstance().getChatScaleOption().setValue(Math.max(Math.min(scaleY, 1.0), 0.0));
                GameOptionsWrapper.getInstance().getChatWidthOption().setValue(Math.max(Math.min(scaleX, 1.0), 0.0));

                // Draws the preview at the element's current size, not at the sample-based layout
                // size.
                renderPreview(context, getWidth(), getHeight());
            }
        }

        @Override
        public AnchoredPosition getConfig() {
            return config.chatPosition;
        }

        @Override
        public int getFirstValue() {
            // This getter and the three below divide fixed sizes by the position scale and
            // truncate the result. At scale 2.0 they give 52 / 2 = 26, 320 / 2 = 160, 20 / 2 = 10
            // and 180 / 2 = 90.
            return (int) ((horizontalMargin + 12.0) / getConfig().scale);
        }

        @Override
        public int getSecondValue() {
            return (int) ((double) baseWidth / getConfig().scale);
        }

        @Override
        public int getThirdValue() {
            return (int) ((double) baseY / getConfig().scale);
        }

        @Override
        public int getFourthValue() {
            return (int) ((double) baseHeight / getConfig().scale);
        }

        @Override
        public double getMaxScale() {
            // Uses the same fractions as render but without the scale factor, and returns the
            // reciprocal of the larger one. For example, height 100 and width 192 both give 0.5,
            // so the maximum scale is 2, the point at which a dimension would reach its
            // full-option size.
            double scaleY = ((double) getHeight() - baseY) / (baseHeight - baseY);
            double scaleX = ((double) getWidth() - horizontalMargin - 12) / (baseWidth - horizontalMargin);
            return scaleY >= scaleX ? 1 / scaleY : 1 / scaleX;
        }

        @Override
        public double getMinScale() {
            return 0;
        }
    }

    /**
     * Unlike the ValueObservable getters, this returns the writable ObservedValue itself, so
     * callers can set it as well as read it.
     */
    public ObservedValue<Integer> getUpdateCounter() {
        return updateCounter;
    }

    public ObservedValue<Integer> getFilterRevision() {
        return filterRevision;
    }

    public ChatMessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    /**
     * Holds the current tab-based MessageFilter; pair it with getFilterRevision to tell when a new
     * filter has been built.
     */
    public ObservedValue<MessageFilter> getMessageVisibility() {
        return messageVisibility;
    }
}
