/*
 * Filters, stacks and decorates incoming chat lines, keeping per-message state in a weak-keyed map
 * shared by intake and rendering. handleIncoming runs first for a line: it drops filtered text,
 * merges a repeat of a recent line into a counter, and plays a sound on a mention. formatMessage
 * later rebuilds the shown text from that state, optionally rewriting the plain chat keys, styling
 * mention matches, and adding a timestamp and a repeat count. The mention regex is cached by
 * getTriggerPattern and rebuilt only when the username or the settings update counter changes.
 */
package net.selvotro.feather;

import com.google.common.collect.MapMaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5223;
import net.minecraft.class_5250;
import net.minecraft.class_640;

import org.jetbrains.annotations.Nullable;

public final class ChatMessageProcessor {
   private final CustomChatModule configProvider;
   private final class_310 minecraft;
   private final ChatSenderFinder playerLookup;
   /**
    * Weak keys let an entry vanish once its message object is collected, and Guava compares weak
    * keys by identity, so two lines with equal text keep separate states.
    */
   private final Map<class_303, MessageState> messageStates = new MapMaker().weakKeys().makeMap();
   @Nullable
   private Pattern triggerPattern;
   private String lastUsername = "";
   private int lastRevision = -1;

   public ChatMessageProcessor(CustomChatModule configProvider, class_310 minecraft, ChatSenderFinder playerLookup) {
      this.configProvider = configProvider;
      this.minecraft = minecraft;
      this.playerLookup = playerLookup;
   }

   /**
    * State is created lazily on first lookup, with the received time set back by (getHudScale() -
    * comp_892()) steps of 50 ms, never forward: 100 and 90 give now minus 500 ms, while 80 and 90
    * give just now.
    */
   public ChatMessageProcessor.MessageState getState(class_303 message) {
      return this.messageStates
         .computeIfAbsent(
            message,
            key -> new ChatMessageProcessor.MessageState(
               System.currentTimeMillis() - Math.max(0, MinecraftHelper.getHudScale() - key.comp_892()) * 50L
            )
         );
   }

   public boolean handleIncoming(class_303 incoming, List<class_303> history) {
      CustomChatModule.CustomChatSettings config = this.configProvider.getSettings();
      String raw = incoming.comp_893().getString();
      // Filtering runs before the accepted check, so a line is tested against the current filters
      // on every call, and false tells the caller to drop it.
      if (config.chatFilterEnabled.get() && this.matchesFilter(raw)) {
         return false;
      } else {
         ChatMessageProcessor.MessageState state = this.getState(incoming);
         // The accepted flag makes stacking and the mention sound run once per message object,
         // even if the same object is passed in again.
         if (state.isAccepted()) {
            return true;
         } else {
            state.setAccepted(true);
            if (config.stackMessages && TextFormatUtil.isMeaningfulText(raw)) {
               // Only the first entry, or the first five, of history are scanned; on the first one
               // with equal text the new state takes its count plus one (2 becomes 3) and that
               // older entry is removed, so only the newest copy stays.
               for (int limit = Math.min(history.size(), config.consecutiveMessagesOnly ? 1 : 5), index = 0; index < limit; index++) {
                  class_303 previous = history.get(index);
                  if (previous.comp_893().equals(incoming.comp_893())) {
                     state.setCount(this.getState(previous).getCount() + 1);
                     history.remove(index);
                     break;
                  }
               }
            }

            // The sound needs both highlighting and sound enabled, and the volume setting is a
            // percentage, so 50 plays at 0.5.
            if (config.mentionHighlight && config.mentionSound && this.isFromOthers(incoming)) {
               Matcher matcher = this.getTriggerPattern().matcher(TextFormatUtil.stripColorCodes(raw));
               if (matcher.find()) {
                  SoundUtil.playSoundAtListener(class_3417.field_14627, config.mentionSoundVolume / 100.0F);
               }
            }

            return true;
         }
      }
   }

