/*
 * Draws a chat HUD that can add a search bar, a tab bar, player heads, timestamps, a translate
 * button and a fade-in for the newest line, and falls back to the superclass drawing when none of
 * those features is enabled. method_1805 draws the overlays first, then either delegates or calls
 * renderMessages, which reads the list from getUsedTrimmedMessages. That list is the selected
 * tab's messages, or a filtered copy held in TrimmedMessageProvider's fallback list while search
 * is visible. method_1815 stamps and attributes each incoming line before delegating, and the
 * static sender lookups share one nickname cache. drawText and fillRect do all the drawing by
 * queueing elements on the injected Renderer, each with a copy of the current model matrix.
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

import net.selvotro.feather.mixin.core.ChatHudAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1659;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_315;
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

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Chat HUD with search bar, chat tabs, player avatars, timestamps, smooth chat and translation
 * buttons.
 */
@Environment(EnvType.CLIENT)
public class CustomChatHud extends class_338 implements TrimmedMessageProvider {

  /**
   * Queue that receives every text and quad element; get() is called on each draw.
   */
  private static final Provider<Renderer> renderQueueProvider =
      GlobalInjector.getProvider(Renderer.class);

  private static final Provider2<ChatOptions> chatModuleProvider =
      ComponentRegistry2.lazyProvider(ChatOptions.class);

  private static final Provider2<ChatTabsModule> chatManagerProvider =
      ComponentRegistry2.lazyProvider(ChatTabsModule.class);

  public static final int LINE_HEIGHT = 10;

  /**
   * Static, so it is shared by every instance. It holds the wall-clock millis of the previous
   * updateFade call and stays -1 until the first call, so that call sees a delta of zero.
   */
  private static long lastFrameTime = -1;
  /**
   * Fade-in progress of the newest line, from 0 to 1. method_1815 resets it to 0 for a new
   * non-duplicate line, and updateFade advances it.
   */
  private static float fadeProgress = 0.f;

  /**
   * Splits the stripped message text at every non-word character to get name candidates for
   * getPlayerInfoFromMessage.
   */
  private static final Pattern NON_WORD_PATTERN = Pattern.compile("\\W");

  /**
   * All of these are tried, and the last one that finds a match overrides earlier ones. For
   * "<Player1> hi: there" the first pattern finds "hi" at index 10, then the second finds
   * "Player1" at 0, and the last two fail, so the sender is Player1 at position 0.
   */
  private static final List<Pattern> SENDER_PATTERNS =
      Arrays.asList(
          Pattern.compile("(\\w+):"),
          Pattern.compile("^<(.*?)>"),
          Pattern.compile("([\\w\\d]+)\\W* »"),
          Pattern.compile("(\\w+) >"));

  /**
   * Searched in the lower-cased message. Only the earliest hit is kept and compared against the
   * sender's match position.
   */
  private static final List<Pattern> WHISPER_PATTERNS =
      Arrays.asList(Pattern.compile("whisper|tell|→|from|to"));

  /**
   * Keyed by a player's custom display name string. Entries are added while scanning and removed
   * when the player is no longer listed or the name no longer matches.
   */
  private static final Map<String, class_640> nicknameCache = new HashMap<>();
  private final class_310 client;
  /**
   * Search text and tab captured at the last rebuild; shouldRebuildMessages compares the current
   * values against these. Starting at null means a non-null search text forces the first rebuild.
   */
  private String lastSearchText = null;

  @Nullable private ChatTab lastTab = null;

  public CustomChatHud(class_310 client) {
    super(client);
    this.client = client;
  }

