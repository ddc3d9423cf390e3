/*
 * Declares a step that restyles a chat line's view, text and background from its LineState, and a
 * rule pairing that step with the state changes that rerun it.
 */
package net.selvotro.feather;

import java.util.Set;

public interface ChatLineRenderer {
    void transform(UiElement el, TextElement2 text, SpacedLinearLayout bg, ChatLineController.LineState state);


    class ChatLineRule {
        public final ChatLineRenderer renderer;
        public final Set<ChatLineController.LineState.LineStateChange> triggers;

        public ChatLineRule(ChatLineRenderer renderer, Set<ChatLineController.LineState.LineStateChange> triggers) {
            this.renderer = renderer;
            this.triggers = triggers;
        }
    }
}
