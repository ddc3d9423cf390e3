/*
 * Static hooks that chat code calls with the ChatOptions or ChatTabsModule instance: drawing
 * mention highlights and text, recoloring the chat background, reading the hide and history
 * settings, and copying new chat lines into tab lists. currentMessage is shared static state that
 * must hold the component being added before addMessageToLists runs, since that method reads it
 * for every tab.
 */
package net.selvotro.feather;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5481;
import net.minecraft.class_640;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Unique;

public class ChatRenderHooks {
   private static final ValueHolder<ChatOptions> moduleLogger = ModuleRegistry2.lazy(ChatOptions.class);
   public static class_2561 currentMessage = null;
   @Unique
   private static final Provider<Renderer> rendererProvider = GuiceServices.getProvider(Renderer.class);

   /**
    * Highlight boxes are queued before the text, one unit above y and one font line high, scaled
    * by the text color's alpha; shadow follows textShadow.
    */
   public static void renderMentionLayer(ChatOptions chatOptions, class_327 font, class_5481 text, int x, int y, int color, boolean drawShadow) {
      if(((ChatOptions.ChatOptionsSettings)chatOptions.getConfig()).mentionHighlight && ((ChatOptions.ChatOptionsSettings)chatOptions.getConfig()).mentionHighlightBackground) {
         chatOptions.renderMentionHighlights(font, text, (float)x, (float)(y - 1), (float)lineHeight(), ColorUtil.alphaFloat(color));
      }

      RenderState state = RenderState.Builder.create().setPrimary(new SolidColor(color)).setEnabled((((ChatOptions.ChatOptionsSettings)chatOptions.getConfig()).textShadow)).build();
      ((Renderer) rendererProvider.get()).renderText((new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()), x, y, FormattedText.plain(text), state)));
   }

   /**
    * Draws with the configured background color, but if the incoming alpha is below both 255 times
    * the getFieldOfViewOption value and the configured alpha, the configured RGB is kept with the
    * incoming alpha. Example: configured alpha 128, incoming 64 and limit 255 give alpha 64. With
    * a null chatOptions the incoming color is drawn unchanged.
    */
   public static void renderBackground(ChatOptions chatOptions, int x, int y, int x2, int y2, int color, boolean flag) {
      if(chatOptions != null) {
         int maxAlpha = (int)(255.0D * GameOptionsWrapper.getInstance().getFieldOfViewOption().getValue());
         int alpha = color >> 24 & 255;
         color = ((ChatOptions.ChatOptionsSettings)chatOptions.getConfig()).backgroundColor.getRGB();
         if(alpha < maxAlpha && alpha < (color >> 24 & 255)) {
            color = color & 16777215 | alpha << 24;
         }
      }

      ((Renderer) rendererProvider.get()).renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), (float)x, (float)y, 0.0F, (float)(x2 - x), (float)(y2 - y), TextureCache.solidColor(color)));
   }

   public static boolean isChatHidden(ChatOptions chatOptions) {
      return ((ChatOptions.ChatOptionsSettings)chatOptions.getConfig()).chatHidden;
   }

   public static boolean shouldKeepHistory(ChatOptions chatOptions) {
      return class_310.method_1551().field_1761 == null && ((ChatOptions.ChatOptionsSettings)chatOptions.getConfig()).keepHistory;
   }

   /**
    * Inserts the line at index into the main list and into every tab whose filter matches the text
    * or, with showOwnMessages, whose sender has the local player's name. While search is visible,
    * matching lines also go to the fallback list. A tab list longer than max = max(trimmed size,
    * 100) is cut from max - 1, so 101 entries drop to 99.
    */
   public static void addMessageToLists(ChatTabsModule module, List<Object> list, int index, Object object, List<class_303.class_7590> trimmed) {
      class_303.class_7590 message = (class_303.class_7590)object;
      ((AssociatedChatLine)(Object)message).feather$setAssociatedComponent(currentMessage);
      ChatTabsModule.ChatTabsConfig config = module.getConfig();
      class_640 playerInfoFromMessage = ChatMessageInfo.getPlayerInfoFromMessage(currentMessage);
      int max = Math.max(trimmed.size(), 100);
      if(module.isSearchVisible() && module.matchesSearch(currentMessage)) {
         TrimmedMessageProvider.getFallbackMessages().add(index, message);
      }

      Iterator tabIterator = module.getTabs().iterator();

      while(true) {
         while(true) {
            ChatTab tab;
            List tabMessages;
            do {
               if(!tabIterator.hasNext()) {
                  list.add(index, message);
                  return;
               }

               tab = (ChatTab)tabIterator.next();
               tabMessages = TrimmedMessageProvider.messagesFor(tab);
            } while(!tab.matches(currentMessage.getString()) && (!config.showOwnMessages || playerInfoFromMessage == null || class_310.method_1551().field_1724 == null || !Objects.equals(playerInfoFromMessage.method_2966().name(), class_310.method_1551().field_1724.method_7334().name())));

            tabMessages.add(index, message);
            if(tabMessages.size() > max) {
               tabMessages.subList(max - 1, tabMessages.size()).clear();
            }
         }
      }
   }

   /**
    * Throws if the client font is not yet set.
    */
   private static int lineHeight() {
      return ((class_327)Objects.requireNonNull(class_310.method_1551().field_1772)).field_2000;
   }
}
