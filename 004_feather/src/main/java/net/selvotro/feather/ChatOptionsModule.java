/*
 * Adds chat options to the client: stacking of repeated messages with a count suffix, highlighting
 * and a sound for mentions of the account name or of up to three custom triggers, click-to-copy of
 * a chat message, and a key that hides chat. update2 hooks handleMessage into the incoming message
 * filter chain, records outgoing text from the chat filter chain, and clears the stacking state
 * when the connection hook fires. Mention patterns are rebuilt on account change and on every
 * tick. handleMessage rewrites component text for mentions and, when stacking, edits the chat
 * component's message lists directly, while renderMentionHighlights is called from rendering to
 * draw backgrounds behind matches. Every option is read from the ChatSettings context.
 */
package net.selvotro.feather;

import com.google.common.collect.Sets;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvotro.feather.mixin.core.ChatComponentAccessor;
import net.selvotro.feather.mixin.core.MutableComponentAccessor;
import net.selvotro.feather.mixin.core.TranslatableContentsAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_338;
import net.minecraft.class_341;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_7417;
import net.minecraft.class_746;
import net.minecraft.class_8828;

@Singleton
public final class ChatOptionsModule extends ToggleableModule<ChatOptionsModule.ChatSettings> {
    private final class_310 client;
    private final KeyBindingHandler keyBindings;
    /**
     * Raw text of recent messages mapped to their current stack count. Insertion order makes the
     * first entry the oldest, which is the one the eviction in handleMessage removes.
     */
    private final Map<String, Integer> recentMessages = new LinkedHashMap(5);
    /**
     * Messages whose raw text is in this set are never stacked. It holds a single separator line
     * of dashes.
     */
    private final Set<String> ignoredMessages = Sets.newHashSet(new String[]{"-----------------------------------------------------"});

    /**
     * Slot 0 holds the pattern for the account name and slots 1 to 3 hold the custom triggers; a
     * null slot is inactive. mentionPrefixes is indexed in step and holds the formatted
     * replacement text for the same slot.
     */
    private final Pattern[] mentionPatterns = new Pattern[4];
    private final String[] mentionPrefixes = new String[4];
    /**
     * Lowercased copy of the last string seen by the chat filter chain. handleMessage skips
     * mention handling for messages that contain it unless mentionOwnMessage is on. It is null
     * until the first such string arrives.
     */
    private String searchText;
    /**
     * Time of the last successful copy, used to ignore copies that come less than 300 ms apart.
     */
    private long lastCopyTime;
    /**
     * Looked up lazily. findMessageAt reads its chatHeads setting to choose the wrap width used
     * when counting lines.
     */
    private static final ElementSupplier<ChatModule> chatRegistry = ElementRegistry.lazyOf(ChatModule.class);
    private final GuiRenderManager renderQueue;


    @Inject
    ChatOptionsModule(class_310 client, GuiRenderManager renderQueue, KeyBindingHandler keyBindings) {
        this.client = client;
        this.renderQueue = renderQueue;
        this.keyBindings = keyBindings;
    }

    /**
     * Order matters here: patterns are built before the message filter is registered, so the first
     * incoming message already has the account-name pattern. Clearing recentMessages on the
     * connection hook stops stacking from matching messages across connections.
     */
    @Override
    public void update2() {
        ChatHooks.init();
        this.updatePatterns();
        MessageFilter.FILTER_CHAIN.register((MessageFilter)this::handleMessage);
        ChatFilter.chatFilterChain.register((ChatFilter)(s) -> {
            this.searchText = s.toLowerCase(Locale.ROOT);
            return s;
        });
        ConnectionListener.SECOND_HOOK.register((ConnectionListener)(a, b) -> {
            this.recentMessages.clear();
        });
        AccountChangeListener.listeners.register((AccountChangeListener)this::updatePatterns);
        this.registerToggleKey();
    }

    /**
     * Rebuilds every pattern and prefix each tick, so changes to the name, the triggers or the
     * mention formatting take effect within a tick.
     */
    @Override
    public void onTick() {
        this.updatePatterns();
    }