  /**
   * The order matters: beginDraw, the hidden check, the search bar, then the tab bar placed to the
   * right of the search bar's returned width, then the messages. popPose sits in finally so it
   * balances beginDraw on every exit, including the early return for hidden chat.
   */
  @Override
  public void method_1805(class_332 graphics, int ticks, int mouseX, int mouseY, boolean focused) {
    try {
      RenderMatrices.beginDraw(graphics);

      ChatOptions.ChatOptionsSettings chatOptions = chatModuleProvider.provide().getSettings();
      ChatTabsModule customChatModule = chatManagerProvider.provide();
      ChatTabsModule.ChatTabsConfig customChatSettings = customChatModule.getSettings();

      // When chat is hidden, no messages are drawn. A warning appears only while the chat screen
      // is open, and its text depends on whether the toggle key has any bound key.
      if (chatOptions.chatHidden) {
        if (isChatFocused()) {
          this.drawText(
              FormattedText.of(
                  chatModuleProvider.provide().getSettings().keyToggleChat.getBoundKeys().length < 1
                      ? "Warning: Chat is hidden. Bind a key under Chat Options to enable."
                      : "Warning: Chat is hidden. Press \""
                          + chatModuleProvider.provide().getSettings().keyToggleChat.getName()
                          + "\" to enable."),
              0.f,
              1f,
              0xffff8888,
              true,
              focused);
        }
        return;
      }

      // popped records whether the floating translation pushed a stack entry, so each branch pops
      // exactly once after drawing.
      boolean popped = false;
      int topOffset = 0;
      RenderMatrices.pushStack();

      // This translation lives inside the push/pop pair that ends before the messages, so it moves
      // only the search and tab bars. Until the screen reports that it has started rendering, the
      // configured offset replaces the animated value.
      if (customChatSettings.smoothInputBar && client.field_1755 instanceof ChatLineAnimation) {
        ChatLineAnimation screen = (ChatLineAnimation) client.field_1755;
        float yOffset = screen.feather$getAnimYOffset();

        if (!screen.feather$startedRendering()) {
          yOffset = customChatSettings.smoothInputOffset;
        }

        RenderMatrices.translate(0, yOffset, 0);
      }

      // An empty field_2064 sets the redraw flag so the filtered list is rebuilt on the next
      // getUsedTrimmedMessages call. The search bar returns its right edge plus spacing, which
      // becomes the tab bar's starting x.
      if (customChatModule.isRendering() && customChatSettings.chatSearch && isChatFocused()) {
        if (field_2064.isEmpty()) {
          customChatModule.setNeedsRedraw(true);
        }
        topOffset += renderSearchBar(topOffset, focused);
      }
      // With field_2064 empty, trimmedMessagesByTab is cleared before the tab bar is drawn.
      if (customChatModule.isRendering() && customChatSettings.chatTabs && isChatFocused()) {
        if (field_2064.isEmpty()) {
          trimmedMessagesByTab.clear();
        }
        renderTabBar(topOffset, focused);
      }

      RenderMatrices.popStack();

      // The floating offset applies only while chat is not focused, so the open chat screen draws
      // at the default spot. screenY is negated before translating.
      if (customChatSettings.enabled) {
        if (customChatSettings.position.floating) {
          if (!isChatFocused()) {
            popped = true;
            RenderMatrices.pushStack();
            RenderMatrices.translateDouble(
                customChatSettings.screenX, -customChatSettings.screenY, 0);
          }
        }
        // The superclass drawing is used only when all five features are off; otherwise
        // renderMessages draws the lines. Either way, the floating push is popped right after.
        if (!(customChatSettings.chatTabs)
            && !(customChatSettings.chatSearch)
            && !(customChatModule.shouldSmoothChat())
            && !(customChatSettings.displayChatAvatars)
            && !(customChatSettings.doFeatherTranslation)) {
          super.method_1805(graphics, ticks, mouseX, mouseY, focused);
          if (popped) {
            RenderMatrices.popStack();
            popped = false;
          }
        } else {
          renderMessages(ticks, focused);
          if (popped) {
            RenderMatrices.popStack();
            popped = false;
          }
        }
      } else {
        // When the module is disabled, the superclass draws and the floating offset is never
        // applied.
        super.method_1805(graphics, ticks, mouseX, mouseY, focused);
        if (popped) {
          RenderMatrices.popStack();
          popped = false;
        }
      }

    } finally {
      RenderMatrices.popPose();
    }
  }

  /**
   * Supplies the lines for drawing and for method_1816. It starts from field_2064 and switches to
   * the selected tab's list when tabs are on. While search is visible it returns the fallback list
   * instead, which is refilled from the chosen source only when shouldRebuildMessages reports a
   * change.
   */
  @Override
  public List<class_303.class_7590> getUsedTrimmedMessages() {
    ChatTabsModule customChatModule = chatManagerProvider.provide();
    ChatTabsModule.ChatTabsConfig customChatSettings = customChatModule.getSettings();
    List<class_303.class_7590> messages = field_2064;
    ChatTab selectedTab = customChatModule.getSelectedTab();

    if (selectedTab != null && customChatSettings.chatTabs) {
      messages = TrimmedMessageProvider.messagesFor(selectedTab);
    }

    if (customChatModule.isSearchVisible()) {
      if (shouldRebuildMessages()) {
        rebuildMessageList(messages);
      }
      return TrimmedMessageProvider.getFallbackMessages();
    }

    return messages;
  }

  /**
   * A rebuild is triggered by the explicit redraw flag, a change in search text (compared
   * null-safely), or a different selected tab object.
   */
  private boolean shouldRebuildMessages() {
    ChatTabsModule customChatModule = chatManagerProvider.provide();
    return customChatModule.needsRedraw()
        || !Objects.equals(lastSearchText, customChatModule.getSearchText())
        || customChatModule.getSelectedTab() != lastTab;
  }

  /**
   * Takes the snapshot and clears the flag before refilling. Lines keep their order, and a line
   * without an associated component is never copied into the fallback list.
   */
  private void rebuildMessageList(List<class_303.class_7590> messages) {
    ChatTabsModule customChatModule = chatManagerProvider.provide();
    lastSearchText = customChatModule.getSearchText();
    lastTab = customChatModule.getSelectedTab();
    customChatModule.setNeedsRedraw(false);
    TrimmedMessageProvider.getFallbackMessages().clear();
    for (int i = 0; i < messages.size(); i++) {
      class_2561 component =
          ((AssociatedChatLine) (Object) messages.get(i)).feather$getAssociatedComponent();
      if (component != null && customChatModule.matchesSearch(component)) {
        TrimmedMessageProvider.getFallbackMessages().add(messages.get(i));
      }
    }
  }

