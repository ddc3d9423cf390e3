/*
 * Drives a customizable chat overlay: ordered chat tabs saved as JSON, substring chat filters,
 * click-to-translate, a search menu toggle, tab selection by clicking, and player-head avatars
 * beside chat lines. The constructor only stores collaborators; onLoad reads the tab list, and
 * initialize registers the event and key listeners after compiling the filters that the message
 * receiver reads. Tab changes go through addTab and removeTab, which sort and save, and each push
 * to the view passes the same live list. The click handlers test mouse coordinates against
 * tabsMinY, tabsMaxY and tabBarX, and TabsHudElement ties the movable chat box size to two game
 * options.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.core.ChatComponentAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.org.checkerframework.checker.nullness.qual.Nullable;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_341;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

@ThemeBinding(
        primaryType = ModuleType.CUSTOM_CHAT,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.customchat",
                sides = Module.Category.HUD,
                iconUrl = "https://assets.modcdn.example/game/mods/customchat.svg",
                description = "feather.moduledescription.customchat",
                dependencies = CustomMenu.CHAT_TABS
        )
)
@HudModule(hudElements = @ModuleInfo3(moduleClass = ChatTabsModule.TabsHudElement.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class ChatTabsModule extends HudModule2<ChatTabsModule.ChatTabsConfig> {

    /**
     * Prepended to a successful translation; the two color codes give the marker and the
     * translated text different colors.
     */
    private static final String TRANSLATED_PREFIX = ChatColor.GREEN + "[Translated] " + ChatColor.AQUA;
    /**
     * Sent instead of a translation when the translation future completes exceptionally.
     */
    private static final String ERROR_MESSAGE = ChatColor.RED + "There was an error translating this message. Please try again.";

    /**
     * Static, so one value is shared by every instance and by callers that never hold the module;
     * written by setPendingPlayerInfo and read by consumePendingPlayerInfo.
     */
    private static @Nullable
    class_640 pendingPlayerInfo;
    /**
     * When true, the next consumePendingPlayerInfo call resets it and returns null instead of
     * pendingPlayerInfo.
     */
    private static boolean pendingPlayerInfoSet = false;


    private final ComponentRegistry eventBus;
    private final ChatTabsView tabsView;
    private final BrowserScreen chatScreen;
    private final Renderer headRenderer;
    private final HudLayerRenderer avatarRenderer;
    private final KeybindHandler keyBinder;
    private final class_310 client;
    private final TranslationService translator;
    private final TaskScheduler executors;
    /**
     * GUI render state; renderPlayerHead binds the skin texture on it before drawing.
     */
    private final Pipeline renderStates = Pipeline.createGui();
    /**
     * chat_tabs.json inside the injected misc directory; read by loadTabs and overwritten by
     * saveTabs.
     */
    @NotNull
    private final File tabsFile;
    /**
     * The live, ordered tab list; getTabs and tabsView.setTabs are handed this same reference
     * rather than a copy.
     */
    private final List<ChatTab> tabs = new ArrayList<>();
    /**
     * null means no tab is selected; clicking the first slot in onTabClick sets it back to null.
     */
    private @Nullable
    ChatTab selectedTab = null;
    /**
     * Nothing in this class assigns these beyond their zero start; the click handlers read them as
     * the tab bar's top, bottom and left edge.
     */
    public int tabsMinY = 0, tabsMaxY = 0, tabBarX = 0;
    /**
     * Time of the last click that found a message to translate, used for the 300 ms cooldown.
     */
    private long lastClickTime;
    private boolean menuOpen;
    /**
     * Set when the menu toggles and stays set until setNeedsRedraw(false) is called.
     */
    private boolean needsRedraw = false;
    /**
     * Reset to empty whenever a screen closes while the module is rendering.
     */
    private String searchText = "";
    private int scrollPosition = 0;
    /**
     * Stays null until compileFilters runs with chatFilter on, and keeps its last list while
     * chatFilter is off.
     */
    private List<Pattern> filterPatterns;

    /**
     * Shrinks tabs so up to five enabled ones keep full size: 55 * min(5 / enabledCount, 1),
     * rounded up. With 8 enabled, 5 / 8 = 0.625 and 55 * 0.625 = 34.375, giving 35. With none
     * enabled, 5 / 0 is infinity in double math, the min picks 1, and the height is 55.
     */
    public int getTabHeight() {
        return (int) Math.ceil(55 * Math.min(5d / tabs.stream().filter(ChatTab::isEnabled).count(), 1d));
    }

    /**
     * Gap in pixels between tabs, also used as the left inset of the menu toggle.
     */
    public int getTabSpacing() {
        return 4;
    }

    /**
     * Only stores collaborators and resolves the tabs file path; nothing is read from disk until
     * onLoad.
     */
    @Inject
    ChatTabsModule(class_310 client, TaskScheduler executors, TranslationService translator, @NotNull ChatTabsView tabsView, @NotNull KeybindHandler keyBinder, Renderer headRenderer, HudLayerRenderer avatarRenderer, BrowserScreen chatScreen, @FeatherPathModule.MiscDir Path path, @NotNull ComponentRegistry eventBus) {
        this.client = client;
        this.keyBinder = keyBinder;
        this.headRenderer = headRenderer;
        this.avatarRenderer = avatarRenderer;
        this.eventBus = eventBus;
        this.translator = translator;
        this.executors = executors;
        this.lastClickTime = 0;
        this.chatScreen = chatScreen;
        this.tabsView = tabsView;
        this.tabsFile = path.resolve("chat_tabs.json").toFile();
    }

    @Override
    public void onLoad() {
        loadTabs();
    }

    /**
     * Replaces the list only when the file exists and parses; any read or parse failure is
     * swallowed and leaves the previous tabs in place. A null result from the reader empties the
     * list. The view is updated in every case, including when no file exists.
     */
    public void loadTabs() {
        if (tabsFile.exists()) {
            try {
                List<ChatTab> list = Sources.fromFile(tabsFile).read(new TypeToken<List<ChatTab>>() {}.getType());
                // Clears only after a successful read, so a broken file cannot wipe the tabs.
                tabs.clear();
                if (list != null) tabs.addAll(list);
                sortTabs();
            } catch (Exception ignored) {
            }
        }
        tabsView.setTabs(tabs);
    }

    /**
     * Sorts before writing so the file stores tabs by ordering, and creates the parent directory
     * first so the first save works when the directory is missing.
     */
    public void saveTabs() {
        sortTabs();
        tabsFile.getParentFile().mkdirs();
        Sources.fromFile(tabsFile).asWriter().write(tabs);
    }

    @Override
    public void initialize() {
        eventBus.registerComponent(new ChatTabUpdateHandler(this));

        // Must run before the receiver below is registered, since that receiver reads
        // filterPatterns on each message.
        compileFilters();

        // Passes every message through while chatFilter is off; otherwise returns null instead of
        // the message when any pattern occurs anywhere in its plain text.
        MessageReceiver.RECEIVE_EVENT.register(message -> {
            if (!config.chatFilter) return message;
            return filterPatterns.stream().anyMatch(pattern -> pattern.matcher(message.getString()).find()) ? null : message;
        });

        // The key is read through a supplier, so a changed binding takes effect without
        // registering again. Opening needs the module rendering and a non-null field_1724; tabs
        // are pushed and the view refreshed after the screen is set.
        keyBinder.addKeybind(() -> config.chatTabMenuKey, () -> {
            if (!isRendering()) return;
            if (client.field_1724 == null) return;
            client.method_1507(chatScreen);
            tabsView.setTabs(tabs);
            tabsView.refresh();
        });

        // Reopens the chat screen and resyncs the view when the setting with key chatTabs changes.
        ButtonEvents.CONFIG_CHANGED.register(key -> {
            if (!isRendering()) return;
            if (key.equals("chatTabs")) {
                client.method_1507(chatScreen);
                tabsView.setTabs(tabs);
                tabsView.refresh();
            }
        });

        // Pushes the tabs to the view again each time the ready event fires.
        PlayerHandlerListener.readyEvent.register((connection, packet) -> {
            if (!isRendering()) return;
            tabsView.setTabs(tabs);
        });

        // Any screen closing collapses the search menu and clears its text; menuOpen is set
        // directly, so no redraw is flagged.
        ScreenCloseListener.CLOSE_LISTENERS.register((screen, forced) -> {
            if (!isRendering()) return;
            menuOpen = false;
            searchText = "";
        });
    }

    /**
     * Rebuilds the filters so edited filter texts apply without a restart.
     */
    @Override
    public void onReload() {
        compileFilters();
    }

    /**
     * Collects the eight filter texts, skips empty ones, and quotes each so regex characters match
     * literally: a filter of a.b matches only the text a.b, in any letter case. Nothing changes
     * while chatFilter is off.
     */
    private void compileFilters(){
        if (config.chatFilter) {
            filterPatterns = Arrays.stream(new String[] {config.filterText1, config.filterText2, config.filterText3, config.filterText4, config.filterText5, config.filterText6, config.filterText7, config.filterText8})
                    .filter(s -> !s.isEmpty())
                    .map(s -> Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE))
                    .collect(Collectors.toList());
        }
    }

    public @Nullable ChatTab getSelectedTab() {
        return selectedTab;
    }

    public List<ChatTab> getTabs() {
        return tabs;
    }

    /**
     * Sorts by ascending ordering; the comparator reduces the difference to -1, 0 or 1, and
     * List.sort is stable, so tabs with equal ordering keep their insertion order.
     */
    public void sortTabs() {
        tabs.sort((first, second) -> Math.max(Math.min(first.ordering - second.ordering, 1), -1));
    }

    /**
     * Appends, sorts and writes the whole list to disk at once.
     */
    public void addTab(ChatTab tab) {
        tabs.add(tab);
        sortTabs();
        saveTabs();
    }

    public void removeTab(ChatTab tab) {
        // Clears the selection first so selectedTab never refers to a removed tab.
        if (selectedTab == tab) setSelectedTab(null);
        tabs.remove(tab);
        sortTabs();
        saveTabs();
    }

    public void setSelectedTab(@Nullable ChatTab selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Reads pendingPlayerInfo without clearing it. If setPendingPlayerInfo was called with
     * onlyForNextMessage true, this call returns null and resets the flag, and later calls return
     * the stored value again.
     */
    public static @Nullable
    class_640 consumePendingPlayerInfo() {
        if (pendingPlayerInfoSet) {
            pendingPlayerInfoSet = false;
            return null;
        }
        return pendingPlayerInfo;
    }

    /**
     * Stores the value in every case; the flag is only set here, so a false argument leaves an
     * earlier true in place.
     */
    public static void setPendingPlayerInfo(@Nullable class_640 playerInfo, boolean onlyForNextMessage) {
        pendingPlayerInfo = playerInfo;
        if (onlyForNextMessage) {
            pendingPlayerInfoSet = true;
        }
    }

    /**
     * Casts the settings to ChatTabsConfig and truncates the coordinates toward zero into its
     * transient mouse fields.
     */
    public void updateMousePos(double x, double y) {
        ((ChatTabsConfig) getSettings()).mouseX = (int) x;
        ((ChatTabsConfig) getSettings()).mouseY = (int) y;
    }

    /**
     * Needs translation enabled, at least 300 ms since the last lookup, and button 0 held.
     * lastClickTime is updated only after a message is found, so clicks on empty chat do not start
     * the cooldown.
     */
    public void translateMessageAt(double x, double y) {
        if (!config.doFeatherTranslation) return;
        long currentTime = DesktopHelper.getTimeMillis();
        if (currentTime - lastClickTime < 300) return;
        if (!MouseHelper.isButtonDown(0)) return;

        String message = findMessageAt(x, y);
        if (message == null) return;

        lastClickTime = currentTime;
        // The callback runs on the main executor because it reads the player and sends chat; if
        // the player is null by then, the result is dropped.
        translator.translate(message).whenCompleteAsync((translatedMessage, throwable) -> {
            class_746 player = client.field_1724;
            if (player == null) return;

            String output = throwable != null ? ERROR_MESSAGE : TRANSLATED_PREFIX + translatedMessage;

            GameAccessUtil.sendChatMessage(player, TextUtil.literal(output));
        }, executors.getMainExecutor());
    }

    /**
     * Toggles the search menu when button 0 is down inside the toggle area at the left of the tab
     * bar; needs chatSearch on and the module rendering.
     */
    public void onChatToggleClick(double mouseX, double mouseY) {
        if (!isRendering()) return;
        if (!config.chatSearch) return;

        if (!MouseHelper.isButtonDown(0)) return;

        int h = getTabHeight() / 2;
        // the toggle area is wider while the menu is open
        if (isMenuOpen()) h *= 6;

        // With tab height 55, h = 27 and the area spans x 6 to 29; with the menu open h = 162 and
        // it spans x 6 to 164. Vertically it spans tabsMinY to tabsMaxY.
        int xMin = getTabSpacing() + 2, xMax = h + 2, yMin = tabsMinY, yMax = tabsMaxY;
        if (mouseX >= xMin && mouseX <= xMax && mouseY >= yMin && mouseY <= yMax) {
            setMenuOpen(!isMenuOpen());
        }
    }

    /**
     * Search shows only while the menu is open and chatSearch is on.
     */
    public boolean isSearchVisible() {
        return config.chatSearch && isMenuOpen();
    }

    /**
     * Slot 0 clears the selection and slot i selects the i-th enabled tab. With no enabled tabs
     * only slot 0 exists and nothing is tested.
     */
    public void onTabClick(double mouseX, double mouseY) {
        if (!isRendering()) return;
        if (!config.chatTabs) return;

        if (!MouseHelper.isButtonDown(0)) return;
        List<ChatTab> enabled = tabs.stream().filter(ChatTab::isEnabled).collect(Collectors.toList());

        int w = getTabHeight(), s = getTabSpacing(), amt = 1 + enabled.size();
        if (amt > 1) {
            // Each slot spans tabBarX + s + offset + 2 to tabBarX + w + offset + 2, then offset
            // grows by s + w. With tabBarX 0, w 55 and s 4, slot 0 covers x 6 to 57 and slot 1
            // covers 65 to 116; a click in the gap selects nothing.
            for (int i = 0, offset = 0; i < amt; i++) {
                int xMin = tabBarX + s + offset + 2, xMax = tabBarX + w + offset + 2,
                        yMin = tabsMinY, yMax = tabsMaxY;
                offset += s + w;
                if (mouseX >= xMin && mouseX <= xMax && mouseY >= yMin && mouseY <= yMax) {
                    if (i == 0) {
                        setSelectedTab(null);
                    } else {
                        setSelectedTab(enabled.get(i - 1));
                    }
                    // Bounds are inclusive, so the first slot hit wins.
                    break;
                }
            }
        }
    }

    /**
     * Draws two 8x8 regions of the 64x64 skin texture, at (8,8) and then (40,8), so the second
     * lies over the first. A null playerInfo draws nothing.
     */
    public void renderPlayerHead(BufferSource bufferBuilderStorage, class_640 playerInfo, ChatTabsConfig config, int cX, int cY) {
        if (playerInfo == null) return;
        renderStates.getState().bindTexture(GameAccessUtil.getSkinTexture(playerInfo));
        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TintedTextureRegion(GameAccessUtil.getSkinTexture(playerInfo), 8, 8, 8, 8, 64, 64)).build();
        ShapeStyle headStyle = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TintedTextureRegion(GameAccessUtil.getSkinTexture(playerInfo), 40, 8, 8, 8, 64, 64)).build();

        // Round avatars are submitted to avatarRenderer on layer 17; square ones are drawn at once
        // by headRenderer.
        if (config.circularAvatars) {
            int avatarSize = 32;
            float avatarY = 4;
            ColoredPosition bodyPosition = new ColoredPosition(
                    RenderLayer.WITH_CATEGORY,
                    new org.joml.Matrix4f(RenderMatrices.currentModelMatrix()),
                    4,
                    cX + 4,
                    0,
                    4,
                    0,
                    0,
                    360,
                    style);

            ColoredPosition headPosition = new ColoredPosition(
                    RenderLayer.WITH_CATEGORY,
                    new org.joml.Matrix4f(RenderMatrices.currentModelMatrix()),
                    4,
                    cX + 4,
                    4,
                    4,
                    0,
                    0,
                    360,
                    headStyle);

            avatarRenderer.submitForLayer(17, bodyPosition);
            avatarRenderer.submitForLayer(17, headPosition);
        } else {
            PlacedElement element = new PlacedElement(RenderLayer.WITH_CATEGORY, new org.joml.Matrix4f(RenderMatrices.currentModelMatrix()), 0, cX, 0, 8, 8, style);
            headRenderer.renderElement(element);
            // Copies the element with only its style swapped, so the second region reuses the same
            // position and matrix.
            headRenderer.renderElement(element.build(builder -> builder.setStyle(headStyle)));
        }
    }

    /**
     * Maps a screen point to a chat message and returns its text without color codes, or null when
     * the point lies outside the accepted columns or the line range.
     */
    private String findMessageAt(double x, double y) {
        class_338 hud = client.field_1705.method_1743();

        int trim = 8;

        // X is measured from 4 pixels in; Y is measured backwards from WindowHelper.getY() minus
        // 40, so it grows as y shrinks.
        double offX = (x - 4);
        double offY = WindowHelper.getY() - y - 40;
        double dX = class_3532.method_15357(offX / (hud.method_1814()));
        // The accepted column band starts trim + 4 = 12 past ceil(method_1811() / method_1814())
        // and ends 63 past it.
        int xMin = class_3532.method_15384((float) hud.method_1811() / hud.method_1814()) + trim + 4;
        int xMax = class_3532.method_15384((float) hud.method_1811() / hud.method_1814()) + trim + 55;
        if (dX < xMin || dX > xMax) return null;

        double o = (GameOptionsWrapper.getInstance().getMouseSensitivityOption().getValue() + 1);
        double dY = class_3532.method_15357(offY / (hud.method_1814() * o));

        // Each line takes 9 units, and the scrollbar position adds the lines scrolled past: with
        // dY 20 and scroll 0, 20 / 9 = 2.2 and the index is 2.
        int index = (int) (dY / 9 + ((ChatComponentAccessor) hud).getChatScrollbarPos());
        int skipped = 0;

        // Rows beyond the trimmed line list return null.
        if (index >= ChatHudLines.getTrimmedMessages2(hud).size() || index < 0) return null;

        List<class_303> visibleChatLines = ((ChatComponentAccessor) hud).getAllMessages();

        class_2561 message = null;
        // Walks messages in list order, subtracting each one's wrapped line count until index
        // drops below zero; that message owns the row. With index 2, a two-line message leaves 0
        // and a following one-line message brings it to -1, so the second is returned. If the walk
        // ends first, the last message is used.
        for (int i = 0; i < visibleChatLines.size(); i++) {
            message = visibleChatLines.get(i).comp_893();
            // With avatars on, text wraps 10 pixels narrower. Full width is used when avatars are
            // off, or when the message's last trimmed line has no player info or lies past the list.
            int lines = class_341.method_1850(message,
                    class_3532.method_15357((class_338.method_1806(client.field_1690.method_42556().method_41753()) - 10) / hud.method_1814()), client.field_1772).size();
            // skipped counts trimmed lines consumed so far, so skipped + lines - 1 is the last
            // trimmed line of this message.
            if (!config.displayChatAvatars || (skipped + lines >= ChatHudLines.getTrimmedMessages2(hud).size()) || ((AssociatedChatLine) ChatHudLines.getTrimmedMessages2(hud).get(skipped + lines - 1)).feather$getPlayerInfo() == null) {
                lines = class_341.method_1850(message, class_3532.method_15357(class_338.method_1806(client.field_1690.method_42556().method_41753()) / hud.method_1814()), client.field_1772).size();
            }
            index -= lines;
            skipped += lines;
            if (index < 0) break;
        }

        // null only when the message list is empty.
        if (message == null) return null;
        return ColorUtil.stripColorCodes(message.getString());
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Flags a redraw only on a real change, so repeated calls with the same value do not trigger
     * one.
     */
    public void setMenuOpen(boolean menuOpen) {
        if (this.menuOpen != menuOpen)
            setNeedsRedraw(true);
        this.menuOpen = menuOpen;
    }

    public void setNeedsRedraw(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
    }

    public boolean needsRedraw() {
        return needsRedraw;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * Strips § color codes in either letter case and compares lower-cased, so §aHello matches the
     * search text hel. Empty search text matches every line.
     */
    public boolean matchesSearch(class_2561 text) {
        return text.getString().replaceAll("(?i)§[0-9A-FK-OR]", "").toLowerCase().contains(this.searchText.toLowerCase());
    }

    /**
     * Returns false whenever the compatibility check returns true, whatever the smoothChat
     * setting.
     */
    public boolean shouldSmoothChat() {
        return config.smoothChat && !ExordiumCompat.isExordiumLoaded();
    }

    /**
     * Movable chat box element. In mod layout its size drives two game options and its position is
     * copied into the config; in other layouts it does nothing.
     */
    public class TabsHudElement extends ClampedDoubleSlider {

        /**
         * False until the first mod-layout frame, which sizes the box from the current options
         * instead of writing them.
         */
        private boolean sizeInitialized = false;

        /**
         * Pixel constants shared by the first sizing, the size-to-option mapping and the size
         * limits.
         */
        private final int padding = 12;
        private final int baseHeight = 180;
        private final int topMargin = 20;
        private final int baseWidth = 320;
        private final int sidePadding = 40;

        /**
         * Left empty so no background is drawn behind the chat box.
         */
        @Override
        public void drawBackground(CubeRenderer matrices) {

        }

        @Override
        public void renderElement(LayoutMode layoutMode, class_4587 matrixStack) {
            if (layoutMode == LayoutMode.MOD_LAYOUT) {
                // The rounded position goes into transient config fields; screenY counts back from
                // WindowHelper.getY() minus sidePadding and also subtracts the scaled width.
                config.screenX = (int) Math.round(getScreenX());
                config.screenY = (int) Math.round(WindowHelper.getY() - sidePadding - getScreenY() - getScaledWidth());
                // First frame: height = getChatScaleOption() value * 160 + 20 and width =
                // getChatOpacityOption() value * 280 + 52, then return so the options are not
                // overwritten before the box has a size.
                if (!sizeInitialized) {
                    setHeight((int) (GameOptionsWrapper.getInstance().getChatScaleOption().getValue() * 160.0 + topMargin));
                    setWidth((int) (GameOptionsWrapper.getInstance().getChatOpacityOption().getValue() * (baseWidth - sidePadding)) + sidePadding + padding);
                    sizeInitialized = true;
                    return;
                }

                // Later frames map the scaled size back to option values clamped to 0..1: width
                // 180 at scale 1 gives (180 - 20) / 160 = 1, and height 192 gives (192 - 52) / 280
                // = 0.5.
                double scaleX = (getWidth() * getLayout().scale - 20.0) / 160.0;
                double scaleY = (getHeight() * getLayout().scale - 40.0 - 12.0) / 280.0;

                GameOptionsWrapper.getInstance().getChatScaleOption().setValue(Math.max(Math.min(scaleX, 1), 0));
                GameOptionsWrapper.getInstance().getChatOpacityOption().setValue(Math.max(Math.min(scaleY, 1), 0));
            }
        }

        @Override
        public HudLayout getLayout() {
            return config.position;
        }

        /**
         * Each limit is divided by the layout scale, so after scaling the box stays between 52 and
         * 320 pixels wide and 20 and 180 high.
         */
        @Override
        public int getMinimumWidth() {
            return (int) (52.0 / getLayout().scale);
        }

        @Override
        public int getMaximumWidth() {
            return (int) (baseWidth / getLayout().scale);
        }

        @Override
        public int getMinimumHeight() {
            return (int) (topMargin / getLayout().scale);
        }

        @Override
        public int getMaximumHeight() {
            return (int) (baseHeight / getLayout().scale);
        }

        /**
         * Returns the reciprocal of the larger of the two ratios, computed from the unscaled size:
         * width 180 and height 192 give ratios 1 and 0.5, so the result is 1.
         */
        @Override
        public double getMaxValue() {
            double chatScale = (getWidth() - 20.0) / 160.0;
            double chatOpacity = (getHeight() - 40.0 - 12.0) / 280.0;
            return chatScale >= chatOpacity ? 1 / chatScale : 1 / chatOpacity;
        }

        @Override
        public double getMinValue() {
            return 0;
        }
    }

    /**
     * Menu settings for the module; Order values set the display order and each dependsOn names
     * the key of the setting it relies on.
     */
    @ConfigSection(enabled = true,
            tab = @CategoryInfo(
                    id = "chatTabs",
                    name = "feather.titles.chatTabs",
                    icon = "https://assets.modcdn.example/game/hudselection/chattabs2.svg",
                    order = 2
            )
    )
    public static final class ChatTabsConfig extends ModuleConfig {

        @Order(value = 0)
        public Title generalTitle = new Title("feather.titles.general");

        /**
         * Position and scale of the movable chat box, returned by TabsHudElement.getLayout.
         */
        @HudPosition(title = "feather.titles.moveablechat", anchor = Anchor.BOTTOM_LEFT, offset = -40.0, scalable = false)
        @ConfigOption(order = @Order(value = 1))
        public HudLayout position;

        @SettingInfo(key = "removeAngleBrackets",
                translationKey = "feather.modules.customchat.removeAngleBrackets",
                defaultValue = "false",
                order = @Order(value = 2))
        public boolean removeAngleBrackets;

        @SettingInfo(key = "chatSearch",
                translationKey = "feather.modules.customchat.chatSearch",
                defaultValue = "true",
                order = @Order(value = 3))
        public boolean chatSearch;

        @SettingInfo(key = "edgelessChat",
                translationKey = "feather.modules.customchat.edgelessChat",
                defaultValue = "true",
                order = @Order(value = 4))
        public boolean edgelessChat;

        /**
         * Marked transient, so serializers that honor the keyword skip them; updateMousePos writes
         * the mouse fields and TabsHudElement writes screenX and screenY.
         */
        public transient int screenX, screenY, mouseX, mouseY;
        public transient boolean chatHovered;

        @Order(value = 10)
        public Title smoothChatTitle = new Title("feather.titles.smoothchat");

        @SettingInfo(key = "smoothChat",
                translationKey = "feather.modules.customchat.smoothChat",
                defaultValue = "true",
                order = @Order(value = 11))
        public boolean smoothChat;

        @SettingInfo(key = "speed",
                translationKey = "feather.modules.customchat.speed",
                defaultValue = "200",
                dependsOn = @Dependency(key = "smoothChat"),
                order = @Order(value = 12))
        @Range(min = 10, max = 500)
        public int smoothChatSpeed;

        @SettingInfo(key = "smoothInputBar",
                translationKey = "feather.modules.customchat.smoothInputBar",
                defaultValue = "true",
                order = @Order(value = 13))
        public boolean smoothInputBar;

        @SettingInfo(key = "smoothInputDuration",
                translationKey = "feather.modules.customchat.smoothInputDuration",
                defaultValue = "170",
                dependsOn = @Dependency(key = "smoothInputBar"),
                order = @Order(value = 14))
        @Range(min = 10, max = 500)
        public int smoothInputDuration;

        @SettingInfo(key = "smoothInputOffset",
                translationKey = "feather.modules.customchat.smoothInputOffset",
                defaultValue = "8",
                dependsOn = @Dependency(key = "smoothInputBar"),
                order = @Order(value = 15))
        @Range(min = 1, max = 32)
        public int smoothInputOffset;

        /**
         * The value other is what the dependsOn entry of otherEasing requires.
         */
        @SettingInfo(key = "inputEasing",
                translationKey = "feather.modules.customchat.inputEasing",
                defaultValue = "other",
                order = @Order(value = 16))
        public EasingType inputEasing;

        @SettingInfo(key = "otherEasing",
                translationKey = "feather.modules.customchat.otherEasing",
                defaultValue = "inOutQuad",
                dependsOn = @Dependency(key = "inputEasing",
                        value = "other"),
                order = @Order(value = 17))
        @FieldMarker2
        public OtherEasingType otherEasing;

        @Order(value = 20)
        public Title chatTabsTitle = new Title("feather.titles.chatTabs");

        @SettingInfo(key = "chatTabs",
                translationKey = "feather.modules.customchat.chatTabsEnabled",
                defaultValue = "true",
                order = @Order(value = 21))
        public boolean chatTabs;

        @SettingInfo(key = "chatTabShowOwnMessage",
                translationKey = "feather.modules.customchat.chatTabShowOwnMessage",
                defaultValue = "true",
                order = @Order(value = 22))
        public boolean showOwnMessages;

        @SettingInfo(key = "chatTabMenuKey",
                translationKey = "feather.modules.customchat.chatTabMenuKey",
                defaultValue = "0",
                order = @Order(value = 23))
        public KeyCombination chatTabMenuKey;

        @Order(value = 30)
        public Title chatCalcTitle = new Title("feather.titles.chatcalc");

        @SettingInfo(key = "chatCalc",
                translationKey = "feather.commonterm.enabled",
                defaultValue = "true",
                order = @Order(value = 31))
        public boolean chatCalc;

        @SettingInfo(key = "chatCalcPlaces",
                translationKey = "feather.modules.customchat.chatCalcPlaces",
                defaultValue = "3",
                order = @Order(value = 32))
        @Range(min = 1, max = 16)
        public int chatCalcPlaces;

        @SettingInfo(key = "chatCalcInput",
                translationKey = "feather.modules.customchat.chatCalcInput",
                defaultValue = "aqua",
                order = @Order(value = 33))
        @FieldMarker2
        public ColorOption chatCalcInput;

        @SettingInfo(key = "chatCalcOutput",
                translationKey = "feather.modules.customchat.chatCalcOutput",
                defaultValue = "gray",
                order = @Order(value = 34))
        @FieldMarker2
        public ColorOption chatCalcOutput;

        @SettingInfo(key = "chatCalcError",
                translationKey = "feather.modules.customchat.chatCalcError",
                defaultValue = "red",
                order = @Order(value = 35))
        @FieldMarker2
        public ColorOption chatCalcError;

        @Order(value = 40)
        public Title chatAvatarsTitle = new Title("feather.titles.chatavatars");

        @SettingInfo(key = "displayChatAvatars",
                translationKey = "feather.modules.customchat.displayChatAvatars",
                defaultValue = "true",
                order = @Order(value = 41))
        public boolean displayChatAvatars;

        @SettingInfo(key = "circularAvatars",
                translationKey = "feather.modules.customchat.circularAvatars",
                dependsOn = @Dependency(key = "displayChatAvatars"),
                defaultValue = "false",
                order = @Order(value = 42))
        public boolean circularAvatars;

        @SettingInfo(key = "alignChat",
                translationKey = "feather.modules.customchat.alignChat",
                dependsOn = @Dependency(key = "displayChatAvatars"),
                defaultValue = "true",
                order = @Order(value = 43))
        public boolean alignChat;


        @Order(value = 50)
        public Title translatorTitle = new Title("feather.titles.translator");

        @SettingInfo(key = "doFeatherTranslation",
                translationKey = "feather.modules.customchat.doFeatherTranslation",
                defaultValue = "false",
                order = @Order(value = 51))
        public boolean doFeatherTranslation;

        @SettingInfo(key = "language",
                translationKey = "feather.modules.customchat.language",
                defaultValue = "english",
                dependsOn = @Dependency(key = "doFeatherTranslation"),
                order = @Order(value = 52))
        @FieldMarker2
        public TranslationLanguage translationLanguage;

        @Order(value = 60)
        public Title timestampsTitle = new Title("feather.titles.messagetimestamps");

        @SettingInfo(key = "addTimeStamps",
                translationKey = "feather.modules.customchat.addTimeTamps",
                defaultValue = "false",
                order = @Order(value = 61))
        public boolean addTimeStamps;

        @SettingInfo(key = "timeFormat",
                translationKey = "feather.modules.customchat.timeFormat",
                defaultValue = "HH:mm",
                dependsOn = @Dependency(key = "addTimeStamps"),
                order = @Order(value = 62))
        @FieldMarker2
        public TimeFormat timeFormat;

        @SettingInfo(key = "timeColor",
                translationKey = "feather.commonterm.color",
                defaultValue = "green",
                dependsOn = @Dependency(key = "addTimeStamps"),
                order = @Order(value = 63))
        @FieldMarker2
        public ColorOption timeColor;

        @Order(value = 100)
        public Title chatFilterTitle = new Title("feather.modules.customchat.chatFilter");
        
        /**
         * Gates both the message receiver and compileFilters.
         */
        @SettingInfo(key = "chatFilter",
                translationKey = "feather.modules.customchat.chatFilter",
                defaultValue = "false",
                order = @Order(value = 102))
        public boolean chatFilter;
        
        /**
         * Each of the eight filter texts is matched as a literal, case-insensitive substring;
         * empty ones are ignored.
         */
        @SettingInfo(key = "filterText1",
                translationKey = "feather.common.number.1",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 103))
        @TextLength(min = 0, max = 50)
        public String filterText1;
        
        @SettingInfo(key = "filterText2",
                translationKey = "feather.common.number.2",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 104))
        @TextLength(min = 0, max = 50)
        public String filterText2;
        
        @SettingInfo(key = "filterText3",
                translationKey = "feather.common.number.3",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 105))
        @TextLength(min = 0, max = 50)
        public String filterText3;
        
        @SettingInfo(key = "filterText4",
                translationKey = "feather.common.number.4",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 106))
        @TextLength(min = 0, max = 50)
        public String filterText4;
        
        @SettingInfo(key = "filterText5",
                translationKey = "feather.common.number.5",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 107))
        @TextLength(min = 0, max = 50)
        public String filterText5;
        
        @SettingInfo(key = "filterText6",
                translationKey = "feather.common.number.6",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 108))
        @TextLength(min = 0, max = 50)
        public String filterText6;
        
        @SettingInfo(key = "filterText7",
                translationKey = "feather.common.number.7",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 109))
        @TextLength(min = 0, max = 50)
        public String filterText7;
        
        @SettingInfo(key = "filterText8",
                translationKey = "feather.common.number.8",
                dependsOn = @Dependency(key = "chatFilter"),
                order = @Order(value = 110))
        @TextLength(min = 0, max = 50)
        public String filterText8;

        /**
         * OTHER carries the key other that otherEasing depends on.
         */
        public enum EasingType {
            @EnumOption(key = "bounce",
                    translationKey = "feather.modules.customchat.bounce")
            BOUNCE,
            @EnumOption(key = "other",
                    translationKey = "feather.commonterm.other")
            OTHER
        }
    }
}