    /**
     * The toggle is ignored while field_1755 is non-null, so the key flips chatHidden only when
     * that field is empty.
     */
    private void registerToggleKey() {
        this.keyBindings.addBinding(() -> {
            return ((ChatSettings)this.context).toggleChatKey;
        }, () -> {
            if (this.client.field_1755 != null) {
                return;
            }

            ((ChatSettings)this.context).chatHidden = !((ChatSettings)this.context).chatHidden;
        });
    }

    /**
     * Copies the stripped text of the chat message under the mouse to the clipboard and posts a
     * translatable notice to the player. The 300 ms window counts only from successful copies,
     * because lastCopyTime is set after a message is found. field_1724 must be non-null, or
     * requireNonNull throws.
     */
    public void copyMessageAt(double mouseX, double mouseY) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastCopyTime < 300L) {
            return;
        }

        if (!((ChatSettings)this.context).copyOnClick.isValid()) {
            return;
        }

        final String s = findMessageAt(mouseX, mouseY);
        if (s == null) {
            return;
        }

        this.lastCopyTime = currentTimeMillis;

        OnlineMessages.send((class_746)Objects.requireNonNull(this.client.field_1724), TextHelper.translatable("feather.chat.copy"));
        Platform2.setClipboardText(s);
    }

    /**
     * Maps mouse coordinates to a chat line, then walks allMessages to find the message that
     * contains that line. Returns null when the point is outside the chat width, when the line
     * index is outside the rendered line list, or when there are no messages.
     */
    private String findMessageAt(double mouseX, double mouseY) {
        final class_338 chat = this.client.field_1705.method_1743();
        final int margin = 8;
        // Coordinates are made relative to the chat: 4 pixels in from the left, measured upward
        // from 40 pixels above the bottom of the scaled window, then divided by the chat scale
        // method_1814.
        final double relativeX = mouseX - 4.0;
        final double relativeY = WindowHelper.getScaledHeight() - mouseY - 40.0;
        final double scaledX = class_3532.method_15357(relativeX / chat.method_1814());
        final int minX = 0;
        // The accepted horizontal range runs from 0 to the chat width divided by its scale,
        // rounded up, plus an 8-pixel margin.
        final int maxX = class_3532.method_15384((float)chat.method_1811() / chat.method_1814()) + margin;
        if (scaledX < minX || scaledX > maxX) {
            return null;
        }
        // The vertical offset in scaled units is divided by the 9-pixel line height and shifted by
        // the scrollbar position to give the hovered line.
        int lineIndex = (int)(class_3532.method_15357(relativeY / (chat.method_1814() * (DisplayManager.current().getChatOptions().getScale() + 1.0))) / 9.0 + ((ChatComponentAccessor)chat).getChatScrollbarPos());
        if (lineIndex >= ChatMessageSource.messagesOf(chat).size() || lineIndex < 0) {
            return null;
        }
        final List allMessages = ((ChatComponentAccessor)chat).getAllMessages();
        class_2561 lastComponent = null;

        int renderedLines = 0;
        // Walk the messages, subtracting their wrapped line counts until the hovered line is reached
        for(int index = 0; index < allMessages.size(); ++index) {
            lastComponent = ((class_303)allMessages.get(index)).comp_893();
            final ChatModule chatModule = chatRegistry.get();
            if (chatModule != null && chatModule.isLoaded() && ((ChatModule.CalculatorSettings) chatModule.getContext()).chatHeads) {
                // With chat heads on, a message is wrapped at the chat width minus 10 when the
                // last of its rendered lines has player info attached, and at the full width
                // otherwise. renderedLines tracks the position in the rendered list for that
                // check.
                int size = class_341.method_1850(lastComponent, class_3532.method_15357((class_338.method_1806((Double)this.client.field_1690.method_42556().method_41753()) - 10.0F) / chat.method_1814()), this.client.field_1772).size();
                if (renderedLines + size < ChatMessageSource.messagesOf(chat).size() && ((PlayerInfoHolder) ChatMessageSource.messagesOf(chat).get(renderedLines + size - 1)).feather$getPlayerInfo() != null) {
                    lineIndex -= size;
                    renderedLines += size;
                } else {
                    size = class_341.method_1850(lastComponent, class_3532.method_15357(class_338.method_1806((Double)this.client.field_1690.method_42556().method_41753()) / chat.method_1814()), this.client.field_1772).size();
                    lineIndex -= size;
                    renderedLines += size;
                }
            } else {
                lineIndex -= class_341.method_1850(lastComponent, class_3532.method_15357((double)chat.method_1811() / chat.method_1814()), this.client.field_1772).size();
            }

            if (lineIndex < 0) {
                break;
            }
        }

        // lastComponent is only null when allMessages is empty.
        if (lastComponent == null) {
            return null;
        }

        // Formatting codes are removed so that the clipboard receives plain text.
        final String s = lastComponent.getString();
        return ColorUtil.stripFormatting(s);
    }

    /**
     * Slot 0 always follows the current account name. Slots 1 to 3 are filled from the three
     * trigger texts when customMentionTriggers is on, with an empty text leaving its slot null;
     * otherwise all three are cleared.
     */
    private void updatePatterns() {
        String name = this.client.method_1548().method_1676();
        // Flag 2 is Pattern.CASE_INSENSITIVE, so the name matches in any casing.
        this.mentionPatterns[0] = Pattern.compile(name, 2);
        this.mentionPrefixes[0] = this.wrapWithFormatting(name);

        if (((ChatSettings)this.context).customMentionTriggers) {
            String[] texts = new String[]{((ChatSettings) this.context).customTriggerText1, ((ChatSettings) this.context).customTriggerText2, ((ChatSettings) this.context).customTriggerText3};
            for(int i = 0; i < texts.length; ++i) {
                // Triggers are quoted, so characters such as '.' or '*' match literally.
                this.mentionPatterns[i + 1] = (texts[i].isEmpty() ? null : Pattern.compile(Pattern.quote(texts[i]), 2));
                this.mentionPrefixes[i + 1] = (texts[i].isEmpty() ? null : this.wrapWithFormatting(texts[i]));
            }
        } else {
            for(int i = 1; i < this.mentionPatterns.length; ++i) {
                this.mentionPatterns[i] = null;
                this.mentionPrefixes[i] = null;
            }
        }

    }

    private boolean hasMentionFormatting() {
        return ((ChatSettings) this.context).mentionTextColorChange || ((ChatSettings) this.context).mentionBold;
    }

    /**
     * Builds the replacement shown for a mention: the text is wrapped between two field_1070
     * codes, with the mention colour string and then field_1067 inserted after the first code when
     * those options are on. Example: with only bold on, the result is field_1070, field_1067, the
     * text, field_1070. With both options off, the text comes back unchanged.
     */
    private String wrapWithFormatting(String text) {
        boolean formatting = this.hasMentionFormatting();
        StringBuilder builder = new StringBuilder();
        if (formatting) {
            builder.append(class_124.field_1070);
        }

        if (((ChatSettings) this.context).mentionTextColorChange) {
            builder.append(((ChatSettings) this.context).mentionTextColor.toString);
            formatting = true;
        }

        if (((ChatSettings) this.context).mentionBold) {
            builder.append(class_124.field_1067);
            formatting = true;
        }

        builder.append(text);
        if (formatting) {
            builder.append(class_124.field_1070);
        }

        return builder.toString();
    }

    /**
     * Runs on every incoming message. It first applies mention formatting in place. Then, when
     * stacking is on, it either records the message or treats it as a repeat, in which case the
     * earlier copy is removed from the chat lists and the returned component carries the new
     * count.
     */
    private class_2561 handleMessage(class_2561 component) {
        String raw = component.getString();
        if (((ChatSettings)this.context).mentionHighlight) {
            // Mention handling is skipped when the message contains the last outgoing text, unless
            // mentionOwnMessage is on or no outgoing text has been seen yet. The sound plays only
            // if a replacement was actually made.
            if (((ChatSettings)this.context).mentionOwnMessage || this.searchText == null || !ColorUtil.stripFormatting(raw).toLowerCase(Locale.ROOT).contains(this.searchText)) {
                if (this.applyMentionColors(component) && ((ChatSettings)this.context).mentionSound) {
                    this.playMentionSound();
                }
            }
        }

        // Blank messages and ignored separators are passed through unchanged and never enter
        // recentMessages.
        if (!((ChatSettings)this.context).stackMessages) {
            return component;
        } else if (raw.trim().isEmpty()) {
            return component;
        } else if (this.ignoredMessages.contains(raw)) {
            return component;
        } else {
            // Forget the oldest tracked message once the limit is exceeded
            if (this.recentMessages.size() > (((ChatSettings)this.context).consecutiveMessagesOnly ? 1 : 5)) {
                // The limit is 1 entry with consecutiveMessagesOnly and 5 otherwise. Because
                // eviction runs before the lookup, at most that many earlier messages are
                // compared, so in consecutive-only mode only the previous message can match.
                Iterator<Map.Entry<String, Integer>> iterator = this.recentMessages.entrySet().iterator();
                iterator.next();
                iterator.remove();
            }

            // size counts down for each visited entry, so on a match it equals the number of
            // entries after the match. Example: entries A, B, C with a message equal to A leave
            // size at 2, and removeOldestMessage(2) removes the message at index 2 of allMessages.
            // When nothing matches, count stays -1.
            int size = this.recentMessages.size();
            int count = -1;

            for (Map.Entry<String, Integer> entry : this.recentMessages.entrySet()) {
                --size;
                if (((String)entry.getKey()).equals(raw)) {
                    count = entry.getValue();
                    break;
                }
            }

            // A repeat is stacked only while the chat still holds messages; otherwise it is
            // recorded as new with a count of 1.
            if (count != -1 && this.hasMessages()) {
                this.removeOldestMessage(size);
                component = this.appendCountSuffix(component, count + 1);
                // Removing the key before put moves it to the end of the LinkedHashMap, because
                // re-putting an existing key keeps its old position. This stops a repeated message
                // from being evicted as the oldest.
                this.recentMessages.remove(raw);
                this.recentMessages.put(raw, count + 1);
                if (component instanceof DuplicateMessageAccess) {
                    ((DuplicateMessageAccess)component).feather$setDuplicateMessage(true);
                }

                return component;
            } else {
                // A first sighting starts at 1, so the second copy is shown with the suffix [2].
                this.recentMessages.put(raw, 1);
                return component;
            }
        }
    }

    /**
     * Draws a background rectangle behind each match of an active mention pattern in one rendered
     * chat line. Matching runs on the lowercased text with formatting removed, and the match
     * offsets are used as slice positions in the sequence to measure the pixel width before each
     * match and of the match itself. The account-name slot is skipped unless mentionOwnMessage is
     * on.
     */
    public void renderMentionHighlights(class_327 font, class_5481 sequence, float offsetX, float y, float height, float opacity) {
        String string = class_124.method_539(OrderedTextUtil.asString(sequence)).toLowerCase(Locale.ROOT);
        int bgColor = ((ChatSettings) this.context).mentionBackgroundColor.getRGB();

        for (int i = 0; i < this.mentionPatterns.length; ++i) {
            if (i != 0 || ((ChatSettings) this.context).mentionOwnMessage) {
                Pattern pattern = this.mentionPatterns[i];
                if (pattern != null) {
                    Matcher matcher = pattern.matcher(string);

                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        int prefixW = font.method_30880(OrderedTextUtil.slice(sequence, 0, start));
                        int matchW = font.method_30880(OrderedTextUtil.slice(sequence, start, end));
                        // The rectangle colour is the mention background colour with the line's
                        // opacity applied.
                        this.renderRectBox(offsetX + (float)prefixW, y, offsetX + (float)prefixW + (float)matchW, y + height, ColorUtil.applyOpacity(bgColor, opacity));
                    }
                }
            }
        }
    }

    /**
     * Queues a rectangle from (minX, minY) to (maxX, maxY) with the current matrix; the element
     * takes a width and height, hence the subtractions.
     */
    private void renderRectBox(float minX, float minY, float maxX, float maxY, final int color) {
        this.renderQueue.renderGeometry(new StyledElement(OverlayType.RECT, new MatrixHolder(ErrorGuard.getMatrix()), minX, minY, 0F, maxX - minX, maxY - minY, PaintFactory.ofColor(color)));
    }

    /**
     * The volume setting is divided by 100, so the default of 80 plays at 0.8.
     */
    private void playMentionSound() {
        Sounds.play(class_3417.field_14627, (float)((ChatSettings) this.context).mentionSoundVolume / 100.0F);
    }

    /**
     * Walks a component tree and rewrites mention text in place, returning true if any replacement
     * was made. Literal contents are swapped for a new literal. For translatable contents,
     * component arguments are recursed into and string arguments are replaced in the argument
     * array. Every child from method_10855 is then processed. Arguments or children that are the
     * component itself are skipped to avoid endless recursion.
     */
    private boolean applyMentionColors(class_2561 root) {
        boolean applied = false;
        class_2583 style = root.method_10866();
        class_7417 contentBase = root.method_10851();
        if (contentBase instanceof class_8828) {
            class_8828 literal = (class_8828)contentBase;
            String text = this.applyMentionReplacement(literal.comp_737(), style);
            if (text != null) {
                ((MutableComponentAccessor)root).setContents(class_8828.method_54232(text));
                applied = true;
            }
        } else if (contentBase instanceof class_2588) {
            class_2588 translatable = (class_2588)contentBase;
            Object[] args = translatable.method_11023();

            for (int i = 0; i < args.length; ++i) {
                Object arg = args[i];
                if (arg != root) {
                    if (arg instanceof class_2561) {
                        applied |= this.applyMentionColors((class_2561)arg);
                    } else if (arg instanceof String) {
                        String replaced = this.applyMentionReplacement((String)arg, style);
                        if (replaced != null) {
                            args[i] = replaced;
                            applied = true;
                        }
                    }
                }
            }

            if (applied) {
                // Force the translation to be decomposed again with the changed arguments
                ((TranslatableContentsAccessor)translatable).setDecomposedWith(null);
            }
        }

        for (class_2561 child : root.method_10855()) {
            if (child != root) {
                applied |= this.applyMentionColors(child);
            }
        }

        return applied;
    }

    /**
     * Returns the input with every match of the first matching pattern replaced by that slot's
     * formatted prefix, or null when nothing matches. Only slot 0 is tried unless
     * customMentionTriggers is on. Example: with the name Steve and no formatting, "hi steve"
     * becomes "hi Steve" followed by the codes that restore the formatting in effect after the
     * match.
     */
    private String applyMentionReplacement(String input, class_2583 inheritedStyle) {
        Matcher finalMatcher = null;
        String finalPrefix = null;
        boolean found = false;
        int i = 0;

        Matcher matcher;
        do {
            if (this.mentionPatterns[i] == null || !(matcher = this.mentionPatterns[i].matcher(input)).find()) {
                ++i;
                continue;
            }

            found = true;
            finalMatcher = matcher;
            finalPrefix = this.mentionPrefixes[i];
            break;
        } while(((ChatSettings) this.context).customMentionTriggers && i < 4);

        if (found) {
            LegacyFormatting.FormattingTracker iterator = LegacyFormatting.track(input);
            StringBuffer buffer = new StringBuffer();

            // The first find came from the search loop, so the do-while replaces that match before
            // it looks for more.
            do {
                // Restore the formatting that was active before the mention
                LegacyFormatting.FormattingState scan = iterator.stateAt(finalMatcher.end());
                String color = scan.codes();
                // When the tracked state has no colour at the end of the match, the code from
                // class_124.method_533 for the style's colour name is appended. Colour names
                // starting with '#' are skipped.
                if (!scan.hasColor() && inheritedStyle.method_10973() != null) {
                    String legacy = inheritedStyle.method_10973().method_27721();
                    if (!legacy.startsWith("#")) {
                        color = color + class_124.method_533(legacy);
                    }
                }

                // quoteReplacement stops '$' and '\' in the prefix from being read as group
                // references.
                finalMatcher.appendReplacement(buffer, Matcher.quoteReplacement(finalPrefix + color));
            } while(finalMatcher.find());

            finalMatcher.appendTail(buffer);
            return buffer.toString();
        } else {
            return null;
        }
    }

    /**
     * Removes the message at startingIndex from allMessages and removes its wrapped lines from the
     * trimmed list, recomputing line counts at the full chat width. Line counts for messages 0
     * through startingIndex are summed, so the target occupies [sum - its count, sum). Example:
     * counts 2, 1, 3 with index 2 give the range [3, 6). An out-of-range index does nothing.
     */
    private void removeOldestMessage(int startingIndex) {
        class_338 chat = this.client.field_1705.method_1743();
        if (startingIndex < ((ChatComponentAccessor)chat).getAllMessages().size()) {
            int width = class_3532.method_15357((double)chat.method_1811() / chat.method_1814());
            int linesBeforeTarget = 0;
            int linesForTarget = 0;

            for(int i = 0; i <= startingIndex; ++i) {
                linesForTarget = class_341.method_1850(((class_303)((ChatComponentAccessor)chat).getAllMessages().get(i)).comp_893(), width, this.client.field_1772).size();
                linesBeforeTarget += linesForTarget;
            }

            ((ChatComponentAccessor)chat).getAllMessages().remove(startingIndex);
            // Clamping keeps subList from throwing when the trimmed list is shorter than the
            // computed line range.
            int start = Math.max(0, linesBeforeTarget - linesForTarget);
            int end = Math.min(((ChatComponentAccessor)chat).getTrimmedMessages().size(), linesBeforeTarget);
            if (start < end) {
                ((ChatComponentAccessor)chat).getTrimmedMessages().subList(start, end).clear();
            }

        }
    }

    private boolean hasMessages() {
        class_338 chat = this.client.field_1705.method_1743();
        return !((ChatComponentAccessor)chat).getAllMessages().isEmpty();
    }

    /**
     * Adds the original component as a child of an empty literal and appends the count text after
     * it, so the original styling stays intact. Example: a count of 3 yields the message followed
     * by " [3]".
     */
    private class_2561 appendCountSuffix(class_2561 base, int count) {
        class_5250 appended = TextHelper.literal("");
        appended.method_10852(base);
        appended.method_27693(" [" + count + "]");
        return appended;
    }

    /**
     * Settings for this module. Order values place each entry, grouped under the NamedEntry titles
     * at orders 0, 10, 20 and 40.
     */
    public static final class ChatSettings extends ModuleConfig {
        @Order(value = 0)
        public NamedEntry chatTitle = new NamedEntry("feather.titles.chatsettings");

        @SettingInfo(key = "keyToggleChat", translationKey = "feather.modules.chatoptions.keyToggleChat", defaultValue = "0", order = @Order(value = 1))
        public KeyBinding toggleChatKey;

        /**
         * Flipped by the toggle-chat key and read by ChatRenderUtil.isChatHidden. Its order of -10
         * puts it ahead of every other entry.
         */
        @SettingInfo(key = "chatHidden", translationKey = "Chat Hidden", defaultValue = "false", order = @Order(value = -10))
        public transient boolean chatHidden;

        @SettingInfo(key = "unlimitedScrollback", translationKey = "feather.modules.chatoptions.unlimitedScrollback", defaultValue = "true", order = @Order(value = 3))
        public boolean unlimitedScrollback;

        /**
         * Checked with isValid before a click is allowed to copy a message.
         */
        @SettingInfo(key = "copyOnClick", translationKey = "feather.modules.chatoptions.copyOnClick", defaultValue = "17,100002", order = @Order(value = 4))
        public KeyBinding copyOnClick;

        @SettingInfo(key = "backgroundColor", translationKey = "feather.commonterm.backgroundcolor", defaultValue = "0/0/0/128", order = @Order(value = 5))
        public Color backgroundColor;

        @SettingInfo(key = "textShadow", translationKey = "feather.commonterm.textshadow", defaultValue = "true", order = @Order(value = 6))
        public boolean textShadow;

        @SettingInfo(key = "keepHistory", translationKey = "feather.modules.chatoptions.keepHistory", defaultValue = "true", order = @Order(value = 7))
        public boolean keepHistory;

        @Order(value = 10)
        public NamedEntry stackTitle = new NamedEntry("feather.titles.stackmessages");

        @SettingInfo(key = "stackMessages", translationKey = "feather.modules.chatoptions.stackMessages", defaultValue = "true", order = @Order(value = 11))
        public boolean stackMessages;

        /**
         * Limits stacking to the previous message only; see the eviction in handleMessage.
         */
        @SettingInfo(key = "consecutiveMessagesOnly", translationKey = "feather.modules.chatoptions.consecutiveMessagesOnly", defaultValue = "false", dependsOn = @Dependency(key = "stackMessages"), order = @Order(value = 12))
        public boolean consecutiveMessagesOnly;

        @Order(value = 20)
        public NamedEntry mentionsTitle = new NamedEntry("feather.titles.mentions");

        @SettingInfo(key = "mentionHighlight", translationKey = "feather.modules.chatoptions.mentionHighlight", defaultValue = "false", order = @Order(value = 21))
        public boolean mentionHighlight;

        @SettingInfo(key = "mentionHighlightBackground", translationKey = "feather.modules.chatoptions.mentionHighlightBackground", defaultValue = "true", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 22))
        public boolean mentionHighlightBackground;

        /**
         * Used by renderMentionHighlights with the line's opacity applied.
         */
        @SettingInfo(key = "mentionBackgroundColor", translationKey = "feather.commonterm.backgroundcolor", defaultValue = "0/235/0/145", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 23))
        public Color mentionBackgroundColor;

        @SettingInfo(key = "mentionHighlightChangeTextColor", translationKey = "feather.modules.chatoptions.mentionHighlightChangeTextColor", defaultValue = "false", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 24))
        public boolean mentionTextColorChange;

        @SettingInfo(key = "mentionTextColor", translationKey = "feather.modules.chatoptions.mentionTextColor", defaultValue = "green", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 25))
        @FieldMarker2
        public ChatColor mentionTextColor;

        @SettingInfo(key = "mentionBold", translationKey = "feather.modules.chatoptions.mentionBold", defaultValue = "false", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 26))
        public boolean mentionBold;

        @SettingInfo(key = "mentionOwnMessage", translationKey = "feather.modules.chatoptions.mentionOwnMessage", defaultValue = "false", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 27))
        public boolean mentionOwnMessage;

        @SettingInfo(key = "mentionSound", translationKey = "feather.modules.chatoptions.mentionSound", defaultValue = "true", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 28))
        public boolean mentionSound;

        /**
         * Divided by 100 in playMentionSound.
         */
        @SettingInfo(key = "mensionSoundVolume", translationKey = "feather.modules.chatoptions.mentionSoundVolume", defaultValue = "80", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 29))
        @SliderSetting(step = 1)
        public int mentionSoundVolume;

        @SettingInfo(key = "customMentionTriggers", translationKey = "feather.titles.mentionTriggers", defaultValue = "false", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 30))
        public boolean customMentionTriggers;

        /**
         * An empty trigger text leaves its pattern slot null. Non-empty texts are quoted, so they
         * match literally and case-insensitively.
         */
        @SettingInfo(key = "customTriggerText1", translationKey = "feather.modules.chatoptions.customTriggerText", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 31))
        @TextLength(min = 0, max = 32)
        public String customTriggerText1;
        @SettingInfo(key = "customTriggerText2", translationKey = "feather.modules.chatoptions.customTriggerText", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 32))
        @TextLength(min = 0, max = 32)
        public String customTriggerText2;
        @SettingInfo(key = "customTriggerText3", translationKey = "feather.modules.chatoptions.customTriggerText", dependsOn = @Dependency(key = "mentionHighlight"), order = @Order(value = 33))
        @TextLength(min = 0, max = 32)
        public String customTriggerText3;

        @Order(value = 40)
        public NamedEntry secureChatTitle = new NamedEntry("feather.titles.securechatcolors");

        @SettingInfo(key = "hideRedIndicators", translationKey = "feather.modules.chatoptions.hideRedIndicators", defaultValue = "false", order = @Order(value = 41))
        public boolean hideRedIndicators;

        @SettingInfo(key = "hideYellowIndicators", translationKey = "feather.modules.chatoptions.hideYellowIndicators", defaultValue = "false", order = @Order(value = 42))
        public boolean hideYellowIndicators;

        @SettingInfo(key = "hideGreyIndicators", translationKey = "feather.modules.chatoptions.hideGreyIndicators", defaultValue = "false", order = @Order(value = 43))
        public boolean hideGreyIndicators;

        /**
         * Reports the config as enabled unconditionally.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAlwaysVisible() {
            return false;
        }
    }
}