  /**
   * The prefix is added only to non-blank lines and uses a new SimpleDateFormat on each call. With
   * pattern "HH:mm" at 14:05 the prefix reads "[14:05] " after the timeColor string, and the
   * original text is appended to that component.
   */
  @Override
  public void method_1815(class_303 chatHudLine) {
    ChatTabsModule customChatModule = chatManagerProvider.provide();
    ChatTabsModule.ChatTabsConfig customChatSettings = customChatModule.getSettings();

    if (customChatSettings.addTimeStamps && !chatHudLine.comp_893().getString().isBlank()) {
      String time =
          new SimpleDateFormat(customChatSettings.timeFormat.pattern).format(new Date());
      chatHudLine.comp_893 =
          TextUtil.translatable(customChatSettings.timeColor.toString + "[" + time + "] ")
              .method_10852(chatHudLine.comp_893());
    }

    // The lookup runs on the stamped text, so the timestamp digits such as "14" and "05" are tried
    // as names before the real words.
    class_640 playerInfo = getPlayerInfoFromMessage(chatHudLine.comp_893());

    // The pending player info is set before delegating, so it is in place during the super call.
    // Nothing is set when avatars are off.
    if (customChatSettings.displayChatAvatars) {
      ChatTabsModule.setPendingPlayerInfo(playerInfo, false);
    }

    super.method_1815(chatHudLine);

    // The fade restarts only when the line is not flagged as a duplicate and its comp_892 equals
    // the value from client.field_1705.method_1738().
    if (customChatModule.shouldSmoothChat()) {
      if (!(chatHudLine.comp_893() instanceof DuplicateMessageHolder)
          || !((DuplicateMessageHolder) chatHudLine.comp_893()).feather$isDuplicateMessage()) {
        if (client.field_1705.method_1738() == chatHudLine.comp_892()) {
          fadeProgress = 0.f;
        }
      }
    }
  }

  /**
   * Maps a mouse position to a text style. With avatars on, 10 is taken off x before the bounds
   * check and the line lookup. If the found line has no player info and indentAllMessages is off,
   * the indent is dropped again. Example: scaledX 25 gives column 15 on a line with a head, and
   * column 25 on one without.
   */
  @Nullable
  public class_2583 method_1816(double mouseX, double mouseY) {
    ChatTabsModule.ChatTabsConfig customChatSettings = chatManagerProvider.provide().getSettings();
    double scaledX = method_44722(mouseX);
    double indent = customChatSettings.displayChatAvatars ? 10 : 0;
    if (scaledX < 0.0 || scaledX - indent > class_3532.method_15357(method_1811() / this.method_1814()))
      return null;
    // The index from method_44725 is checked against the same list the renderer draws, so search
    // and tab filtering also apply to clicks.
    List<class_303.class_7590> list = getUsedTrimmedMessages();
    int k = method_44725(Math.max(0.0, scaledX - indent), method_44724(mouseY));
    if (k < 0 || k >= list.size()) return null;
    class_303.class_7590 element = list.get(k);
    if (!customChatSettings.indentAllMessages
        && ((AssociatedChatLine) (Object) element).feather$getPlayerInfo() == null) indent = 0;
    if (scaledX - indent < 0.0) return null;
    int xScaled = class_3532.method_15357(scaledX - indent);
    return this.client.field_1772.method_27527().method_30876(element.comp_896(), xScaled);
  }

  /**
   * The width comes from method_1806 on the option value. It grows by 10 only when avatars are on
   * and consumePendingPlayerInfo returns non-null. Because && short-circuits, that call is made
   * only when avatars are on.
   */
  @Override
  public int method_1811() {
    ChatTabsModule.ChatTabsConfig customChatSettings = chatManagerProvider.provide().getSettings();
    int i = method_1806((Double) this.client.field_1690.method_42556().method_41753());
    if (customChatSettings.displayChatAvatars
        && ChatTabsModule.consumePendingPlayerInfo() != null) {
      return i += 10;
    }
    return i;
  }

  /**
   * A line's width is the font width plus 4, plus 10 for a head when avatars are on and the line
   * has player info. For example, 100-wide text gives 104, or 114 with a head.
   */
  protected int method_44720(class_303.class_7590 chatHudLine2) {
    ChatTabsModule.ChatTabsConfig customChatSettings = chatManagerProvider.provide().getSettings();
    int i = this.client.field_1772.method_30880(chatHudLine2.comp_896()) + 4;
    if (customChatSettings.displayChatAvatars) {
      AssociatedChatLine associatedChatLine = (AssociatedChatLine) (Object) chatHudLine2;
      if (associatedChatLine.feather$getPlayerInfo() != null) {
        i += 10;
      }
    }
    return i;
  }

  /** Tries to determine the player who sent this message. */
  public static class_640 getPlayerInfoFromMessage(class_2561 component) {
    // Returns null whenever the client has no network handler.
    class_634 handler = class_310.method_1551().method_1562();
    if (handler == null) return null;
    String message = ColorUtil.stripColorCodes(component.getString());
    // Consecutive separators yield empty strings, which are skipped. Each word is tried first as a
    // listed player name and then as a custom display name, and the first hit wins. "[Mod]
    // Player1: hi" tries "Mod" before "Player1".
    String[] parts = NON_WORD_PATTERN.split(message);
    for (String word : parts) {
      if (word.isEmpty()) continue;
      class_640 player = handler.method_2874(word);
      if (player != null) {
        return player;
      }
      class_640 checkedPlayer = checkNicknames(word, handler);
      if (checkedPlayer != null) {
        return checkedPlayer;
      }
    }
    return null;
  }