   private boolean matchesFilter(String text) {
      CustomChatModule.CustomChatSettings config = this.configProvider.getSettings();
      String[] filters = new String[]{
         config.filterText1.get(),
         config.filterText2.get(),
         config.filterText3.get(),
         config.filterText4.get(),
         config.filterText5.get(),
         config.filterText6.get(),
         config.filterText7.get(),
         config.filterText8.get()
      };

      // Empty slots are skipped, and one slot matching while formatting is ignored is enough to
      // filter the line.
      for (String filter : filters) {
         if (!filter.isEmpty() && TextFormatUtil.containsIgnoreFormatting(text, filter)) {
            return true;
         }
      }

      return false;
   }

   public boolean isOwnMessage(class_303 message) {
      // When no sender is found the result is false, so such lines count as coming from others.
      class_640 sender = this.playerLookup.getChatSender(message.comp_893());
      return sender != null && sender.method_2966().name().equals(this.minecraft.method_1548().method_1676());
   }

   public boolean isFromOthers(class_303 message) {
      // With mentionOwnMessage on, every message counts, including the player's own.
      return this.configProvider.getSettings().mentionOwnMessage || !this.isOwnMessage(message);
   }

   public Pattern getTriggerPattern() {
      CustomChatModule.CustomChatSettings config = this.configProvider.getSettings();
      String username = this.minecraft.method_1548().method_1676();
      int revision = this.configProvider.getUpdateCounter().get();
      // lastRevision starts at -1 and triggerPattern at null, so the first call always builds; a
      // changed username or settings revision forces a rebuild.
      if (this.triggerPattern == null || !username.equals(this.lastUsername) || revision != this.lastRevision) {
         List<String> triggers = new ArrayList();
         // The username is always the first trigger; up to three non-empty custom triggers follow
         // it.
         triggers.add(username);
         if (config.customMentionTriggers) {
            for (String trigger : new String[]{config.customTrigger1, config.customTrigger2, config.customTrigger3}) {
               if (!trigger.isEmpty()) {
                  triggers.add(trigger);
               }
            }
         }

         this.lastUsername = username;
         this.lastRevision = revision;
         this.triggerPattern = TextFormatUtil.buildTriggerPattern(triggers);
      }

      return this.triggerPattern;
   }

   public TextSequence formatMessage(ChatMessage message) {
      // Only wrapped vanilla messages are decorated; any other message shows its display name
      // unchanged.
      if (!(message instanceof ChatMessageWrapper)) {
         return message.getDisplayName();
      } else {
         class_303 vanilla = ((ChatMessageWrapper)message).getVanillaMessage();
         CustomChatModule.CustomChatSettings config = this.configProvider.getSettings();
         class_2561 content = this.translateMessage(vanilla.comp_893());
         if (config.mentionHighlight && this.isFromOthers(vanilla)) {
            content = this.highlightTriggers(content);
         }

         class_5250 decorated = class_2561.method_43473();
         if (config.addTimeStamps) {
            // A new SimpleDateFormat is built per call, and the second character of timeColor's
            // string is passed to class_124.method_544 to pick the timestamp colour.
            String time = new SimpleDateFormat(config.timeFormat.pattern).format(new Date(this.getState(vanilla).getReceivedTime()));
            decorated.method_10852(class_2561.method_43470("[" + time + "] ").method_27692(class_124.method_544(config.timeColor.toString.charAt(1))));
         }

         decorated.method_10852(content);
         int count = this.getState(vanilla).getCount();
         // The suffix appears only for stacked lines, such as " [3]" after three equal lines
         // merged.
         if (count > 1) {
            decorated.method_10852(class_2561.method_43470(" [" + count + "]").method_27692(class_124.field_1080));
         }

         return TextSequence.ofComponent(decorated);
      }
   }

