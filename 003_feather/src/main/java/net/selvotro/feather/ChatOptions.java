/*
 * Adds chat features: highlighting mentions of the account name or up to three custom trigger
 * texts, stacking repeated messages with a count, copying a clicked chat message to the clipboard,
 * and a key that toggles chatHidden. onLoad wires it up so that every incoming message passes
 * through processMessage, which rewrites mention text inside the component and may swap a repeated
 * message for a counted copy while removing the earlier copy from the chat lists. updatePatterns
 * fills patterns and colorPrefixes together, and both the text rewrite and
 * renderMentionHighlights, called per line by the render hooks, read them by slot. recentMessages
 * is the shared stacking state and is cleared on leaving a connection.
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
import net.selvotro.feather.mixin.core.TranslatableComponentAccessor;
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
import net.minecraft.class_8828;

import org.joml.Matrix4f;

@ThemeBinding(
   primaryType = ModuleType.CHAT_OPTIONS,
   secondaryType = @ModuleInfo2(
      translationKey = "feather.modulename.chatoptions",
      iconUrl = "https://assets.client-cdn.example/game/sidebar/chat.svg",
      description = "feather.moduledescription.chatoptions",
      keywords = {},
      translation = @ModuleInfo2.Translation(
         key = "Chat",
         option = @Order(
            value = 1
         )
      )
   )
)
@Singleton
public final class ChatOptions extends ModBase<ChatOptions.ChatOptionsSettings> {
   private final class_310 client;
   private final KeybindHandler keyBinds;
   // Maps each recent message text to its repeat count; insertion order runs oldest to newest,
   // which the eviction in processMessage relies on.
   private final Map<String, Integer> recentMessages = new LinkedHashMap(5);
   // Message texts that are never stacked, compared by exact string equality.
   private final Set<String> separators = Sets.newHashSet(new String[]{"-----------------------------------------------------"});
   // Slot 0 matches the account name case-insensitively; slots 1 to 3 hold the custom triggers, or
   // null when a trigger text is empty.
   private final Pattern[] patterns = new Pattern[4];
   // Parallel to patterns: the replacement for each slot, which already contains the slot's own
   // text wrapped in any configured formatting.
   private final String[] colorPrefixes = new String[4];
   // Lowercased copy of the last text passed through the chatFilters callback; while it is null,
   // the filter check in processMessage lets every message through.
   private String lowerFilter;
   // Time of the last successful copy; clicks within 300 ms of it are ignored.
   private long lastClickTime;
   // Lazy handle to ChatTabsModule, read by findMessageAt to learn whether player heads narrow the
   // wrap width.
   private static final ValueHolder<ChatTabsModule> logger = ModuleRegistry2.lazy(ChatTabsModule.class);
   private final Renderer renderQueue;

   @Inject
   ChatOptions(class_310 client, Renderer renderQueue, KeybindHandler keyBinds) {
      this.client = client;
      this.renderQueue = renderQueue;
      this.keyBinds = keyBinds;
   }

   // Patterns are built before the receive hook is registered, so the first message already has
   // something to match; the chatFilters callback only records the text and returns it unchanged.
   @Override
   public void onLoad() {
      ChatSetup.init();
      this.updatePatterns();
      MessageReceiver.RECEIVE_EVENT.register(this::processMessage);
      ChatFilter.chatFilters.register(text -> {
         this.lowerFilter = text.toLowerCase(Locale.ROOT);
         return text;
      });
      // Stack state is per connection, so a message from one server never stacks with one from the
      // next.
      PlayerHandlerListener.leaveEvent.register((connection, handler) -> this.recentMessages.clear());
      // Slot 0 is the account name, so switching accounts rebuilds the table.
      AccountChangeListener.changeAccountEvent.register(this::updatePatterns);
      this.registerKeyBind();
   }

   // Only rebuilds patterns and prefixes from the current settings.
   @Override
   public void onUnload() {
      this.updatePatterns();
   }

   private void registerKeyBind() {
      this.keyBinds.addKeybind(() -> {
         return ((ChatOptions.ChatOptionsSettings)this.config).keyToggleChat;
      }, () -> {
         // The key flips chatHidden only while client.field_1755 is null; otherwise the press does
         // nothing.
         if(this.client.field_1755 == null) {
            ((ChatOptions.ChatOptionsSettings)this.config).chatHidden = !((ChatOptions.ChatOptionsSettings)this.config).chatHidden;
         }
      });
   }

   // Copies the plain text of the message under the cursor when copyOnClick is valid and no copy
   // happened in the last 300 ms. A failed lookup leaves lastClickTime unchanged, so the next
   // click is tried at once. On success a feather.chat.copy message is sent through GameAccessUtil
   // before the clipboard is set.
   public void copyMessageAt(double mouseX, double mouseY) {
      long currentTimeMillis = System.currentTimeMillis();
      if(currentTimeMillis - this.lastClickTime < 300L) {
         return;
      }

      if(!((ChatOptions.ChatOptionsSettings)this.config).copyOnClick.isValid()) {
         return;
      }

      String s = this.findMessageAt(mouseX, mouseY);
      if(s == null) {
         return;
      }

      this.lastClickTime = currentTimeMillis;
      GameAccessUtil.sendChatMessage(Objects.requireNonNull(this.client.field_1724), TextUtil.translatable("feather.chat.copy"));
      DesktopHelper.setClipboard(s);
   }

   // Maps a mouse position to a chat message. The column must fall between 0 and ceil(method_1811
   // / method_1814) + 8; the row becomes a wrapped-line index offset by the scrollbar position.
   // The walk subtracts each message's wrapped line count until the index goes negative and
   // returns that message with color codes stripped. Example: index 3 with messages wrapping to 2
   // and 2 lines gives 1, then -1, so the second message is chosen. If the index never goes
   // negative, the last message examined is returned.
   private String findMessageAt(double mouseX, double mouseY) {
      class_338 chatHud = this.client.field_1705.method_1743();
      int padding = 8;
      double localX = mouseX - 4.0D;
      double localY = (double) WindowHelper.getY() - mouseY - 40.0D;
      double lineDouble = class_3532.method_15357(localX / (double) chatHud.method_1814());
      int minLine = 0;
      int maxLine = class_3532.method_15384((float) chatHud.method_1811() / chatHud.method_1814()) + padding;
      if(lineDouble >= (double) minLine && lineDouble <= (double) maxLine) {
         int line = (int) (class_3532.method_15357(localY / (double) (chatHud.method_1814() * (GameOptionsWrapper.getInstance().getMouseSensitivityOption().getValue() + 1.0D))) / 9.0D + (double) ((ChatComponentAccessor) chatHud).getChatScrollbarPos());
         int consumed = 0;
         // An index outside the trimmed line list returns null before any walk.
         if(line < TrimmedMessageProvider.getTrimmedMessages2(chatHud).size() && line >= 0) {
            List allMessages = ((ChatComponentAccessor) chatHud).getAllMessages();
            class_2561 message = null;

            // Subtract the wrapped line count of each message until the clicked line is reached
            for(int j = 0; j < allMessages.size(); ++j) {
               message = ((class_303) allMessages.get(j)).comp_893();
               // With player heads shown, a message wraps 10 units narrower when the trimmed line
               // that ends it carries player info, matching the layout used for heads; if that
               // line lies at or past the list end, the full width is used.
               if(logger.getValue().isActive() && logger.getValue().getConfig().showPlayerHeads) {
                  int count = class_341.method_1850(message, class_3532.method_15357((class_338.method_1806(((Double) this.client.field_1690.method_42556().method_41753()).doubleValue()) - 10.0F) / chatHud.method_1814()), this.client.field_1772).size();
                  if(consumed + count < TrimmedMessageProvider.getTrimmedMessages2(chatHud).size() && ((AssociatedChatLine) TrimmedMessageProvider.getTrimmedMessages2(chatHud).get(consumed + count - 1)).feather$getPlayerInfo() != null) {
                     line -= count;
                     consumed += count;
                  } else {
                     int countWithoutAvatar = class_341.method_1850(message, class_3532.method_15357(class_338.method_1806(((Double) this.client.field_1690.method_42556().method_41753()).doubleValue()) / chatHud.method_1814()), this.client.field_1772).size();
                     line -= countWithoutAvatar;
                     consumed += countWithoutAvatar;
                  }
               } else {
                  // Without heads every message wraps at floor(method_1811 / method_1814), the
                  // same width removeMessageAt uses.
                  line -= class_341.method_1850(message, class_3532.method_15357((double) chatHud.method_1811() / chatHud.method_1814()), this.client.field_1772).size();
               }

               if(line < 0) {
                  break;
               }
            }

            // message stays null only when allMessages is empty.
            if(message == null) {
               return null;
            } else {
               return ColorUtil.stripColorCodes(message.getString());
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   // Rebuilds the match table from the account name and, when customMentionTriggers is on, from
   // the three trigger texts. Flag 2 is Pattern.CASE_INSENSITIVE. With customMentionTriggers off,
   // slots 1 to 3 keep their previous contents, but both readers skip those slots in that case.
   private void updatePatterns() {
      String username = this.client.method_1548().method_1676();
      this.patterns[0] = Pattern.compile(username, 2);
      this.colorPrefixes[0] = this.buildColorPrefix(username);
      if(((ChatOptions.ChatOptionsSettings)this.config).customMentionTriggers) {
         String[] triggers = new String[]{((ChatOptions.ChatOptionsSettings)this.config).customTriggerText1, ((ChatOptions.ChatOptionsSettings)this.config).customTriggerText2, ((ChatOptions.ChatOptionsSettings)this.config).customTriggerText3};

         for(int index = 0; index < 3; ++index) {
            // Pattern.quote makes a trigger match literally, so a trigger a.b does not match axb.
            this.patterns[index + 1] = triggers[index].isEmpty()?null:Pattern.compile(Pattern.quote(triggers[index]), 2);
            this.colorPrefixes[index + 1] = triggers[index].isEmpty()?null:this.buildColorPrefix(triggers[index]);
         }
      }

   }

   // True when either setting adds formatting, which decides whether buildColorPrefix wraps the
   // text in class_124.field_1070.
   private boolean hasColorOverride() {
      return ((ChatOptions.ChatOptionsSettings)this.config).mentionHighlightChangeTextColor || ((ChatOptions.ChatOptionsSettings)this.config).mentionBold;
   }

   // Builds the replacement for one slot: field_1070, then the mention color and bold code as
   // enabled, then the text, then field_1070 again. Example: with only mentionBold, Steve becomes
   // field_1070 + field_1067 + Steve + field_1070; with neither setting it is just Steve. Only
   // updatePatterns calls this, so changed settings take effect after the next load, unload or
   // account change.
   private String buildColorPrefix(String text) {
      boolean colored = this.hasColorOverride();
      StringBuilder builder = new StringBuilder();
      if(colored) {
         builder.append(class_124.field_1070);
      }

      if(((ChatOptions.ChatOptionsSettings)this.config).mentionHighlightChangeTextColor) {
         builder.append(((ChatOptions.ChatOptionsSettings)this.config).mentionTextColor.toString);
         colored = true;
      }

      if(((ChatOptions.ChatOptionsSettings)this.config).mentionBold) {
         builder.append(class_124.field_1067);
         colored = true;
      }

      builder.append(text);
      if(colored) {
         builder.append(class_124.field_1070);
      }

      return builder.toString();
   }

   // Mentions come first: when mentionHighlight is on and mentionOwnMessage is on, no filter text
   // has been seen, or the stripped message lacks it, replaceMentions rewrites the component in
   // place. The order of the && chain matters, since replaceMentions runs only after the earlier
   // checks pass and the sound plays only when something was replaced. Stacking then uses the
   // getString text taken before the rewrite.
   private class_2561 processMessage(class_2561 message) {
      String text = message.getString();
      if(((ChatOptions.ChatOptionsSettings)this.config).mentionHighlight && (((ChatOptions.ChatOptionsSettings)this.config).mentionOwnMessage || this.lowerFilter == null || !ColorUtil.stripColorCodes(text).toLowerCase(Locale.ROOT).contains(this.lowerFilter)) && this.replaceMentions(message) && ((ChatOptions.ChatOptionsSettings)this.config).mentionSound) {
         this.playMentionSound();
      }

      if(((ChatOptions.ChatOptionsSettings)this.config).stackMessages) {
         // Blank messages and separators pass through untouched and are never recorded.
         if(text.trim().isEmpty() || this.separators.contains(text)) {
            return message;
         }

         // Removes a single oldest entry when the map exceeds the limit. Starting from an empty
         // map with consecutiveMessagesOnly, this leaves one entry for the scan, so only the
         // previous message can match; with limit 5, up to five earlier texts are compared.
         if(this.recentMessages.size() > (((ChatOptions.ChatOptionsSettings)this.config).consecutiveMessagesOnly?1:5)) {
            Iterator iterator = this.recentMessages.entrySet().iterator();
            iterator.next();
            iterator.remove();
         }

         // size counts down per visited entry, so on a match it equals the number of entries newer
         // than the match. Example: map [a, b, c] with text a leaves size 2, and
         // removeMessageAt(2) is called.
         int size = this.recentMessages.size();
         int previousCount = -1;
         Iterator entryIterator = this.recentMessages.entrySet().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            --size;
            if(((String) entry.getKey()).equals(text)) {
               previousCount = ((Integer) entry.getValue()).intValue();
               break;
            }
         }

         // A repeat replaces the earlier chat entry with a counted copy; remove then put moves the
         // text to the newest position. If the chat holds no messages, control falls through and
         // the count restarts at 1 without the entry moving.
         if(previousCount != -1 && this.hasChatMessages()) {
            this.removeMessageAt(size);
            message = this.withCountSuffix(message, previousCount + 1);
            this.recentMessages.remove(text);
            this.recentMessages.put(text, Integer.valueOf(previousCount + 1));
            // The duplicate flag is set only when the returned component implements
            // DuplicateMessageHolder.
            if(message instanceof DuplicateMessageHolder) {
               ((DuplicateMessageHolder) message).feather$setDuplicateMessage(true);
            }

            return message;
         }

         this.recentMessages.put(text, Integer.valueOf(1));
      }

      return message;
   }

   // Draws boxes behind each match in one rendered line. Matching runs on a lowercased plain copy,
   // and each match is measured back on text with the font: the box starts at x plus the width of
   // the text before the match and is as wide as the matched part. The color is
   // mentionBackgroundColor passed through ColorUtil.multiplyAlpha with the line's alpha.
   public void renderMentionHighlights(class_327 font, class_5481 text, float x, float y, float height, float alpha) {
      String plain = class_124.method_539(FormattedTextUtils.toPlainText(text)).toLowerCase(Locale.ROOT);
      int rgb = ((ChatOptions.ChatOptionsSettings)this.config).mentionBackgroundColor.getRGB();

      for(int index = 0; index < this.patterns.length; ++index) {
         // The username slot paints only when mentionOwnMessage is on, while trigger slots paint
         // only when customMentionTriggers is on.
         if((index != 0 || ((ChatOptions.ChatOptionsSettings)this.config).mentionOwnMessage) && (index == 0 || ((ChatOptions.ChatOptionsSettings)this.config).customMentionTriggers)) {
            Pattern pattern = this.patterns[index];
            if(pattern != null) {
               Matcher matcher = pattern.matcher(plain);

               while(matcher.find()) {
                  int start = matcher.start();
                  int end = matcher.end();
                  int prefixWidth = font.method_30880(FormattedTextUtils.subSequence(text, 0, start));
                  int segmentWidth = font.method_30880(FormattedTextUtils.subSequence(text, start, end));
                  this.renderRectBox(x + (float) prefixWidth, y, x + (float) prefixWidth + (float) segmentWidth, y + height, ColorUtil.multiplyAlpha(rgb, alpha));
               }
            }
         }
      }

   }

   // Converts two corners to position plus width and height and queues a solid-color rectangle
   // under a copy of the current model matrix.
   private void renderRectBox(float x, float y, float x2, float y2, int color) {
      this.renderQueue.renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), x, y, 0.0F, x2 - x, y2 - y, TextureCache.solidColor(color)));
   }

   // mentionSoundVolume is a percentage: the default 80 plays at 0.8.
   private void playMentionSound() {
      SoundPlayer.playSoundAtListener(class_3417.field_14627, ((ChatOptions.ChatOptionsSettings)this.config).mentionSoundVolume / 100.0F);
   }

   // Walks a component tree, rewrites mention text in place, and returns true if any node changed.
   // Literal contents are replaced by a new literal; translatable arguments that are components
   // are recursed into, and string arguments are replaced inside the argument array itself.
   // Siblings are then visited the same way. The identity checks only stop a node from recursing
   // into itself directly.
   private boolean replaceMentions(class_2561 component) {
      boolean replaced = false;
      class_2583 style = component.method_10866();
      class_7417 contents = component.method_10851();
      if(contents instanceof class_8828 typedContents) {
         String text = this.replaceMentionText(typedContents.comp_737(), style);
         if(text != null) {
            ((MutableComponentAccessor) component).setContents(class_8828.method_54232(text));
            replaced = true;
         }
      } else if(contents instanceof class_2588 translatable) {
         Object[] args = translatable.method_11023();

         for(int index = 0; index < args.length; ++index) {
            Object arg = args[index];
            if(arg != component) {
               if(arg instanceof class_2561) {
                  replaced |= this.replaceMentions((class_2561) arg);
               } else if(arg instanceof String) {
                  String text = this.replaceMentionText((String) arg, style);
                  if(text != null) {
                     args[index] = text;
                     replaced = true;
                  }
               }
            }
         }

         // decomposedWith is reset only after an argument actually changed.
         if(replaced) {
            ((TranslatableComponentAccessor) contents).setDecomposedWith(null);
         }
      }

      Iterator siblings = component.method_10855().iterator();

      while(siblings.hasNext()) {
         class_2561 sibling = (class_2561) siblings.next();
         if(sibling != component) {
            replaced |= this.replaceMentions(sibling);
         }
      }

      return replaced;
   }

   // Returns the rewritten text, or null when nothing matched so callers keep the original. Slot 0
   // is always tried and slots 1 to 3 only with customMentionTriggers; the first matching slot is
   // the only one replaced. Each match becomes that slot's prefix, which carries the configured
   // spelling rather than the matched one, followed by the formatting codes active at the match
   // end so the rest of the line keeps its look.
   private String replaceMentionText(String text, class_2583 style) {
      Matcher matcher = null;
      String replacement = null;
      boolean matched = false;
      int index = 0;

      do {
         Matcher candidate;
         if(this.patterns[index] != null && (candidate = this.patterns[index].matcher(text)).find()) {
            matched = true;
            matcher = candidate;
            replacement = this.colorPrefixes[index];
            break;
         }

         ++index;
      } while(((ChatOptions.ChatOptionsSettings)this.config).customMentionTriggers && index < 4);

      if(matched) {
         FormatCodes.FormattedString formatted = FormatCodes.parse(text);
         StringBuffer buffer = new StringBuffer();

         do {
            FormatCodes.FormatRun run = formatted.segmentAt(matcher.end());
            String segment = run.toCodeString();
            // If the run at the match end has no color, the component's named style color is
            // appended as a code; hex colors, whose names start with #, are not.
            if(!run.hasColor() && style.method_10973() != null) {
               String colorName = style.method_10973().method_27721();
               if(!colorName.startsWith("#")) {
                  segment = segment + class_124.method_533(colorName);
               }
            }

            // quoteReplacement keeps any $ or backslash in the prefix literal instead of treating
            // them as group references.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement + segment));
         } while(matcher.find());

         matcher.appendTail(buffer);
         return buffer.toString();
      } else {
         return null;
      }
   }

   private void removeMessageAt(int index) {
      class_338 chatHud = this.client.field_1705.method_1743();
      if(index >= ((ChatComponentAccessor) chatHud).getAllMessages().size()) {
         return;
      }

      int wrapWidth = class_3532.method_15357((double) chatHud.method_1811() / chatHud.method_1814());
      int totalLines = 0;
      int lastLines = 0;

      for(int j = 0; j <= index; ++j) {
         lastLines = class_341.method_1850(((class_303) ((ChatComponentAccessor) chatHud).getAllMessages().get(j)).comp_893(), wrapWidth, this.client.field_1772).size();
         totalLines += lastLines;
      }

      ((ChatComponentAccessor) chatHud).getAllMessages().remove(index);
      int max = Math.max(0, totalLines - lastLines);
      int min = Math.min(((ChatComponentAccessor) chatHud).getTrimmedMessages().size(), totalLines);
      if(max < min) {
         ((ChatComponentAccessor) chatHud).getTrimmedMessages().subList(max, min).clear();
      }

   }

   private boolean hasChatMessages() {
      return !((ChatComponentAccessor) this.client.field_1705.method_1743()).getAllMessages().isEmpty();
   }

   // Builds a new empty literal holding the original component followed by " [count]", for example
   // hello [3].
   private class_2561 withCountSuffix(class_2561 component, int count) {
      class_5250 result = TextUtil.literal("");
      result.method_10852(component);
      result.method_27693(" [" + count + "]");
      return result;
   }

   public static final class ChatOptionsSettings extends ModuleConfig {
      @Order(
         value = 0
      )
      public ModInfo generalTitle = new ModInfo("feather.titles.chatsettings");
      @SettingInfo(
         key = "keyToggleChat",
         translationKey = "feather.modules.chatoptions.keyToggleChat",
         defaultValue = "0",
         order = @Order(
            value = 1
         )
      )
      public KeyCombination keyToggleChat;
      /**
       * transient, unlike the other settings, so serializers that honor the modifier skip it; the
       * toggle key flips it.
       */
      @SettingInfo(
         key = "chatHidden",
         translationKey = "Chat Hidden",
         defaultValue = "false",
         order = @Order(
            value = -10
         )
      )
      public transient boolean chatHidden;
      @SettingInfo(
         key = "unlimitedScrollback",
         translationKey = "feather.modules.chatoptions.unlimitedScrollback",
         defaultValue = "true",
         order = @Order(
            value = 3
         )
      )
      public boolean unlimitedScrollback;
      /**
       * copyMessageAt copies only when this combination is valid.
       */
      @SettingInfo(
         key = "copyOnClick",
         translationKey = "feather.modules.chatoptions.copyOnClick",
         defaultValue = "17,100002",
         order = @Order(
            value = 4
         )
      )
      public KeyCombination copyOnClick;
      /**
       * renderBackground draws with this color, keeping the incoming alpha when that is lower.
       */
      @SettingInfo(
         key = "backgroundColor",
         translationKey = "feather.commonterm.backgroundcolor",
         defaultValue = "0/0/0/128",
         order = @Order(
            value = 5
         )
      )
      public Color backgroundColor;
      /**
       * renderMentionLayer enables the text render state from this.
       */
      @SettingInfo(
         key = "textShadow",
         translationKey = "feather.commonterm.textshadow",
         defaultValue = "true",
         order = @Order(
            value = 6
         )
      )
      public boolean textShadow;
      /**
       * Honored only while client.field_1761 is null, see shouldKeepHistory.
       */
      @SettingInfo(
         key = "keepHistory",
         translationKey = "feather.modules.chatoptions.keepHistory",
         defaultValue = "true",
         order = @Order(
            value = 7
         )
      )
      public boolean keepHistory;
      @Order(
         value = 10
      )
      public ModInfo stackTitle = new ModInfo("feather.titles.stackmessages");
      @SettingInfo(
         key = "stackMessages",
         translationKey = "feather.modules.chatoptions.stackMessages",
         defaultValue = "true",
         order = @Order(
            value = 11
         )
      )
      public boolean stackMessages;
      /**
       * With this on, stacking compares only against the previous message.
       */
      @SettingInfo(
         key = "consecutiveMessagesOnly",
         translationKey = "feather.modules.chatoptions.consecutiveMessagesOnly",
         defaultValue = "false",
         dependsOn = @Dependency(
            key = "stackMessages"
         ),
         order = @Order(
            value = 12
         )
      )
      public boolean consecutiveMessagesOnly;
      @Order(
         value = 20
      )
      public ModInfo mentionsTitle = new ModInfo("feather.titles.mentions");
      @SettingInfo(
         key = "mentionHighlight",
         translationKey = "feather.modules.chatoptions.mentionHighlight",
         defaultValue = "false",
         order = @Order(
            value = 21
         )
      )
      public boolean mentionHighlight;
      /**
       * Highlight boxes need both this and mentionHighlight.
       */
      @SettingInfo(
         key = "mentionHighlightBackground",
         translationKey = "feather.modules.chatoptions.mentionHighlightBackground",
         defaultValue = "true",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 22
         )
      )
      public boolean mentionHighlightBackground;
      @SettingInfo(
         key = "mentionBackgroundColor",
         translationKey = "feather.commonterm.backgroundcolor",
         defaultValue = "0/235/0/145",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 23
         )
      )
      public Color mentionBackgroundColor;
      @SettingInfo(
         key = "mentionHighlightChangeTextColor",
         translationKey = "feather.modules.chatoptions.mentionHighlightChangeTextColor",
         defaultValue = "false",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 24
         )
      )
      public boolean mentionHighlightChangeTextColor;
      /**
       * Its toString field is inserted into mention prefixes when mentionHighlightChangeTextColor
       * is on.
       */
      @SettingInfo(
         key = "mentionTextColor",
         translationKey = "feather.modules.chatoptions.mentionTextColor",
         defaultValue = "green",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 25
         )
      )
      @FieldMarker2
      public ChatColor mentionTextColor;
      @SettingInfo(
         key = "mentionBold",
         translationKey = "feather.modules.chatoptions.mentionBold",
         defaultValue = "false",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 26
         )
      )
      public boolean mentionBold;
      /**
       * Lets messages containing the last filter text be rewritten, and enables slot 0's highlight
       * boxes.
       */
      @SettingInfo(
         key = "mentionOwnMessage",
         translationKey = "feather.modules.chatoptions.mentionOwnMessage",
         defaultValue = "false",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 27
         )
      )
      public boolean mentionOwnMessage;
      @SettingInfo(
         key = "mentionSound",
         translationKey = "feather.modules.chatoptions.mentionSound",
         defaultValue = "true",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 28
         )
      )
      public boolean mentionSound;
      /**
       * Percentage, at least 1, divided by 100 for playback volume.
       */
      @SettingInfo(
         key = "mensionSoundVolume",
         translationKey = "feather.modules.chatoptions.mentionSoundVolume",
         defaultValue = "80",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 29
         )
      )
      @Range(
         min = 1
      )
      public int mentionSoundVolume;
      /**
       * Enables slots 1 to 3 in pattern rebuilding, text rewriting and highlighting.
       */
      @SettingInfo(
         key = "customMentionTriggers",
         translationKey = "feather.titles.mentionTriggers",
         defaultValue = "false",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 30
         )
      )
      public boolean customMentionTriggers;
      /**
       * An empty text leaves its slot null; otherwise matched literally and case-insensitively.
       */
      @SettingInfo(
         key = "customTriggerText1",
         translationKey = "feather.modules.chatoptions.customTriggerText",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 31
         )
      )
      @TextLength(
         min = 0,
         max = 32
      )
      public String customTriggerText1;
      @SettingInfo(
         key = "customTriggerText2",
         translationKey = "feather.modules.chatoptions.customTriggerText",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 32
         )
      )
      @TextLength(
         min = 0,
         max = 32
      )
      public String customTriggerText2;
      @SettingInfo(
         key = "customTriggerText3",
         translationKey = "feather.modules.chatoptions.customTriggerText",
         dependsOn = @Dependency(
            key = "mentionHighlight"
         ),
         order = @Order(
            value = 33
         )
      )
      @TextLength(
         min = 0,
         max = 32
      )
      public String customTriggerText3;
      @Order(
         value = 40
      )
      public ModInfo secureColorsTitle = new ModInfo("feather.titles.securechatcolors");
      @SettingInfo(
         key = "hideRedIndicators",
         translationKey = "feather.modules.chatoptions.hideRedIndicators",
         defaultValue = "false",
         order = @Order(
            value = 41
         )
      )
      public boolean hideRedIndicators;
      @SettingInfo(
         key = "hideYellowIndicators",
         translationKey = "feather.modules.chatoptions.hideYellowIndicators",
         defaultValue = "false",
         order = @Order(
            value = 42
         )
      )
      public boolean hideYellowIndicators;
      @SettingInfo(
         key = "hideGreyIndicators",
         translationKey = "feather.modules.chatoptions.hideGreyIndicators",
         defaultValue = "false",
         order = @Order(
            value = 43
         )
      )
      public boolean hideGreyIndicators;

      /**
       * Reports enabled unconditionally.
       */
      @Override
      public boolean isEnabled() {
         return true;
      }

      @Override
      public boolean isSupported3() {
         return false;
      }
   }
}