  /**
   * Tries to determine the sender of the message from common chat formats. Returns null if no
   * sender is found or a whisper keyword appears before it.
   */
  public static class_640 getPlayerInfoMessageExact(class_2561 component) {
    class_634 handler = class_310.method_1551().method_1562();
    if (handler == null) return null;
    String message = ColorUtil.stripColorCodes(component.getString());
    String sender = null;
    int pos = -1;
    // pos is the start of the whole match, not of the captured group, and it is -1 only when every
    // pattern fails.
    for (Pattern pattern : SENDER_PATTERNS) {
      Matcher matcher = pattern.matcher(message);
      if (matcher.find()) {
        sender = matcher.group(1);
        pos = matcher.start();
      }
    }
    if (pos == -1) return null;
    // A message is rejected only when a keyword starts strictly before the sender match. "From
    // Player1: hi" has the sender at 5 and "from" at 0, so it returns null.
    int whisperPos = Integer.MAX_VALUE;
    for (Pattern pattern : WHISPER_PATTERNS) {
      Matcher matcher = pattern.matcher(message.toLowerCase());
      if (matcher.find()) {
        int p = matcher.start();
        if (p < whisperPos) whisperPos = p;
      }
    }
    if (whisperPos < pos) return null;
    class_640 player = handler.method_2874(sender);
    if (player != null) {
      return player;
    }
    class_640 checkedPlayer = checkNicknames(sender, handler);
    return checkedPlayer;
  }

  /**
   * A cached entry is used only if that player is still listed and still has exactly this custom
   * name; otherwise it is removed. On a miss, every listed player is scanned. Each non-matching
   * custom name is cached along the way, and the first exact match is returned without being
   * cached. The result is null if no name matches.
   */
  public static class_640 checkNicknames(
      String sender, class_634 networkHandler) {
    class_640 playerInfo = null;
    if (!nicknameCache.isEmpty()) playerInfo = nicknameCache.get(sender);
    if (playerInfo != null
        && (!networkHandler.method_2880().contains(playerInfo)
            || playerInfo.method_2971() == null
            || !sender.equals(playerInfo.method_2971().getString()))) {
      nicknameCache.remove(sender);
      playerInfo = null;
    }
    if (playerInfo == null) {
      for (class_640 player : networkHandler.method_2880()) {
        class_2561 customName = player.method_2971();
        if (customName != null) {
          String customNameStr = customName.getString();
          if (sender.equals(customNameStr)) {
            return player;
          } else nicknameCache.put(customNameStr, player);
        }
      }
    }
    return playerInfo;
  }

  /**
   * Compares the option value from method_42539 with class_1659.field_7536. When they are equal,
   * renderMessages draws nothing.
   */
  private boolean isChatKeyDown() {
    return client.field_1690.method_42539().method_41753() == class_1659.field_7536;
  }

  /**
   * Returns the current screen only when it is a class_408. isChatFocused relies on this for the
   * overlays, the fade and the scrollbar.
   */
  @Nullable
  public class_408 getFocusedChat() {
    class_437 currentScreen = client.field_1755;
    if (currentScreen instanceof class_408) {
      return (class_408) (Object) currentScreen;
    }
    return null;
  }

  private boolean isChatFocused() {
    return getFocusedChat() != null;
  }

  /**
   * Adds elapsed millis divided by smoothChatSpeed, clamped at 1. With a speed of 200, 50 ms adds
   * 0.25. The timestamp is refreshed even at 1, so a reset to 0 later starts from a fresh delta
   * rather than the whole idle gap.
   */
  private static void updateFade(ChatTabsModule.ChatTabsConfig customChatSettings) {
    if (lastFrameTime == -1) lastFrameTime = System.currentTimeMillis();
    long _deltaTime = System.currentTimeMillis() - lastFrameTime;
    if (fadeProgress < 1f) {
      fadeProgress += (float) _deltaTime / customChatSettings.smoothChatSpeed;
      if (fadeProgress > 1f) fadeProgress = 1f;
    }
    lastFrameTime = System.currentTimeMillis();
  }

  /**
   * The count from method_44944, cast to int; when it is above zero, renderMessages draws a queue
   * line.
   */
  private int getQueueSize() {
    return (int) client.method_44714().method_44944();
  }

