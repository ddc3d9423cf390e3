/*
 * Static render and list helpers that chat code calls with the chat-options module, which may be
 * null for the background, hidden and history checks. renderMessage queues mention backgrounds
 * ahead of the text label. renderBackground chooses the chat background colour and alpha.
 * addMessage inserts a new chat line into the main list, the global tab list and every matching
 * tab list. ownName is shared static state that addMessage reads when tagging and routing each
 * line, so it must be set before addMessage is called.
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

import org.spongepowered.asm.mixin.Unique;

public class ChatRenderUtil {

    private static final ElementSupplier<ChatOptionsModule> chatOptions = ElementRegistry.lazyOf(ChatOptionsModule.class);

    /**
     * Component for the sender of the line being added. It must be non-null when a chat module is
     * present, because its string is matched against the tabs.
     */
    public static class_2561 ownName = null;

    @Unique
    private static final Provider<GuiRenderManager> renderQueueProvider = ServiceInjector.getProvider(GuiRenderManager.class);

    /**
     * Highlights are queued at y - 1 with the fixed 9-pixel line height and the text colour's
     * opacity, ahead of the label in queue order.
     */
    public static void renderMessage(ChatOptionsModule feature, class_327 font, class_5481 sequence, int x, int y, int color, boolean shadow) {
        if (feature.getContext().mentionHighlight && feature.getContext().mentionHighlightBackground) {
            feature.renderMentionHighlights(font, sequence, x, y - 1, getFontHeight(), ColorUtil.opacityOf(color));
        }

        final RenderState2 state = RenderState2.Builder.create()
                .color(new ColorModulator(color))
                .shadow(feature.getContext().textShadow)
                .build();

        renderQueueProvider.get().renderLabel(new StyledLabel(FontType.DEFAULT, new MatrixHolder(ErrorGuard.getMatrix()), x, y, TextComponents.fromSequence(sequence), state));
    }

    /**
     * With a module present, the configured background colour replaces the given one, but the
     * given colour's alpha is kept when it is below both the UI-scale limit and the configured
     * alpha. Example: a configured alpha of 128, a scale of 1 (limit 255) and an incoming alpha of
     * 64 give alpha 64; an incoming alpha of 200 keeps 128. Without a module, the given colour is
     * drawn unchanged.
     */
    public static void renderBackground(ChatOptionsModule feature, int left, int top, int right, int bottom, int backgroundColor, boolean historyChat) {
        if (feature != null) {
            final int maxAlpha = (int)(255.0 * DisplayManager.current().getUi().getScale());
            final int fadeAlpha = backgroundColor >> 24 & 255;

            backgroundColor = feature.getContext().backgroundColor.getRGB();
            final int configuredAlpha = backgroundColor >> 24 & 255;

            // Keep the fade-out alpha while it is below both limits
            if (fadeAlpha < maxAlpha && fadeAlpha < configuredAlpha) {
                backgroundColor = backgroundColor & 16777215 | fadeAlpha << 24;
            }
        }

        renderQueueProvider.get().renderGeometry(new StyledElement(OverlayType.RECT, new MatrixHolder(ErrorGuard.getMatrix()), left, top, 0F, right - left, bottom - top, PaintFactory.ofColor(backgroundColor)));
    }

    public static boolean isChatHidden(ChatOptionsModule feature) {
        return feature != null && feature.getContext().chatHidden;
    }

    public static boolean shouldKeepHistory(ChatOptionsModule feature) {
        // History is kept only while field_1761 is null.
        return feature != null && class_310.method_1551().field_1761 == null && feature.getContext().keepHistory;
    }

    /**
     * The same index i is used for every list, and each tab list is trimmed to maxSize after
     * insertion.
     */
    public static void addMessage(ChatModule chatFeature, List<Object> allMessages, int i, Object t, List<class_303.class_7590> trimmedMessages) {
        final class_303.class_7590 chatHudLine = (class_303.class_7590) t;
        ((PlayerInfoHolder) (Object) chatHudLine).feather$setAssociatedComponent(ChatRenderUtil.ownName);
        if (chatFeature == null) {
            allMessages.add(i, chatHudLine);
            return;
        }

        final ChatModule.CalculatorSettings context = chatFeature.getContext();
        final class_640 playerInfo = PlayerListEntries.findEntry(ChatRenderUtil.ownName);
        // Tabs keep at least 100 lines, and a longer trimmed list raises the cap. Trimming leaves
        // maxSize entries, so 101 entries with cap 100 become 100.
        final int maxSize = Math.max(trimmedMessages.size(), 100);

        if (chatFeature.hasGlobalTab() && chatFeature.acceptsGlobal(ChatRenderUtil.ownName)) {
            ChatMessageSource.getAllMessages2().add(i, chatHudLine);
        }

        final Iterator<ChatTab> iterator = chatFeature.getTabs().iterator();

        while (iterator.hasNext()) {
            final ChatTab chatTab = iterator.next();
            final List messages = ChatMessageSource.messagesFor(chatTab);

            // A tab receives the line if it matches the sender's name, or if ownMessagesInTabs is
            // on and the sender's player-list entry has the same profile name as field_1724.
            if (!chatTab.matches(ChatRenderUtil.ownName.getString()) && (!context.ownMessagesInTabs || playerInfo == null || class_310.method_1551().field_1724 == null || !Objects.equals(playerInfo.method_2966().name(), class_310.method_1551().field_1724.method_7334().name()))) {
                continue;
            }

            messages.add(i, chatHudLine);
            if (messages.size() > maxSize) {
                messages.subList(maxSize, messages.size()).clear();
            }
        }

        allMessages.add(i, chatHudLine);
    }

    /**
     * Returns a fixed 9 after requireNonNull checks field_1772, which throws if it is null.
     */
    private static int getFontHeight() {
        Objects.requireNonNull(class_310.method_1551().field_1772);
        return 9;
    }
}
