/*
 * Shows text as a vertical stack of ChromaText children, one per line. setText clears the old
 * lines, then splits the new text on '\n' and adds one child for each line. The widgets list keeps
 * only the label children, and colour, shadow and getText all work over that list.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public class MultiLineText extends ThicknessFlowLayout implements LabelWidget {

  /**
   * Holds only the children that are LabelWidget, in insertion order. setColor, setShadow and
   * getText iterate this list.
   */
  private List<LabelWidget> widgets = new ArrayList<>();

  /**
   * All four constructors pass the same layout arguments and differ only in the text type handed
   * to setText.
   */
  public MultiLineText(TextSequence text) {
    super(new ColoredSprite(0, 0, 0, 0), 0, FlowDirection.DOWN);

    setText(text);
  }

  public MultiLineText(String text) {
    super(new ColoredSprite(0, 0, 0, 0), 0, FlowDirection.DOWN);

    setText(text);
  }

  public MultiLineText(class_5481 text) {
    super(new ColoredSprite(0, 0, 0, 0), 0, FlowDirection.DOWN);

    setText(text);
  }

  public MultiLineText(class_2561 text) {
    super(new ColoredSprite(0, 0, 0, 0), 0, FlowDirection.DOWN);

    setText(text);
  }

  private List<TextSequence> splitLines(TextSequence text) {
    return text.split('\n');
  }

  /**
   * Returns the live list, not a copy, so changes made through it affect clearText and getText.
   */
  public List<LabelWidget> getWidgets() {
    return widgets;
  }

  @Override
  public void addChild(Widget widget) {
    super.addChild(widget);

    // Children that are not labels still join the layout but are never added to widgets, so
    // clearText leaves them in place.
    if (widget instanceof LabelWidget textWidget) {
      widgets.add(textWidget);
    }
  }

  @Override
  public void clearText() {
    for (LabelWidget widget : widgets) {
      // self() supplies the Widget instance that removeChild expects for each tracked label.
      this.removeChild(widget.self());
    }

    widgets.clear();
  }

  @Override
  public void setText(TextSequence newText) {
    clearText();

    // Empty text still adds one empty line, so after setText at least one label child is always
    // present.
    if (newText.isEmpty()) {
      this.addChild(new ChromaText(TextSequence.EMPTY));
    } else {
      for (TextSequence line : splitLines(newText)) {
        ShadowedText widget = new ChromaText(line);
        this.addChild(widget);
      }
    }
  }

  @Override
  public void setColor(int r, int g, int b) {
    for (LabelWidget widget : widgets) {
      widget.setColor(r, g, b);
    }
  }

  @Override
  public void setColor(ColorSetting color) {
    for (LabelWidget widget : widgets) {
      widget.setColor(color);
    }
  }

  @Override
  public void setShadow(boolean shadow) {
    for (LabelWidget widget : widgets) {
      widget.setShadow(shadow);
    }
  }

  @Override
  public TextSequence getText() {
    StringBuilder textBuilder = new StringBuilder();
    // Rebuilds the text from the labels' current contents rather than from the last text passed to
    // setText.
    for (int i = 0; i < widgets.size(); i++) {
      // Lines are joined with '\n', so "a\nb" reads back as "a\nb".
      if (i > 0) {
        textBuilder.append('\n');
      }
      textBuilder.append(widgets.get(i).getText().toString());
    }
    return TextSequence.of(textBuilder.toString());
  }
}