  /**
   * The row height is 9, or 13 on small screens, times lineSpacing+1. With lineSpacing 0 and a
   * window height of 240: topPos 200, minY 204, maxY 213. The bar's right edge is tabSpacing plus
   * half tabHeight, or six halves when the menu is open. With spacing 2 and tabHeight 40 that is
   * 22 closed or 122 open, and the return value is 24 or 124.
   */
  private int renderSearchBar(int topOffset, boolean focused) {
    ChatTabsModule customChatModule = chatManagerProvider.provide();
    ChatOptions.ChatOptionsSettings chatOptions = chatModuleProvider.provide().getSettings();
    ChatTabsModule.ChatTabsConfig customChatSettings = customChatModule.getSettings();
    // Small means the value from method_4495 is below 2. That scale enlarges rows by 1.5 and keeps
    // the text at full scale.
    boolean isSmallScreen =
        class_310.method_1551().method_22683().method_4495() * 0.5 < 1;
    int color = chatOptions.backgroundColor.getRGB();

    double opacity = (color >> 24 & 255) / 255.0;
    double lineSpacing = (Double) client.field_1690.method_42546().method_41753();

    int rowBaseHeight = 9;
    rowBaseHeight =
        isSmallScreen ? (int) (Math.floor((rowBaseHeight * (1.5)))) : rowBaseHeight;
    int rowHeight = (int) (rowBaseHeight * (lineSpacing + 1.f));

    int topPos = class_3532.method_15375((client.method_22683().method_4502() - 40) / 1f);
    int minYPos = topPos + (int) Math.floor((double) rowHeight / 2);
    int maxYPos = topPos + rowHeight + (int) Math.floor((double) rowHeight / 2);
    // These bounds are written to the module. renderTabBar writes them again, along with tabBarX.
    customChatModule.tabsMinY = minYPos;
    customChatModule.tabsMaxY = maxYPos;
    int centerDif = rowHeight / 2;

    boolean isOpen = customChatModule.isMenuOpen();
    int offset = customChatModule.getTabSpacing();
    int height = offset + ((customChatModule.getTabHeight() / 2) * (!isOpen ? 1 : 6));
    int color2 = color & 0xffffff | (int) (255.0 * opacity) << 24;

    drawRect(offset, minYPos, height, maxYPos, color2, focused);

    String search = TextUtil.translate("feather.modules.customchat.search");
    // On small screens the label shrinks to its first character plus "?". While the menu is open,
    // the typed search text replaces the label and is drawn brighter.
    search = isSmallScreen ? search.charAt(0) + "?" : search;

    String searchText = customChatModule.getSearchText();
    search = isOpen ? searchText : search;
    int textColor = isOpen ? 0xffffff : 0xbbbbbb;

    float scale = 0.5f;
    scale = isSmallScreen ? 1f : scale;

    int textPadding = 4;

    int x =
        topOffset
            + textPadding
            + textPadding;
    // Divided by the text scale because it is applied inside the scaled matrix. With rowHeight 9
    // and scale 0.5, y = (4 + 9) / 1 = 13.
    float y = (float) (centerDif + rowBaseHeight) / (2 * scale);

    RenderMatrices.pushStack();
    RenderMatrices.translate(x, topPos, 0);
    RenderMatrices.scale(scale, scale, 1.f);
    // Subtracting 0x1000000 wraps into a full alpha byte: 0xffffff becomes 0xffffffff and 0xbbbbbb
    // becomes 0xffbbbbbb.
    this.drawText(FormattedText.of(search), 0, y, textColor - 0x1000000, false, focused);

    // The cursor x is the width of the text up to the scroll position, clamped to the text length;
    // empty text gives 0.
    float cursorXPos = !search.isEmpty() ? TextRenderHelper.getTextWidth(search.substring(0, Math.min(customChatModule.getScrollPosition(), search.length()))) : 0;
    // The cursor is visible for 5 of every 10 ticks.
    boolean blink = ((TaskScheduler.getTicks() % 10L)) < 5L;

    if (isOpen && blink) {
      // A cursor inside the text is drawn as a 2-wide bar; at the end of the text it is drawn as
      // an underscore.
      if (customChatModule.getScrollPosition() < search.length()) {
        drawRect(
            cursorXPos,
            -1,
            cursorXPos + 2,
            y + TextRenderHelper.getLineHeight() + 1,
            textColor - 0x1000000,
            focused);
      } else {
        this.drawText(FormattedText.of("_"), cursorXPos, y, textColor - 0x1000000, false, focused);
      }
    }
    RenderMatrices.popStack();
    return height + customChatModule.getTabSpacing();
  }

