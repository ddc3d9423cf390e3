/*
 * Replaces the parent chat component's drawing and message intake with behaviour driven by two
 * lazily looked-up modules, chat options and custom chat. method_75804 either draws a hidden-chat
 * warning or, while the chat screen is open, draws the search bar and then the tab strip to its
 * right; it then either hands off to the parent renderer or ends in renderPlaceholder when any
 * custom feature is on. method_1815 optionally prefixes a timestamp, looks up a player entry for a
 * head and restarts the slide-in animation before the parent stores the message. getMessages picks
 * the active tab's list and, while filtering, rebuilds one shared filtered list only when the
 * search text, the active tab or the refresh flag changed. Static helpers resolve a player entry
 * from message text through the connection's player list and a shared display-name cache.
 */
package net.selvotro.feather;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.common.collect.ImmutableSet;
import net.selvotro.vendor.javax.inject.Provider;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1659;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_341;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7591;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Unique;

/**
 * Chat component replacement used by the Custom Chat module.
 */
@Environment(EnvType.CLIENT)
public class FeatherChatComponent extends class_338 implements ChatMessageSource {

    private static final Logger logger = DevLog.getLogger("FeatherChatComponent");
    public static final int visibleLineLimit = 10;
    /**
     * Every label and rectangle drawn here goes through this render manager, via drawText and
     * fillRect.
     */
    private static final Provider<GuiRenderManager> renderQueue = GuiceServices.getProvider(GuiRenderManager.class);
    /**
     * Resolved on each use with get(); most methods return early, or fall back to the parent
     * behaviour, when either module is null.
     */
    private static final ElementSupplier<ChatOptionsModule> chatModule = ElementRegistry.lazyOf(ChatOptionsModule.class);
    private static final ElementSupplier<ChatModule> customChatModule = ElementRegistry.lazyOf(ChatModule.class);
    private final class_310 client;
    /**
     * Animation state is static, so it is shared by every instance; -1 means updateAnimation has
     * not run yet, and animationProgress runs from 0 to 1 and is reset to 0 by method_1815 when a
     * new message arrives.
     */
    private static long lastAnimationTime = -1;
    private static float animationProgress = 0;
    /**
     * Splits on each single non-word character, so "<Steve> hi" gives "", "Steve", "", "hi"; the
     * empty tokens are skipped by findPlayerInfo.
     */
    private static final Pattern NON_WORD_PATTERN = Pattern.compile("\\W");
    /**
     * Each pattern captures a candidate sender in group 1; findWhisperSender tries all of them in
     * order and keeps the last one that matches.
     */
    private static final List<Pattern> SENDER_PATTERNS = Arrays.asList(
            Pattern.compile("(\\w+):"), Pattern.compile("^<(.*?)>"), Pattern.compile("([\\w\\d]+)\\W* »"),
            Pattern.compile("(\\w+) >")
    );
    /**
     * One alternation of keywords, matched against lowercased text; only the earliest match start
     * is used.
     */
    private static final List<Pattern> WHISPER_PATTERNS = Arrays.asList(
            Pattern.compile("whisper|tell|→|from|to")
    );

    /**
     * Search text recorded at the last filtered-list rebuild; shouldRefreshMessages compares it
     * with the current search text.
     */
    private String lastTabName = null;
    /**
     * Keyed by plain display-name text and shared by all instances. Only findPlayerByName adds
     * entries, and it drops a cached entry once it is no longer in the player list.
     */
    private static final Map<String, class_640> playerInfoCache = new HashMap<>();

    /**
     * Active tab at the last rebuild, compared by identity rather than by equals.
     */
    @Nullable
    private ChatTab lastTab = null;

    /**
     * The client is kept to reach the current screen, options, font and window on each frame.
     */
    public FeatherChatComponent(class_310 client) {
        super(client);
        this.client = client;
    }