   /**
    * Rebuilds the text tree recursively: the three plain chat keys are swapped for an override key
    * with the same arguments, and every other node is copied with its children cleared, because
    * those children are appended again after their own translation and would otherwise appear
    * twice.
    */
   private class_2561 translateMessage(class_2561 source) {
      if (!this.configProvider.getSettings().removeAngleBrackets) {
         return source;
      } else {
         class_5250 result;
         if (source.method_10851() instanceof class_2588) {
            class_2588 translation = (class_2588)source.method_10851();
            String key = translation.method_11022();
            if (!key.equals("chat.type.text") && !key.equals("chat.type.team.text") && !key.equals("chat.type.team.sent")) {
               result = source.method_27661();
               result.method_10855().clear();
            } else {
               result = class_2561.method_43469("wish.modules.customchat.translationoverride." + key, translation.method_11023());
            }
         } else {
            result = source.method_27661();
            result.method_10855().clear();
         }

         // Style is set in both branches, since the override key is built without the source's
         // style.
         result.method_10862(source.method_10866());

         for (class_2561 sibling : source.method_10855()) {
            result.method_10852(this.translateMessage(sibling));
         }

         return result;
      }
   }

   /**
    * Flattens the text into a string plus one style per UTF-16 unit, so regex indexes line up even
    * for characters taking two units; matched ranges, end exclusive, are restyled and the text is
    * rebuilt as literal pieces.
    */
   private class_2561 highlightTriggers(class_2561 source) {
      CustomChatModule.CustomChatSettings config = this.configProvider.getSettings();
      if (!config.mentionBold && !config.mentionChangesTextColor) {
         return source;
      } else {
         StringBuilder plain = new StringBuilder();
         List<class_2583> styles = new ArrayList();
         source.method_27658(
            (styleAt, text) -> {
               class_5223.method_27479(
                  text,
                  styleAt,
                  (index, characterStyle, codePoint) -> {
                     plain.appendCodePoint(codePoint);

                     for (int unit = 0; unit < Character.charCount(codePoint); unit++) {
                        styles.add(characterStyle);
                     }

                     return true;
                  }
               );
               // Returning empty keeps the visit going over every part of the text.
               return Optional.empty();
            },
            class_2583.field_24360
         );
         List<int[]> ranges = TextFormatUtil.findMatchRanges(plain.toString(), this.getTriggerPattern());
         // With no match the original is returned, keeping its structure and translation keys.
         if (ranges.isEmpty()) {
            return source;
         } else {
            for (int[] range : ranges) {
               for (int index = range[0]; index < range[1]; index++) {
                  class_2583 style = styles.get(index);
                  if (config.mentionBold) {
                     style = style.method_10982(true);
                  }

                  if (config.mentionChangesTextColor) {
                     style = style.method_10977(class_124.method_544(config.mentionTextColor.toString.charAt(1)));
                  }

                  styles.set(index, style);
               }
            }

            class_5250 result = class_2561.method_43473();
            int start = 0;

            // Neighbouring units with equal style are merged into one piece: "hi Bob" with Bob
            // matched becomes "hi " and a bold "Bob".
            while (start < plain.length()) {
               int end = start + 1;
               class_2583 style = styles.get(start);

               while (end < plain.length() && styles.get(end).equals(style)) {
                  end++;
               }

               result.method_10852(class_2561.method_43470(plain.substring(start, end)).method_10862(style));
               start = end;
            }

            return result;
         }
      }
   }

   /**
    * count starts at 1 for an unstacked line, and accepted stays false until handleIncoming has
    * processed the message.
    */
   public static final class MessageState {
      private final long receivedTime;
      private int count = 1;
      private boolean accepted;

      public long getReceivedTime() {
         return this.receivedTime;
      }

      public int getCount() {
         return this.count;
      }

      public boolean isAccepted() {
         return this.accepted;
      }

      public MessageState(long received) {
         this.receivedTime = received;
      }

      public void setCount(int count) {
         this.count = count;
      }

      public void setAccepted(boolean accepted) {
         this.accepted = accepted;
      }
   }
}