  /**
   * Draws an "All" cell at topOffset, then one cell per enabled tab, each advancing x by
   * tabSpacing plus tabHeight. A 1-pixel white underline marks the selected tab, or the All cell
   * when no tab is selected. Nothing is drawn, and no bounds are recorded, when no tab is enabled.
   */
  private void renderTabBar(int topOffset, boolean focused) {
    ChatTabsModule customChatModule = chatManagerProvider.provide();
    ChatOptions.ChatOptionsSettings chatOptions = chatModuleProvider.provide().getSettings();
    ChatTabsModule.ChatTabsConfig customChatSettings = customChatModule.getSettings();

    boolean isSmallScreen =
        class_310.method_1551().method_22683().method_4495() * 0.5 < 1;
    int color = chatOptions.backgroundColor.getRGB();

    double opacity = (color >> 24 & 255) / 255.0;
    double lineSpacing = (Double) client.field_1690.method_42546().method_41753();

    int rowBaseHeight = 9;
    rowBaseHeight =
        isSmallScreen ? (int) (Math.floor((rowBaseHeight * (1.5)))) : rowBaseHeight;
    int rowHeight = (int) (rowBaseHeight * (lineSpacing + 1.f));

    int baseY = client.method_22683().method_4502() - 40;
    ChatTab selectedTab = customChatModule.getSelectedTab();
    List<ChatTab> tabs = customChatModule.getTabs().stream().filter(ChatTab::isEnabled).collect(Collectors.toList());
    if (tabs.size() > 0) {
      int tabSpacing = customChatModule.getTabSpacing();
      int tabHeight = customChatModule.getTabHeight();
      String allTabName = TextUtil.translate("feather.modules.customchat.allTab");
      int minYPos = baseY + (int) Math.floor((double) rowHeight / 2);
      int maxYPos = baseY + rowHeight + (int) Math.floor((double) rowHeight / 2);

      customChatModule.tabsMinY = minYPos;
      customChatModule.tabsMaxY = maxYPos;
      customChatModule.tabBarX = topOffset;

      int rowHeight2 = rowHeight;

      float scale = 0.5f;
      scale = isSmallScreen ? 1f : scale;

      drawRect(
          topOffset + tabSpacing,
          minYPos,
          topOffset + tabHeight,
          maxYPos,
          color & 0xffffff | (int) (255.0 * opacity) << 24,
          focused);

      if (selectedTab == null) {
        drawRect(topOffset + tabSpacing, maxYPos - 1,
            topOffset + tabHeight, maxYPos, 0xffffffff, focused);
      }

      RenderMatrices.pushStack();

      // The label shrinks only when half its width, rounded up, exceeds tabHeight minus 2. With
      // tabHeight 40 and a 100-wide name: 38/50 = 0.76, then times 0.5 gives 0.38. Small screens
      // ignore this fit.
      int allTabNameWidth = (int) Math.ceil(client.field_1772.method_1727(allTabName) / 2.0);
      float allTabNameScale = Math.min((float) (tabHeight - 2) / allTabNameWidth, 1);
      allTabNameScale = isSmallScreen ? 1f : allTabNameScale;
      float allTabTextScale = allTabNameScale * scale;

      RenderMatrices.translate(topOffset, baseY, 0);
      RenderMatrices.scale(allTabTextScale, allTabTextScale, 1.f);

      // The coordinates are given in the space scaled just above, which is why each term is
      // divided by the text scale.
      this.drawText(
          FormattedText.of(allTabName),
          tabHeight * ((1f / 2f) / allTabTextScale)
              + 4 * ((1f / 2f) / scale)
              - allTabNameWidth,
          (int) Math.ceil(rowHeight2 * ((1f / 2f) / scale) / allTabNameScale)
              + (int)
                  Math.ceil(
                      (double) TextRenderHelper.getLineHeight()
                          * ((1f / 2f) / scale)
                          / (2.0 * allTabNameScale)),
          0xffffffff,
          false,
          focused);

      RenderMatrices.popStack();

      int xMod = 0;
      // After the All cell, x moves past one cell; xMod stays 0.
      topOffset = xMod + topOffset + tabSpacing + tabHeight;

      for (ChatTab tab : tabs) {
        drawRect(
            tabSpacing + topOffset,
            minYPos,
            tabHeight + topOffset,
            maxYPos,
            color & 0xffffff | (int) (255.0 * opacity) << 24,
            focused);

        if (tab == selectedTab) {
          drawRect(tabSpacing + topOffset, maxYPos - 1,
              tabHeight + topOffset, maxYPos, 0xffffffff, focused);
        }

        RenderMatrices.pushStack();

        String tabName = tab.getName();
        // A blank name falls back to the translated new-tab label, and its width is measured on
        // the text actually shown.
        if (tabName.isBlank()) {
          tabName = TextUtil.translate("feather.modules.customchat.newTab");
        }

        int tabNameWidth = (int) Math.floor(client.field_1772.method_1727(tabName) / 2.0);
        float tabNameScale = Math.min((float) (tabHeight - 2) / tabNameWidth, 1);
        tabNameScale = isSmallScreen ? 1f : tabNameScale;
        float tabTextScale = tabNameScale * scale;
        RenderMatrices.translate(topOffset, baseY, 0);
        RenderMatrices.scale(tabTextScale, tabTextScale, 1.f);

        this.drawText(
            FormattedText.of(tabName),
            (int) Math.ceil((tabHeight * (1f / 2f)) / tabTextScale)
                + 4 * ((1f / 2f) / scale)
                - tabNameWidth,
            (int) Math.ceil((rowHeight2 * ((1f / 2f) / scale)) / tabNameScale)
                + (int)
                    Math.ceil(
                        TextRenderHelper.getLineHeight()
                            * ((1f / 2f) / scale)
                            / (2.0 * tabNameScale)),
            0xffffffff,
            false,
            focused);

        RenderMatrices.popStack();

        topOffset += tabSpacing + tabHeight;
      }
    }
  }