    /**
     * Draws nothing when either module is missing; when chat is hidden it shows only a warning,
     * and only while the chat screen is open, wording it by whether the toggle key has any key
     * codes bound.
     */
    @Override
    public void method_75804(class_332 guiGraphics, class_327 font, int mouseX, int mouseY, int unusedInt, boolean flag, boolean flag2) {

        ChatOptionsModule chatOptions = chatModule.get();
        ChatModule customChat = customChatModule.get();
        if (chatOptions == null || customChat == null) {
            return;
        }
        ChatOptionsModule.ChatSettings chatSettings = chatOptions.getSettings();
        ChatModule.CalculatorSettings settings = customChat.getSettings();
        if (chatSettings.chatHidden) {
            if (this.isChatScreenOpen()) {
                this.drawText(
                        FormattedText.fromString(chatModule.get().getSettings().toggleChatKey.getKeyCodes().length < 1 ? "Warning: Chat is hidden. Bind a key under Chat Options to enable." : "Warning: Chat is hidden. Press \"" +
                                chatModule.get().getSettings().toggleChatKey.getName() + "\" to enable."),
                        0, 1, -30584,
                        true, flag
                );
            }
        } else {
            int y = 0;
            boolean clear = false;

            // This push/pop brackets only the open-animation offset, so the search bar and tabs
            // slide with the screen while the messages below do not.
            ErrorGuard.pushMatrix();

            if (settings.animateOpen && this.client.field_1755 instanceof SuggestionAware) {
                SuggestionAware screen = (SuggestionAware) this.client.field_1755;
                float animY = screen.feather$getAnimYOffset();
                // Before the screen has rendered once its own offset is not yet valid, so the
                // configured starting offset is used instead.
                if (!screen.feather$startedRendering()) {
                    animY = settings.openAnimationOffset;
                }

                ErrorGuard.translate(0, animY, 0);
            }

            if (customChat.isEnabled() && (settings.searchBar && this.isChatScreenOpen())) {
                // An empty backing list marks the filter stale, so the next getMessages call
                // rebuilds the shared filtered list.
                if (this.field_2064.isEmpty()) {
                    customChat.setNeedsRefresh(true);
                }
                // renderSearchBar returns its right edge plus padding, which becomes the left
                // offset handed to renderTabs.
                y += this.renderSearchBar(y, flag);
            }

            if (customChat.isEnabled() && (settings.tabs && this.isChatScreenOpen())) {
                if (this.field_2064.isEmpty()) {
                    // With no messages stored, the per-tab message store is emptied too.
                    ChatMessageSource.messagesByTab.clear();
                }
                this.renderTabs(y, flag);
            }

            ErrorGuard.popMatrix();

            if (settings.customRendering) {
                // The custom position applies only while the chat screen is closed; offsetY is
                // negated, so a positive value moves chat up; clear records that a matching pop is
                // owed.
                if (settings.customPosition.enabled && !this.isChatScreenOpen()) {
                    ErrorGuard.pushMatrix();
                    ErrorGuard.translateDouble(
                            settings.offsetX,
                            -settings.offsetY,
                            0
                    );
                    clear = true;
                }
                // When any of these features is on, the parent renderer is skipped entirely and
                // only renderPlaceholder runs, after which the pushed position is popped.
                if (settings.tabs || settings.searchBar || customChat.isMessageAnimationEnabled() || settings.playerHeads || settings.translateButton) {
                    this.renderPlaceholder(mouseX, flag);
                    if (clear) {
                        ErrorGuard.popMatrix();
                    }
                    return;
                }
            }
            // Reached only when none of the features above apply, or custom rendering is off; the
            // pushed position still wraps the parent call.
            super.method_75804(guiGraphics, font, mouseX, mouseY, unusedInt, flag, flag2);
            if (clear) {
                ErrorGuard.popMatrix();
            }
        }
    }

    /**
     * Starts from the parent's own list (field_2064) and switches to the active tab's list only
     * when tabs are enabled.
     */
    @Override
    public List<class_303.class_7590> getMessages() {
        ChatModule customChat = customChatModule.get();
        if (customChat == null) {
            return this.field_2064;
        }
        ChatModule.CalculatorSettings chatSettings = customChat.getSettings();
        List<class_303.class_7590> messages = this.field_2064;
        ChatTab tab = customChat.getActiveTab();
        if (tab != null) {
            if (chatSettings.tabs) {
                messages = ChatMessageSource.messagesFor(tab);
            }
        }

        // While filtering, the shared filtered list is returned instead of the tab list, rebuilt
        // from the tab list only when shouldRefreshMessages reports a change.
        if (customChat.isFiltering()) {
            if (this.shouldRefreshMessages()) {
                this.refreshVisibleMessages(messages);
            }

            return ChatMessageSource.getAllMessages2();
        }

        return messages;
    }

    /**
     * True when a refresh was requested, the search text differs (Objects.equals also covers a
     * null on either side), or a different tab object is active.
     */
    private boolean shouldRefreshMessages() {
        ChatModule customChat = customChatModule.get();
        if (customChat == null) {
            return false;
        }
        return customChat.needsRefresh() || !Objects.equals(this.lastTabName, customChat.getSearchText())
                || customChat.getActiveTab() != this.lastTab;
    }

    /**
     * Records the current search text and tab and clears the refresh flag before rebuilding, so
     * the next shouldRefreshMessages call sees no change until something moves again.
     */
    private void refreshVisibleMessages(List<class_303.class_7590> messages) {
        ChatModule customChat = customChatModule.get();
        if (customChat == null) {
            return;
        }
        this.lastTabName = customChat.getSearchText();
        this.lastTab = customChat.getActiveTab();
        customChat.setNeedsRefresh(false);

        // The shared list is cleared and refilled in the order of the input, keeping only entries
        // whose associated component exists and matches the search; entries with no associated
        // component never appear while filtering.
        ChatMessageSource.getAllMessages2().clear();

        for (int i = 0; i < messages.size(); i++) {
            class_2561 component = ((PlayerInfoHolder) (Object) messages.get(i)).feather$getAssociatedComponent();
            if (component != null && customChat.matchesSearch(component)) {
                ChatMessageSource.getAllMessages2().add(messages.get(i));
            }

        }
    }

