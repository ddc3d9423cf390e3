package net.selvotro.feather;

/**
 * The text of one chat line. Hovering its styled parts shows their hover events; it keeps the chat
 * module and the message the line belongs to.
 */
public class SearchHighlightElement extends TextElement {
    private final CustomChatModule owner;
    private final ChatMessage message;

    public SearchHighlightElement(TextSequence content, CustomChatModule owner, ChatMessage message) {
        super(content, true);
        this.owner = owner;
        this.message = message;
    }

}