  /**
   * Draws up to method_1813 lines, starting at offset field_2066 in the used list, from the bottom
   * upward, followed by the queue line and, when focused, the scrollbar.
   */
  private void renderMessages(int ticks, boolean focused) {
    if (isChatKeyDown()) return;

    ChatTabsModule customChatModule = chatManagerProvider.provide();
    ChatOptions.ChatOptionsSettings chatOptions = chatModuleProvider.provide().getSettings();
    ChatTabsModule.ChatTabsConfig customChatSettings = customChatModule.getSettings();

    int linesCount = 0;

    List<class_303.class_7590> usedMessages = getUsedTrimmedMessages();
    int size = usedMessages.size();

    // An empty list draws nothing at all, not even the queue line or the scrollbar.
    if (size == 0) {
      return;
    }

    int remaining = method_1813();
    boolean chatFocused = isChatFocused();

    float chatScale = (float) method_1814();
    // The width in scaled units is rounded up. Calling method_1811 here also calls
    // consumePendingPlayerInfo when avatars are on.
    int chatWidth = class_3532.method_15386(method_1811() / chatScale);

    RenderMatrices.pushStack();

    double y = 0.0;
    // While fading, the whole list starts 8 times the chat scale lower and slides up. At fade 0.5
    // and scale 1 it is shifted 4.
    if (!chatFocused && customChatModule.shouldSmoothChat()) {
      updateFade(customChatSettings);

      y += ((8.f - (8.f * fadeProgress)) * this.method_1814());
    }
    RenderMatrices.translateDouble(4.0, y, 0.0D);

    RenderMatrices.scale(chatScale, chatScale, 1);

    int color = chatOptions.backgroundColor.getRGB();

    double opacityHex = (color >> 24 & 255) / 255.0;
    class_315 options = this.client.field_1690;
    // The opacity option maps so that 0 gives 0.1 and 1 gives 1.0. With lineSpacing 0, the pitch j
    // is 9 and the baseline offset g is -8; with 0.5, j is 13 and g is -10.
    double chatOpacity = (Double) options.method_42542().method_41753() * 0.9 + 0.1;
    double lineSpacing = (Double) options.method_42546().method_41753();
    int j = (int) (9.0 * (lineSpacing + 1.0));
    double g = (-8.0 * (lineSpacing + 1.0) + 4.0 * lineSpacing);
    int textOffset = 8;
    // With avatars on, the background extends 16 further to the right.
    if (customChatSettings.displayChatAvatars) textOffset += 16;
    int yPos = class_3532.method_15375((this.client.method_22683().method_4502() - 40) / chatScale);

    BufferSource immediate = BufferSource.getInstance();
    RenderMatrices.translate(0.f, 0.f, 51.f);
    for (int i = 0; i + field_2066 < usedMessages.size() && i < remaining; ++i) {
      class_303.class_7590 visibleChatLine = usedMessages.get(i + field_2066);
      if (visibleChatLine != null) {
        int j2 = ticks - visibleChatLine.comp_895();
        // Unfocused lines aged 200 ticks or more end the loop, and so does a line whose text alpha
        // is 3 or less. Such a faded line is still counted in linesCount, which feeds the
        // scrollbar.
        if (j2 >= 200 && !chatFocused) {
          break;
        }
        double alphaFactor = chatFocused ? 1.0 : method_19348(j2);
        int textAlpha = (int) (255.0 * alphaFactor * chatOpacity);
        int bgAlpha = (int) (255.0 * alphaFactor * opacityHex);
        ++linesCount;
        if (textAlpha <= 3) {
          break;
        }
        // l is the bottom of row i and m is its text y. With yPos 200, i=2 and j=9: l=182, m=174,
        // and the background spans 173 to 182.
        int l = yPos - i * j;
        int m = (int) ((double) l + g);
        // Only the first drawn row, which is the line at field_2066, gets the fade multiplier.
        if (i == 0 && !chatFocused && customChatModule.shouldSmoothChat()) {
          textAlpha *= (fadeProgress);
          bgAlpha *= (fadeProgress);
        }
        if (bgAlpha > 3) {
          int n = l - j;
          int z = l;
          int backgroundColor = color & 0xffffff | (bgAlpha << 24);
          this.drawRect(-4, n, chatWidth + textOffset, z, backgroundColor, focused);
        }
        class_7591 messageIndicator = visibleChatLine.comp_897();
        if (messageIndicator != null) {
          // The indicator is a 2-wide strip at x -4 to -2, using the indicator's color and the
          // text alpha.
          int k = messageIndicator.comp_899();
          this.drawRect(-4, l - j, -2, l, k | (textAlpha << 24), focused);

          if (chatFocused && visibleChatLine.comp_898()) {
            if (messageIndicator.comp_900() != null) {
              method_44720(visibleChatLine);
              int iconY = m + 9;
            }
          }
        }

        class_5481 orderedText = visibleChatLine.comp_896();
        AssociatedChatLine _tempLine = (AssociatedChatLine) (Object) visibleChatLine;
        class_640 playerInfo = _tempLine.feather$getPlayerInfo();

        // With avatars on, the batch is flushed after every row, so each head is submitted before
        // that row's text.
        if (customChatSettings.displayChatAvatars) {
          if (playerInfo != null) {
            customChatModule.renderPlayerHead(
                immediate,
                playerInfo,
                customChatSettings,
                m,
                0xFFFFFF + (textAlpha << 24));
          }

          immediate.endBatch();
        }
        ChatOptions chatModule = chatModuleProvider.provide();
        // The highlight x uses the same rule as the text x, so the highlight lines up with the
        // text.
        if (chatModule.getSettings().mentionHighlight
            && chatModule.getSettings().mentionHighlightBackground) {
          chatModule.renderMentionHighlights(
              client.field_1772,
              orderedText,
              (playerInfo == null && !customChatSettings.indentAllMessages)
                      || !customChatSettings.displayChatAvatars
                  ? 0.f
                  : 10.f,
              l - j,
              j,
              textAlpha / 255f);
        }
        // The text is indented by 10 only when avatars are on and the line has player info or
        // indentAllMessages is set.
        this.drawText(
            FormattedText.ofOrdered(orderedText),
            (playerInfo == null && !customChatSettings.indentAllMessages)
                    || !customChatSettings.displayChatAvatars
                ? 0.f
                : 10.f,
            m,
            0xFFFFFF + (textAlpha << 24),
            chatOptions.textShadow,
            focused);

        if (chatFocused && customChatSettings.doFeatherTranslation) {
          // The button appears only on the row whose span [l-j, l) contains the mouseY stored in
          // the settings. fillRect takes width and height, so the box is the text width plus 4.
          if (customChatSettings.mouseY >= l - j && customChatSettings.mouseY < l) {
            this.fillRect(
                chatWidth
                    + textOffset
                    + 4,
                l - j,
                this.client.field_1772.method_1727("Translate")
                    + 4,
                j,
                color & 0xffffff | (int) (255.0 * opacityHex) << 24,
                focused);

            this.drawText(
                FormattedText.of("Translate"),
                (float)
                        chatWidth
                    + textOffset
                    + 5,
                m,
                0xffffffff,
                chatOptions.textShadow,
                focused);
          }
        }
      }
    }

    int queueSize = getQueueSize();

    if (queueSize > 0) {
      int opacity = (int) (128.0 * chatOpacity);
      // The background is drawn only when the alpha byte is at least 3, since 3/255 is about
      // 0.0118 and 2/255 is below 0.0117.
      if (opacityHex > 0.0117) {
        this.drawRect(
            -2,
            0,
            chatWidth + 4,
            9,
            color,
            focused);
      }

      this.drawText(
          FormattedText.ofComponent(class_2561.method_43469("chat.queue", queueSize)),
          0,
          1,
          0xFFFFFF + (opacity << 24),
          chatOptions.textShadow,
          focused);
    }

    // Drawn only when some lines were not drawn. With 100 lines, 10 drawn, j 9 and offset 20:
    // scrollHeight = 20*90/100 = 18 and bar length = 90*90/900 = 9. The bar is brighter once
    // scrolled, and its color depends on field_2067.
    if (chatFocused) {
      int lastLineHeight = size * j;
      int lineHeight = linesCount * j;
      if (lastLineHeight != lineHeight) {
        int scrollHeight = field_2066 * lineHeight / size;
        int scrollBarHeight = lineHeight * lineHeight / lastLineHeight;
        int opacity = (scrollHeight > 0) ? 0xAA : 0x60;
        int scrollBarColor = field_2067 ? 0xCC3333 : 0x3333AA;
        int xPosition =
                chatWidth;
        if (customChatSettings.displayChatAvatars) xPosition += 16;
        this.drawRect(
            4 + xPosition,
            -scrollHeight,
            4 + xPosition + 2,
            -scrollHeight - scrollBarHeight,
            scrollBarColor + (opacity << 24),
            focused);
        this.drawRect(
            4 + xPosition + 2,
            -scrollHeight,
            4 + xPosition + 1,
            -scrollHeight - scrollBarHeight,
            0xCCCCCC + (opacity << 24),
            focused);
      }
    }
    // Flushes anything still buffered, such as heads when avatars are on, before the matrix is
    // popped.
    immediate.endBatch();
    RenderMatrices.popStack();
  }