    /**
     * Base layout with padding 8 and width 325, plus one rule that turns on wrapping and sets left
     * and right padding of 4 and line spacing of 2.
     */
    private ChatLayout layout = ChatLayout.EMPTY.applyLayout(
            (ChatLayout.Transformer) transform -> transform
                    .withPadding(8)
                    .withWidth(325)
    ).withRules(
            List.of(
                    new ChatLineRenderer.ChatLineRule(
                            (parent, child, builder, settings) -> {
                                child.setWrapping(true);
                                builder.paddingLeft(4);
                                builder.paddingRight(4);
                                builder.lineSpacing(2);
                            },
                            ImmutableSet.of()
                    )
            )
    );

    @Override
    public void method_1815(class_303 message) {
        FormattedText wrapped = FormattedText.fromComponent(message.comp_893());

        // The message text joins the transform's state lines before the module check, so it is
        // added even when the custom chat module is unavailable.
        this.layout.applyLayout(
                (ChatLayout.Transformer) transform -> {
                    transform.state.lines.add(wrapped);

                    return transform.withLines(transform.state.lines);
                }
        );

        ChatModule customChat = customChatModule.get();
        if (customChat == null) {
            super.method_1815(message);

            return;
        }
        ChatModule.CalculatorSettings settings = customChat.getSettings();

        // Blank messages get no timestamp; otherwise a coloured "[time] " literal is prepended and
        // the original component appended to it, e.g. pattern "HH:mm" at 14:05 gives "[14:05] " in
        // front.
        if (settings.timestamps && !message.comp_893().getString().isBlank()) {
            String date = new SimpleDateFormat(settings.timestampFormat.pattern).format(new Date());
            message.comp_893 = TextUtil2.literal(settings.timestampColor.toString + "[" + date + "] ")
                    .method_10852(message.comp_893());
        }

        // The lookup runs on the possibly timestamped text, whether or not heads are enabled; its
        // result is used only for loading the head.
        class_640 playerInfo = findPlayerInfo(message.comp_893());
        if (settings.playerHeads) {
            ChatModule.loadPlayerHead(playerInfo, false);
        }

        // The parent stores the message only after the timestamp is applied, so the stored copy
        // includes it.
        super.method_1815(message);

        // A component flagged as a duplicate through DuplicateMessageAccess does not restart the
        // slide-in; a component not implementing that interface counts as new.
        if (customChat.isMessageAnimationEnabled() && (!(message.comp_893() instanceof DuplicateMessageAccess) || !((DuplicateMessageAccess) message.comp_893()).feather$isDuplicateMessage())) {
            if (this.client.field_1705.method_1738() == message.comp_892()) {
                animationProgress = 0;
            }
        }
    }

    /**
     * Width comes from the parent's static helper applied to the option value, widened by 10 when
     * heads are enabled and a head texture is loaded, e.g. 320 becomes 330.
     */
    @Override
    public int method_1811() {
        int method_1806 = class_338.method_1806(client.field_1690.method_42556().method_41753());

        ChatModule customChat = customChatModule.get();

        if (customChat != null && customChat.getSettings().playerHeads && ChatModule.getHeadTexture() != null) {
            method_1806 += 10;
        }
        return method_1806;
    }

