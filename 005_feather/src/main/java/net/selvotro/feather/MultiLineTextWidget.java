/*
 * Holds text as a vertical stack of child text lines, one per newline-separated segment. Setting
 * text first flattens the current children and then adds one TextLine per line, so there is always
 * at least one line. Only children that are TextComponents go into the local list, and clicks,
 * rendering, focus and getText all fan out over that list.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public class MultiLineTextWidget extends Widget implements TextComponent {

    private List<TextComponent> children = new ArrayList<>();

    public MultiLineTextWidget(TextWrapper text) {
        // Each constructor starts from an all-zero texture info, a 0 argument and direction DOWN,
        // then routes its argument through the matching setter.
        super(new TextureInfo(0, 0, 0, 0), 0, Layout.Direction.DOWN);
        this.setText(text);
    }

    public MultiLineTextWidget(String text) {
        super(new TextureInfo(0, 0, 0, 0), 0, Layout.Direction.DOWN);
        this.setPlainText(text);
    }

    public MultiLineTextWidget(class_5481 text) {
        super(new TextureInfo(0, 0, 0, 0), 0, Layout.Direction.DOWN);
        this.setOrderedText(text);
    }

    public MultiLineTextWidget(class_2561 text) {
        super(new TextureInfo(0, 0, 0, 0), 0, Layout.Direction.DOWN);
        this.setTextComponent(text);
    }

    private List<TextWrapper> splitLines(TextWrapper text) {
        return text.split('\n');
    }

    public List<TextComponent> getChildren() {
        return children;
    }

    @Override
    public void addChild(Element component) {
        super.addChild(component);
        if (component instanceof TextComponent) {
            children.add((TextComponent) component);
        }
    }

    @Override
    public void flattenChildren() {
        // Each tracked child's ordered text is fed to this widget's setOrderedText before the
        // tracking list is cleared; no child is removed through super here.
        for (TextComponent textComponent : this.children) {
            this.setOrderedText(textComponent.getOrderedText());
        }
        this.children.clear();
    }

    @Override
    public void setText(TextWrapper text) {
        this.flattenChildren();

        // Empty text still yields one TextLine holding TextWrapper.EMPTY; "a\nb" yields two lines,
        // "a" and "b".
        if (text.isEmpty()) {
            this.addChild(new TextLine(TextWrapper.EMPTY));
            return;
        }

        for (TextWrapper line : this.splitLines(text)) {
            this.addChild(new TextLine(line));
        }
    }

    @Override
    public void onMouseClick(int x, int y, int button) {
        for (TextComponent textComponent : children) {
            textComponent.onMouseClick(x, y, button);
        }
    }

    @Override
    public void render(TextStyle style) {
        for (TextComponent textComponent : children) {
            textComponent.render(style);
        }
    }

    @Override
    public void setFocused(boolean b) {
        for (TextComponent textComponent : children) {
            textComponent.setFocused(b);
        }
    }

    @Override
    public TextWrapper getText() {
        // Child texts are joined with no separator, so children whose texts are "a" and "b" give
        // back "ab".
        StringBuilder builder = new StringBuilder();
        for (TextComponent textComponent : children) {
            builder.append(textComponent.getText().toString());
        }
        return TextWrapper.of(builder.toString());
    }
}