  private int getMessageIndexAt(float x) {
    int i =
        (int)
            (class_3532.method_15357(
                        ((double) net.selvotro.feather.WindowHelper.getY() - x - 40.0)
                            / (this.method_1814()
                                * (GameOptionsWrapper.getInstance()
                                            .getMouseSensitivityOption()
                                            .getValue()
                                        + 1.0)))
                    / 9.0
                + (double) super.field_2066);
    int j = 0;
    List<class_303.class_7590> usedMessages = getUsedTrimmedMessages();
    if (i >= usedMessages.size() || i < 0) {
      return j - super.field_2066;
    } else {
      List<class_303> list = ((ChatHudAccessor) this.client.field_1705.method_1743()).getAllMessages();

      for (int k = 0; k < list.size(); ++k) {
        class_2561 msg = list.get(k).comp_893();
        if (!chatManagerProvider.provide().getSettings().displayChatAvatars) continue;
        List<class_5481> l =
            class_341.method_1850(
                msg,
                class_3532.method_15357(
                    ((float)
                            method_1806(
                                (Double) client.field_1690.method_42556().method_41753())
                        - 10)
                        / this.client.field_1705.method_1743().method_1814()),
                client.field_1772);

        if (j + l.size() < usedMessages.size()
            && ((AssociatedChatLine) (Object) usedMessages.get(j + l.size() - 1)).feather$getPlayerInfo()
                != null) {

          i -= l.size();
          j += l.size();
        } else {
          l =
              class_341.method_1850(
                  msg,
                  class_3532.method_15357(
                      method_1806((Double) client.field_1690.method_42556().method_41753())
                          / this.client.field_1705.method_1743().method_1814()),
                  client.field_1772);
          i -= l.size();
          j += l.size();
        }
        if (i < 0) {
          break;
        }
      }

      j -= super.field_2066;
      return j;
    }
  }

  /**
   * The text, color and shadow flag go into a Placement together with a copy of the current
   * matrix, so later stack changes do not move text that is already queued.
   */
  private void drawText(
      FormattedText text, float x, float y, int argb, boolean shadow, boolean focused) {
    RenderState state =
        RenderState.RenderStateBuilder.create()
            .setPrimary(new SolidColor(argb))
            .setEnabled(shadow)
            .build();

    renderQueueProvider
        .get()
        .renderText(
            new Placement(
                ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x,
                y,
                text,
                state));
  }

  /**
   * Converts corners to a size: (2, 3, 10, 7) becomes width 8 and height 4.
   */
  private void drawRect(float x1, float y1, float x2, float y2, int color, boolean boolean2) {
    fillRect(x1, y1, x2 - x1, y2 - y1, color, boolean2);
  }

  /**
   * Queues a solid-color quad at z 0, again with a copy of the current matrix.
   */
  private void fillRect(float x, float y, float width, float height, int color, boolean boolean2) {
    ShapeStyle style = TextureCache.solidColor(color);

    Renderer renderer = renderQueueProvider.get();

    TexturedQuad quad =
        new TexturedQuad(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            x,
            y,
            0f,
            width,
            height,
            style);

    renderer.renderElement(quad);
  }
}
