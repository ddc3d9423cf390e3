/*
 * Builds one chat line as a rightward row holding a background layout with a BorderedSprite, which
 * in turn holds the line's text element.
 */
package net.selvotro.feather;

public class ChatLineView extends SpacedLinearLayout {

    public final TextElement2 text;

    public final SpacedLinearLayout background;

    public ChatLineView(FormattedText text) {
        super(null,0, FlowDirection.RIGHT);

        this.background = new SpacedLinearLayout(
            new BorderedSprite(0.0F, 0.0F, 0.0F, 0.5F), 0, FlowDirection.RIGHT
        );

        this.text = new TextElement2(text);

        background.addChild(this.text);
        this.addChild(background);
    }
}