    /**
     * Returns the first token, in text order, that resolves either by exact lookup through the
     * connection or by display name; returns null with no connection or no match. For "<Steve>
     * hi", "Steve" is tried first.
     */
    public static class_640 findPlayerInfo(class_2561 component) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) {
            return null;
        }

        for (String s : NON_WORD_PATTERN.split(ColorUtil.stripFormatting(component.getString()))) {
            if (s.isEmpty()) {
                continue;
            }

            class_640 info = handler.method_2874(s);

            if (info != null) {
                return info;
            }

            // fall back to matching the display name
            class_640 sus = findPlayerByName(s, handler);

            if (sus != null) {
                return sus;
            }
        }

        return null;
    }

    /**
     * The sender is taken from the last matching sender pattern, and wordIndex is where that whole
     * match starts. For "<Steve> whisper me" the sender match starts at 0 and "whisper" at 8, so
     * "Steve" is looked up; for "Steve whispers to you: hi" the only sender match is "you:" at 18
     * and "whisper" starts at 6, so the result is null.
     */
    public static class_640 findWhisperSender(class_2561 component) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) {
            return null;
        }

        String string = ColorUtil.stripFormatting(component.getString());

        String playerName = null;
        int wordIndex = -1;

        for (Pattern pattern : SENDER_PATTERNS) {
            Matcher matcher = pattern.matcher(string);

            if (!matcher.find()) {
                continue;
            }
            playerName = matcher.group(1);
            wordIndex = matcher.start();
        }

        // No sender pattern matched, so there is no name to look up.
        if (wordIndex == -1) {
            return null;
        }

        // Starts at Integer.MAX_VALUE so that text with no keyword never counts as earlier than
        // the sender.
        int whisperIndex = Integer.MAX_VALUE;
        for (Pattern pattern : WHISPER_PATTERNS) {
            Matcher matcher = pattern.matcher(string.toLowerCase());

            if (!matcher.find()) {
                continue;
            }
            final int start = matcher.start();
            if (start < whisperIndex) whisperIndex = start;
        }

        // A keyword starting before the sender match makes the message yield no sender at all.
        if (whisperIndex < wordIndex) {
            return null;
        }

        class_640 info = handler.method_2874(playerName);

        if (info != null) {
            return info;
        }

        // fall back to matching the display name
        return findPlayerByName(playerName, handler);
    }

    /**
     * Checks the shared cache first and evicts an entry that is no longer in the connection's
     * player list. On a miss it scans the list and returns the first entry whose plain display
     * name equals the name; every entry passed before that match is cached, but the match itself
     * is returned without being cached. Entries with no display name are skipped. Searching "Alex"
     * in [Steve, Alex] caches "Steve" and returns Alex.
     */
    public static class_640 findPlayerByName(String playerName, class_634 handler) {
        class_640 info = null;
        if (!playerInfoCache.isEmpty()) {
            info = playerInfoCache.get(playerName);
            if (info != null && !handler.method_2880().contains(info)) {
                playerInfoCache.remove(playerName);
                info = null;
            }
        }
        if (info == null) {
            for (class_640 sus : handler.method_2880()) {
                class_2561 susName = sus.method_2971();
                if (susName == null) {
                    continue;
                }
                String susPlainName = susName.getString();

                if (playerName.equals(susPlainName)) return sus;

                playerInfoCache.put(susPlainName, sus);
            }
        }

        return info;
    }

    /**
     * True when the option read through method_42539 equals class_1659.field_7536;
     * renderPlaceholder and renderMessages do nothing in that case.
     */
    private boolean isChatKeyUnbound() {
        return this.client.field_1690.method_42539().method_41753() == class_1659.field_7536;
    }

    /**
     * Returns the current screen only when it is a class_408, otherwise null; isChatScreenOpen is
     * built on this and is the open/closed test used throughout rendering.
     */
    @Nullable
    public class_408 getChatScreen() {
        class_437 screen = this.client.field_1755;
        if (screen instanceof class_408) {
            return (class_408) screen;
        }
        return null;
    }

    private boolean isChatScreenOpen() {
        return this.getChatScreen() != null;
    }

    /**
     * The first call seeds the timestamp, so its delta is 0. Progress then grows by elapsed
     * milliseconds over animationDuration and is clamped to 1, e.g. 50 ms with a duration of 200
     * adds 0.25. The timestamp is refreshed on every call, even at 1, so a reset to 0 starts from
     * a short delta rather than the whole idle gap.
     */
    private static void updateAnimation(ChatModule.CalculatorSettings settings) {
        if (lastAnimationTime == -1) {
            lastAnimationTime = System.currentTimeMillis();
        }

        long deltaTime = System.currentTimeMillis() - lastAnimationTime;
        if (animationProgress < 1) {
            animationProgress += (float) deltaTime / settings.animationDuration;
            if (animationProgress > 1) {
                animationProgress = 1;
            }
        }

        lastAnimationTime = System.currentTimeMillis();
    }

    private int getQueuedMessageCount() {
        return (int) this.client.method_44714().method_44944();
    }

    /**
     * x is the starting left offset, and the return value is the bar's right edge plus padding.
     * lessThanOne holds when the window's scale factor times 0.5 is below 1; the line then grows
     * 1.5x and text is drawn at scale 1 instead of 0.5. Band height is lineSize times (lineSpacing
     * + 1): a font height of 9 with spacing 0 gives 9, or floor(13.5) = 13 when lessThanOne.
     */
    private int renderSearchBar(int x, boolean flag) {
        int vertCenterOffset;
        ChatModule customChat = customChatModule.get();
        ChatOptionsModule chatOptions = chatModule.get();
        if (customChat == null || chatOptions == null) {
            return 0;
        }

        ChatOptionsModule.ChatSettings chatSettings = chatOptions.getSettings();
        ChatModule.CalculatorSettings settings = customChat.getSettings();
        final int lineHeight;
        boolean lessThanOne = class_310.method_1551().method_22683().method_4495() * 0.5 < 1;

        int rgb = chatSettings.backgroundColor.getRGB();

        double alpha = (rgb >> 24 & 255) / 255d;
        double lineSpacing = this.client.field_1690.method_42546().method_41753();

        lineHeight = this.client.field_1772.field_2000;
        int lineSize = lineHeight;
        if (lessThanOne) {
            lineSize = (int) Math.floor(lineSize * 1.5D);
        }

        final int fontHeightBound = (int) (lineSize * (lineSpacing + 1));
        int rectTop = class_3532.method_15375((this.client.method_22683().method_4502() - 40) / 1.0F);
        // The drawn band is one fontHeightBound tall, shifted down by half of it, e.g. rectTop 200
        // and bound 9 give 204 to 213; these bounds are published as barTop and barBottom on the
        // module.
        int charTop = rectTop + (int) Math.floor(fontHeightBound / 2.0);
        int rectBottom = rectTop + fontHeightBound;
        int charBottom = rectBottom + (int) Math.floor(fontHeightBound / 2.0);

        customChat.barTop = charTop;
        customChat.barBottom = charBottom;
        vertCenterOffset = fontHeightBound / 2;

        final boolean isSearchActive = customChat.isSearchFocused();
        int padding = customChat.getPadding();
        // Halving tabWidth happens before the multiply in integer math: tabWidth 50 and padding 2
        // give a right edge of 27 unfocused and 152 focused.
        int rectRight = padding + customChat.getTabWidth() / 2 * (!isSearchActive ? 1 : 6);
        this.drawRect(padding, charTop, rectRight, charBottom, (rgb & 16777215) |
                ((int) (255.0 * alpha) << 24), flag
        );

        String s = TextUtil2.translate("feather.modules.customchat.search");

        // At the small scale the label is cut to its first character followed by "?".
        if (lessThanOne) {
            s = s.charAt(0) + "?";
        }

        String search = customChat.getSearchText();
        String mod = isSearchActive ? search : s;
        // Subtracting 16777216 from a 24-bit colour sets the alpha byte to 255, e.g. 16777215
        // becomes -1, fully opaque.
        int accent = isSearchActive ? 16777215 : 12303291;
        float scale = 0.5f;

        if (lessThanOne) {
            scale = 1;
        }

        // The offset of 8 only moves the translation below; vert is divided by the scale because
        // text is drawn inside the scaled matrix.
        x += 4 + 4;
        float vert = vertCenterOffset + lineSize;
        vert /= 2.0f * scale;

        ErrorGuard.pushMatrix();
        ErrorGuard.translate(x, rectTop, 0);
        ErrorGuard.scaleXYZ(scale, scale, 1);

        this.drawText(
                FormattedText.fromString(mod), 0, vert, accent - 16777216,
                false, flag
        );

        // Cursor x is the width of the text up to the cursor, with the cursor clamped to the text
        // length; it is measured in the same scaled space the text is drawn in.
        float cwpos = 0;
        if (!mod.isEmpty()) {
            cwpos = ItemRenderUtil.getStringWidth(mod.substring(0, Math.min(customChat.getCursorPosition(), mod.length())));
        }

        // the cursor blinks every 5 ticks
        boolean d = TaskScheduler.getTicks() % 10L < 5L;

        // A cursor inside the text draws a 2-unit bar; at the end of the text an underscore is
        // drawn instead.
        if (isSearchActive && d) {
            boolean cursorInsideText = customChat.getCursorPosition() < mod.length();
            if (cursorInsideText) {
                this.drawRect(cwpos, -1, cwpos + 2, vert + ItemRenderUtil.getBaseSize() + 1,
                        accent - 16777216, flag
                );
            } else {
                this.drawText(
                        FormattedText.fromString("_"), cwpos, vert,
                        accent - 16777216, false, flag
                );
            }
        }
        ErrorGuard.popMatrix();

        return rectRight + customChat.getPadding();
    }

    /**
     * Draws the "all" tab at x and then one box per visible tab; with no visible tabs nothing is
     * drawn and barTop, barBottom and tabsX keep their old values. The "all" box is underlined
     * with a 1-unit strip when no tab is active.
     */
    private void renderTabs(int x, boolean flag) {
        ChatModule customChat = customChatModule.get();
        ChatOptionsModule chatOptions = chatModule.get();
        if (customChat == null || chatOptions == null) {
            return;
        }

        ChatOptionsModule.ChatSettings chatSettings = chatOptions.getSettings();
        ChatModule.CalculatorSettings settings = customChat.getSettings();
        final int lineHeight;
        boolean lessThanOne = class_310.method_1551().method_22683().method_4495() * 0.5 < 1;

        int rgb = chatSettings.backgroundColor.getRGB();

        double alpha = (rgb >> 24 & 255) / 255d;
        double lineSpacing = this.client.field_1690.method_42546().method_41753();

        lineHeight = this.client.field_1772.field_2000;
        int lineSize = lineHeight;
        if (lessThanOne) {
            lineSize = (int) Math.floor(lineSize * 1.5D);
        }

        final int fontHeightBound = (int) (lineSize * (lineSpacing + 1));
        int rectTop = class_3532.method_15375((this.client.method_22683().method_4502() - 40) / 1.0F);
        ChatTab activeTab = customChat.getActiveTab();

        List<ChatTab> tabs = customChat.getTabs().stream()
                .filter(ChatTab::isVisible)
                .collect(Collectors.toList());

        if (tabs.size() <= 0) {
            return;
        }

        int spacing = customChat.getPadding();
        String s = TextUtil2.translate("feather.modules.customchat.allTab");

        final int tabWidth = customChat.getTabWidth();
        int offsetIndex = 0;

        int charTop = rectTop + (int) Math.floor(fontHeightBound / 2.0);
        int rectBottom = rectTop + fontHeightBound;
        int charBottom = rectBottom + (int) Math.floor(fontHeightBound / 2.0);

        customChat.barTop = charTop;
        customChat.barBottom = charBottom;
        customChat.tabsX = x;
        float scale2 = 0.5f;

        if (lessThanOne) {
            scale2 = 1;
        }

        this.drawRect(x + spacing, charTop, x + tabWidth, charBottom, (rgb & 16777215) |
                ((int) (255.0 * alpha) << 24), flag
        );
        if (activeTab == null) {
            this.drawRect(x + spacing, charBottom - 1, x + tabWidth, charBottom, -1, flag);
        }

        ErrorGuard.pushMatrix();

        int w = (int) Math.ceil(this.client.field_1772.method_1727(s) / 2.0);
        // w is half the label width, so long labels shrink to fit: tabWidth 50 and a label 120
        // wide give w 60, scale 48/60 = 0.8 and totalScale 0.4 at normal scale; scale never
        // exceeds 1.
        float scale = Math.min((float) (tabWidth - 2) / w, 1);

        if (lessThanOne) {
            scale = 1;
        }

        float totalScale = scale * scale2;

        ErrorGuard.translate(x, rectTop, 0);
        ErrorGuard.scaleXYZ(totalScale, totalScale, 1);

        // Positions are divided by the scale because they are given inside the scaled matrix,
        // which keeps the label near the box's centre in screen space.
        this.drawText(
                FormattedText.fromString(s),
                4.0F * (0.5f / scale2) + tabWidth * (0.5f / totalScale) - w,
                (int) Math.ceil((fontHeightBound * (0.5f / scale2)) / scale) + (int) Math.ceil(((double) ItemRenderUtil.getBaseSize() * (0.5f / scale2)) / (2.0 * scale)),
                -1, false, flag
        );

        ErrorGuard.popMatrix();

        // offsetIndex stays 0, so the first named tab starts one spacing plus one tabWidth right
        // of x.
        int rectLeft = offsetIndex + (x + spacing + tabWidth);

        for (ChatTab tab : tabs) {
            this.drawRect(spacing + rectLeft, charTop, tabWidth + rectLeft, charBottom, (rgb & 16777215) |
                    ((int) (255.0 * alpha) << 24), flag
            );
            // Only the tab that is the very object returned by getActiveTab gets the underline.
            if (tab == activeTab) {
                this.drawRect(spacing + rectLeft, charBottom - 1, tabWidth + rectLeft, charBottom, -1, flag);
            }

            ErrorGuard.pushMatrix();
            String name = tab.getName();
            // A blank tab name is shown as the translated new-tab text.
            if (name.isBlank()) {
                name = TextUtil2.translate("feather.modules.customchat.newTab");
            }

            w = (int) Math.floor(this.client.field_1772.method_1727(name) / 2.0);

            scale = Math.min((float) (tabWidth - 2) / w, 1.0F);

            if (lessThanOne) {
                scale = 1;
            }

            totalScale = scale * scale2;

            ErrorGuard.translate(rectLeft, rectTop, 0);
            ErrorGuard.scaleXYZ(totalScale, totalScale, 1);

            this.drawText(
                    FormattedText.fromString(name), (int) Math.ceil(tabWidth * 0.5F / totalScale) + 4.0F * (0.5f / scale2) - w,
                    (int) Math.ceil(fontHeightBound * (0.5f / scale2) / scale) + (int) Math.ceil(ItemRenderUtil.getBaseSize() * (0.5f / scale2) / (2.0 * scale)), -1, false, flag
            );

            ErrorGuard.popMatrix();

            // Each following box starts spacing plus tabWidth further right.
            rectLeft += spacing + tabWidth;
        }
    }

    private void renderPlaceholder(int mouseX, boolean flag) {
        if (this.isChatKeyUnbound()) {
            return;
        }

        class_3532.method_15375((this.client.method_22683().method_4502() - 40) / 0.0F);

        ErrorGuard.pushMatrix();
        ErrorGuard.popMatrix();
    }

    /**
     * Walks visible lines from the scroll offset field_2066, at most method_1813() of them. While
     * the screen is closed it stops at the first line aged 200 or more, or whose text alpha falls
     * to 3 or below. Rows stack upward: row o sits o times fontHeightBound above the base.
     */
    private void renderMessages(int progress, boolean flag) {
        if (this.isChatKeyUnbound()) {
            return;
        }

        ChatModule customChat = customChatModule.get();
        ChatOptionsModule chatOptions = chatModule.get();
        if (customChat == null || chatOptions == null) {
            return;
        }

        ChatOptionsModule.ChatSettings chatSettings = chatOptions.getSettings();
        ChatModule.CalculatorSettings settings = customChat.getSettings();

        List<class_303.class_7590> list = this.getMessages();
        int i = list.size();
        if (i == 0) {
            return;
        }

        final int k = this.method_1813();
        boolean l = this.isChatScreenOpen();
        float lieF = 0.0F;
        int i2 = 0;
        ErrorGuard.pushMatrix();
        double offset = 0;
        // The slide-in offset and the per-line fade apply only while the chat screen is closed.
        if (!l && customChat.isMessageAnimationEnabled()) {
            updateAnimation(settings);
            offset += (double) ((8 - 8 * animationProgress) * lieF);
        }

        ErrorGuard.translateDouble(4, offset, 0);
        ErrorGuard.scaleXYZ(lieF, lieF, 1);

        int rgb = chatSettings.backgroundColor.getRGB();

        double alpha = (rgb >> 24 & 255) / 255d;

        class_315 options = this.client.field_1690;
        double textOpacity = options.method_42542().method_41753() * 0.9 + 0.1;
        double lineSpacing = options.method_42546().method_41753();

        final int fontHeightBound = (int) (this.client.field_1772.field_2000 * (lineSpacing + 1));
        double textOffset = -8.0 * (lineSpacing + 1) + 4.0 * lineSpacing;
        int n = 0;
        int normalMessageOffset = 8;
        if (settings.playerHeads) {
            normalMessageOffset += 16;
        }

        int easy = class_3532.method_15375((this.client.method_22683().method_4502() - 40) / lieF);
        RenderBufferSource buffer = RenderBufferSource.create();

        ErrorGuard.translate(0, 0, 51);

        for (int o = 0; o + field_2066 < list.size() && o < k; ++o) {
            class_303.class_7590 entry = list.get(o + field_2066);
            if (entry == null) continue;
            int p = progress - entry.comp_895();
            if (p >= 200 && !l) break;

            double fade = l ? 1.0 : this.getFadeAlpha(p);
            int t = (int) (255.0 * fade * textOpacity);
            int backgroundAlpha = (int) (255.0 * fade * alpha);
            ++n;
            if (t <= 3) break;
            int u = easy - o * fontHeightBound;
            int v = (int) ((double) u + textOffset);

            // Only the newest visible row fades in with animationProgress, scaling both its text
            // and background alpha.
            if (o == 0 && !l && customChat.isMessageAnimationEnabled()) {
                t = (int) (animationProgress * (t & 255));
                backgroundAlpha = (int) (animationProgress * (backgroundAlpha & 255));
            }

            if (backgroundAlpha > 3) {
                this.drawRect(-4, u - fontHeightBound, i2 + normalMessageOffset, u, (rgb & 16777215) |
                        (backgroundAlpha << 24), flag
                );
            }

            class_7591 tag = entry.comp_897();
            if (tag != null) {
                this.drawRect(-4, u - fontHeightBound, -4 + 2, u, tag.comp_899() | (t << 24), flag);
                if (l && entry.comp_898() && tag.comp_900() != null) {
                }
            }

            class_5481 orderedText = entry.comp_896();
            class_640 playerInfo = ((PlayerInfoHolder) (Object) entry).feather$getPlayerInfo();

            if (settings.playerHeads) {
                if (playerInfo != null) {
                    customChat.renderPlayerHead(buffer, playerInfo, settings, v, 16777215 + (t << 24));
                }

                buffer.endBatch();
            }

            ChatOptionsModule options2 = chatModule.get();
            if (options2 != null) {
                if (options2.getSettings().highlightMentions && options2.getSettings().highlightBackground) {
                    // Text is indented by 10 when heads are on and either this line has a player
                    // entry or alwaysIndent is set; the mention highlight uses the same indent so
                    // it lines up with the text.
                    options2.renderMentionHighlights(this.client.field_1772, orderedText, playerInfo == null && !settings.alwaysIndent || !settings.playerHeads ? 0.0F : 10.0F,
                            u - fontHeightBound, fontHeightBound, t / 255f);
                }
            }

            this.drawText(
                    FormattedText.fromOrdered(orderedText), playerInfo == null && !settings.alwaysIndent || !settings.playerHeads ? 0.0F : 10.0F, v, 16777215 +
                            (t << 24),
                    chatSettings.textShadow, flag
            );

            // The translate label appears only while the screen is open and only on the row whose
            // vertical span contains settings.mouseY.
            if (l && settings.translateButton) {
                final String main = "Translate";
                if (settings.mouseY >= u - fontHeightBound && settings.mouseY < u) {
                    this.fillRect(i2 + normalMessageOffset + 4, u - fontHeightBound,
                            this.client.field_1772.method_1727(main) + 4, fontHeightBound, (rgb & 16777215) | ((int) (255.0 * alpha) << 24), flag);

                    this.drawText(FormattedText.fromString(main), (float) i2 + normalMessageOffset + 5.0F, v, -1,
                            chatSettings.textShadow, flag
                    );
                }
            }
        }

        // A positive queued count draws the "chat.queue" line at the top at half-strength text
        // alpha, over a background when the background alpha is above about 3/255.
        int q = this.getQueuedMessageCount();
        if (q > 0) {
            int t = (int) (128.0 * textOpacity);
            if (alpha > 0.0117) {
                drawRect(-2, 0.0F, i2 + 4, 9f, rgb, flag);
            }
            this.drawText(FormattedText.fromComponent(class_2561.method_43469("chat.queue",
                            q
                    )), 0.0F, 1.0F, 16777215 + (t << 24),
                    chatSettings.textShadow, flag
            );
        }

        // Scrollbar math: i stored lines and n drawn lines give total height q2 and visible height
        // r; the thumb is r*r/q2 tall and starts at scroll*r/i. For i 100, n 10 and bound 9: r 90,
        // q2 900, thumb 9, scroll 50 puts it at 45. The thumb is brighter (alpha 170) once
        // scrolled.
        if (l) {
            int q2 = fontHeightBound * i;
            int r = n * fontHeightBound;
            if (q2 != r) {
                int barWidth = 2;
                int u = field_2066 * r / i;
                int v = r * r / q2;
                int t = u > 0 ? 170 : 96;
                int x = field_2067 ? 0xCC3333 : 0x3333AA;
                int rightEdge = i2 + 4;
                if (settings.playerHeads) rightEdge += 16;
                this.drawRect(rightEdge, -u, rightEdge + barWidth, -u - v,
                        x + (t << 24), flag
                );
                this.drawRect(rightEdge + barWidth, -u, rightEdge + barWidth - 1, -u - v,
                        0xCCCCCC + (t << 24), flag
                );
            }
        }

        buffer.endBatch();
        ErrorGuard.popMatrix();
    }

    /**
     * Fade over age a: (1 - a/200) times 10, clamped to 0..1, then squared. It stays 1 up to age
     * 180; age 190 gives 0.5 squared = 0.25; age 200 gives 0.
     */
    @Unique
    private double getFadeAlpha(int a) {
        double fade = 1.0 - (double) a / 200;
        fade = class_3532.method_15350(fade * 10, 0, 1);
        return fade * fade;
    }

    /**
     * Starts from the scroll offset, returning its negation when that is out of range. Otherwise
     * it walks every stored message and, with heads enabled, counts its wrapped lines at the
     * head-reduced width, or at full width when the last line of that block has no player entry,
     * stopping once the remaining count goes negative. With heads off the counters never change,
     * so the result is again the negated scroll offset.
     */
    private int getScrollIndex(float mouseY) {
        double v = (double) WindowHelper.getScaledHeight() - mouseY - 40;
        int u = (int) (0.0 / 9 + super.field_2066);
        int scrollOffset = 0;
        List<class_303.class_7590> list = this.getMessages();
        if (u >= list.size() || u < 0) {
            return scrollOffset - super.field_2066;
        }

        List<class_303> visibleMessages = ((net.selvotro.feather.mixin.core.ChatComponentAccessor) this.client.field_1705.method_1743()).getAllMessages();

        ChatModule customChat = customChatModule.get();

        for (int i = 0; i < visibleMessages.size(); i++) {
            class_2561 message = visibleMessages.get(i).comp_893();

            if (customChat != null && customChat.getSettings().playerHeads) {
                int width = class_338.method_1806(this.client.field_1690.method_42556().method_41753());

                // The head-reduced width is the chat width minus 10, divided by the value from
                // method_1814, e.g. 320 at 1 gives 310.
                width = class_3532.method_15357((width - 10F) / (this.client.field_1705.method_1743().method_1814()));

                int k = class_341.method_1850(message, width, this.client.field_1772).size();

                if (scrollOffset + k < list.size() && ((PlayerInfoHolder) (Object) list.get(scrollOffset + k - 1)).feather$getPlayerInfo() != null) {
                    u -= k;
                    scrollOffset += k;
                } else {
                    int width2 = class_338.method_1806(this.client.field_1690.method_42556().method_41753());

                    int k2 = class_341.method_1850(message, class_3532.method_15357(width2 / this.client.field_1705.method_1743()
                            .method_1814()), this.client.field_1772).size();

                    u -= k2;
                    scrollOffset += k2;
                }
            }

            if (u < 0) break;

        }

        return scrollOffset - super.field_2066;
    }

    /**
     * Queues a styled label on the primary key, positioned by the current ErrorGuard matrix, so
     * any push, translate or scale made before the call places it.
     */
    private void drawText(FormattedText text, float x, float y, int color, boolean shadow, boolean flag) {
        RenderState2 renderState = RenderState2.RenderStateBuilder.create()
                .color(new ColorModulator(color))
                .shadow(shadow)
                .build();

        renderQueue.get().renderLabel(new StyledLabel(
                HashedKey.PRIMARY,
                new MatrixHolder(
                        ErrorGuard.getMatrix()
                ),
                x, y, text, renderState
        ));
    }

    /**
     * Takes two corners and converts them to a size: drawRect(2, 204, 27, 213) becomes fillRect(2,
     * 204, 25, 9).
     */
    private void drawRect(float x, float y, float width, float height, int color, boolean flag) {
        fillRect(x, y, width - x, height - y, color, flag);
    }

    /**
     * Queues a FILL-layer rectangle painted with the given ARGB colour under the current
     * ErrorGuard matrix.
     */
    private void fillRect(float x, float y, float width, float height, int color, boolean flag) {
        DrawStyle drawStyle = PaintFactory.ofColor(color);
        renderQueue.get().renderGeometry(new StyledElement(
                RenderLayer.FILL,
                new MatrixHolder(ErrorGuard.getMatrix()),
                x, y, 0.0F, width, height, drawStyle
        ));
    }
}
