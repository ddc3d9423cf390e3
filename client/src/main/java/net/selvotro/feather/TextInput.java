/*
 * Single-line editable text element that keeps a cursor and an anchor as indices into its content,
 * with the selection being the range between them. Key, character and pointer handlers turn input
 * into calls to insertText, deleteRange and moveTo, which all end in setCursorPos and setAnchor,
 * where both indices are clamped to the content length. When the content is empty, the placeholder
 * takes its place for layout and drawing. Rendering takes two paths: draw paints selection and
 * caret over the laid-out text through renderSelectionAndCaret, while renderText submits
 * highlight, text and caret commands to the scene collector, blinking the caret in 300 ms phases.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.minecraft.class_310;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaEdge;
import org.jetbrains.annotations.NotNull;

public class TextInput extends TextElement {

  /**
   * The caret is visible in even-numbered 300 ms periods and hidden in odd ones.
   */
  private static final int BLINK_PERIOD_MS = 300;
  private static final Logger LOGGER = LoggerFactory2.createConditionalLogger("YTextInput", Level.OFF);
  private static final RenderState SELECTION_STYLE =
      new RenderState(
          DepthState.OTHER_COMPARE_WRITE,
          BlendState.INVERT_BLEND,
          ColorComponents.ALL,
          true);
  private static final RenderState SELECTION_HIGHLIGHT =
      new RenderState(
          DepthState.OTHER_COMPARE_WRITE,
          BlendState.INVERT_BLEND,
          ColorComponents.ALL,
          true);
  /**
   * Cursor and anchor are always kept within 0 to the content length by setCursorPos and
   * setAnchor; equal values mean there is no selection.
   */
  private int cursor;
  private int anchor;
  /**
   * Upper limit on content length checked by insertText; setMaxLength changes it for later edits
   * only and does not shorten existing content.
   */
  private int maxLength = 128;

  public static final PropertyKey<TextSequence> PLACEHOLDER = OptionFactory.create(
      TextElement.class,
      "placeholder",
      StyledPropertyMetadata
          .<TextSequence>builder()
          .defaultValue(Optional.empty())
          .build());

  /**
   * When unset, the caret is drawn with the text brush instead.
   */
  public static final PropertyKey<Marker5> CARET_COLOR = OptionFactory.create(
      TextInput.class,
      "caret-color",
      StyledPropertyMetadata
          .<Marker5>builder()
          .defaultValue(Optional.empty())
          .build(),
      true);

  public static final PropertyKey<Marker5> PLACEHOLDER_COLOR = OptionFactory.create(
      TextInput.class,
      "placeholder-color",
      StyledPropertyMetadata
          .<Marker5>builder()
          .defaultValue(Optional.empty())
          .build(),
      true);

  public TextInput(boolean defaultInputProcessing) {
    super("TextInput");
    this.setInteractive(true);
    this.setMeasureFunction(new TextMeasureFunction());
    // With false, key and character input is not subscribed here, and the public handle methods
    // must be called by whoever owns the element.
    if (defaultInputProcessing) {
      this.register(
          d -> {
            Disposables.track(
                this.observeKeyDown()
                    .subscribe(event -> this.handleKeyPressed(event)),
                d);
            Disposables.track(
                this.observeKey().subscribe(event -> this.handleKeyReleased(event)),
                d);
            Disposables.track(
                this.observeCharacterInput()
                    .subscribe(event -> this.handleCharTyped(event)),
                d);
          });
    }
    this.register(
        d -> {
          // The placeholder replaces empty content in getContentOptional, so changing it alters
          // the measured text and needs a new layout.
          Disposables.track(
              this.observe(PLACEHOLDER)
                  .observeOn(this.getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP))
                  .subscribe(value -> this.markLayoutDirty()),
              d);
          Disposables.track(
              this.observePointerPressed()
                  .subscribe(event -> this.handleMousePress(event)),
              d);
          Disposables.track(
              this.observe(pointerMovedEvent)
                  .subscribe(event -> this.handleMouseDrag(event)),
              d);
        });
  }

  private void handleMousePress(MouseClickEvent args) {
    // Only a left-button press is acted on; releases and other buttons pass through unhandled.
    if (!args.isLeftButton() || !args.isPress()) {
      return;
    }
    int index = this.getCharIndexAt(args.getLocalX(), args.getLocalY());
    // A double click selects the word under the pointer, putting the cursor at the word's end and
    // the anchor at its start; a single click moves the cursor and keeps the anchor while Shift is
    // held, extending the selection.
    if (args.getClickCount() >= 2) {
      String text = this.getContent().orElse(TextSequence.EMPTY).toString();
      this.setCursorPos(findWordEnd(text, index));
      this.setAnchor(findWordStart(text, index));
    } else {
      this.moveTo(index, KeyStates.isShiftDown());
    }
    args.setHandled(true);
  }

  private void handleMouseDrag(PointerRoutedEvent args) {
    var scene = this.getScene();
    if (scene == null) {
      return;
    }
    // While the element has focus, dragging moves only the cursor, so the anchor set on press
    // stays fixed and the selection grows from there.
    if (scene.getInputTree().getFocusedElement() == this) {
      this.setCursorPos(this.getCharIndexAt(args.getLocalX(), args.getLocalY()));
    }
  }

  /**
   * Only the horizontal position is used; subtracting the left inset converts element coordinates
   * to layout coordinates, and with no layout the current cursor is returned unchanged.
   */
  protected int getCharIndexAt(float localX, float localY) {
    var layout = this.buildLayout();
    if (layout == null) {
      return this.getCursor();
    }
    return layout.getOffsetAtX(localX - this.getEdgeInset(YogaEdge.LEFT));
  }

  /**
   * The index is first clamped to the text, then moved back to just after the nearest space; for
   * "foo bar" index 5 gives 4, and index 3 (the space) gives 0.
   */
  static int findWordStart(String text, int index) {
    int start = Math.min(Math.max(index, 0), text.length());
    while (start > 0 && text.charAt(start - 1) != ' ') {
      --start;
    }
    return start;
  }

  /**
   * The index is clamped, then moved forward to the next space or the end; for "foo bar" index 5
   * gives 7, while index 3 stays at 3 because it is already a space.
   */
  static int findWordEnd(String text, int index) {
    int end = Math.min(Math.max(index, 0), text.length());
    while (end < text.length() && text.charAt(end) != ' ') {
      ++end;
    }
    return end;
  }

  @Override
  protected int getMaxLines() {
    var text = this.getContent();
    boolean showingPlaceholder = text.isEmpty() || text.get().isEmpty();
    if (showingPlaceholder) {
      var placeholder = this.getOptional(PLACEHOLDER_COLOR);
      if (placeholder.isPresent() && placeholder.get() instanceof SolidColor solid) {
        return solid.color;
      }
    }
    return super.getMaxLines();
  }

  /**
   * Missing or empty content is replaced by the placeholder, so layout and measurement use the
   * placeholder text.
   */
  @Override
  protected Optional<TextSequence> getContentOptional() {
    var text = this.getContent();
    boolean hasContent = text.isPresent() && !text.get().isEmpty();
    if (!hasContent) {
      return this.getOptional(PLACEHOLDER);
    }
    return text;
  }

  @Override
  protected float getEdgeInset(YogaEdge edge) {
    float inset = super.getEdgeInset(edge);
    // Only the top edge changes, and only when centering is on; every other edge keeps the
    // inherited inset.
    if (edge != YogaEdge.TOP || !this.isCenteredVertically()) {
      return inset;
    }
    float fontSize = this.getFontSize();
    // Line height comes from LINE_HEIGHT when set, otherwise 1.2 times the font size.
    float line = this.getOptional(LINE_HEIGHT)
        .map(height -> height.resolvePixels(fontSize))
        .orElse(fontSize * 1.2F);
    float content = this.getLayoutHeight() - inset - super.getEdgeInset(YogaEdge.BOTTOM);
    float free = content - line;
    // Example: height 30, top and bottom insets 4, font size 10 give a line of 12, content 22 and
    // free space 10, so the top inset becomes 9; if the line does not fit, the plain inset is
    // kept.
    return free > 0.0F ? inset + free / 2.0F : inset;
  }

  /**
   * Subclasses override this to turn off the vertical centering in getEdgeInset.
   */
  protected boolean isCenteredVertically() {
    return true;
  }

  @Override
  public void draw(DrawContext context) {
    super.draw(context);
    var layout = this.buildLayout();
    // Nothing is drawn over the text without a layout and a text style that has a brush.
    if (layout == null || this.textStyle == null || this.textStyle.isEmpty()) {
      return;
    }
    var brush = this.textStyle.get().textBrush;
    if (brush == null) {
      return;
    }
    this.renderSelectionAndCaret(
        context,
        layout,
        brush,
        this.getEdgeInset(YogaEdge.LEFT),
        this.getEdgeInset(YogaEdge.TOP));
  }

  protected void renderSelectionAndCaret(
      DrawContext context, TextLayout layout, Marker5 brush, float left, float top) {
    // The band is at least one font size tall, so an empty layout still gets a visible caret.
    float lineHeight = Math.max(layout.getHeight(), this.getFontSize());
    int highlightStart = Math.min(this.cursor, this.anchor);
    int highlightEnd = Math.max(this.cursor, this.anchor);
    // The selection band runs from the right edge at the lower index to the right edge at the
    // higher one, drawn at 35% alpha.
    if (highlightEnd > highlightStart) {
      float startX = layout.getRightEdgeAt(highlightStart);
      float endX = layout.getRightEdgeAt(highlightEnd);
      context.pushAlpha(0.35F);
      context.drawRoundedRect(
          left + startX,
          top,
          endX - startX,
          lineHeight,
          brush,
          (CornerRadii) null);
      context.popTransform();
    }
    if (!this.isCaretVisible()) {
      return;
    }
    // The caret is one pixel wide and reaches one pixel above and below the line.
    Marker5 caret = this.getOptional(CARET_COLOR).orElse(brush);
    context.drawRoundedRect(
        left + layout.getRightEdgeAt(this.getCursor()),
        top - 1.0F,
        1.0F,
        lineHeight + 2.0F,
        caret,
        (CornerRadii) null);
  }

  protected boolean isCaretVisible() {
    // An unfocused field returns before scheduling a repaint, so its caret stops causing redraws.
    if (!this.isFocused()) {
      return false;
    }
    long millis = Platform2.millis();
    long animationPeriods = millis / BLINK_PERIOD_MS;
    // Example: at 1000 ms the period is 3, which is odd, so the caret is hidden and a repaint is
    // booked for 1200 ms, when it turns visible again.
    this.scheduleRepaint((animationPeriods + 1L) * BLINK_PERIOD_MS);
    return animationPeriods % 2L == 0L;
  }

  protected int getSelectionAnchor() {
    return this.anchor;
  }

  /**
   * Accepts the new text only if its rendered width is no larger than the element's layout width;
   * a character count is not checked here.
   */
  protected boolean fitsMaxLength(String newText) {
    return Fonts.stringWidth(newText) <= this.getLayoutWidth();
  }

  @Override
  protected void renderText(GuiContext ctx, Opacity state) {
    if (this.textStyle.isEmpty()) {
      return;
    }
    var style = this.textStyle.get();

    // decide content (real or placeholder)
    var textOpt = this.getContent();
    boolean hasContent = textOpt.isPresent() && !textOpt.get().isEmpty();
    boolean isFocused = this.isFocusedWithin() || this.isFocused();
    Optional<TextSequence> contentOpt;
    boolean usingPlaceholder;

    // The placeholder is drawn only when the field is neither focused nor holds text; a focused
    // empty field shows its own empty content, so the caret can appear.
    if (!isFocused && !hasContent) {
      contentOpt = this.getOptional(PLACEHOLDER);
      usingPlaceholder = true;
    } else {
      contentOpt = textOpt;
      usingPlaceholder = false;
    }

    // With no content and no placeholder, nothing is submitted, not even the caret.
    if (contentOpt.isEmpty()) {
      return;
    }

    var content = contentOpt.get();

    // vertical center
    float y = 0.0F;
    // Centers one line of base text height: a height of 20 with a text height of 9 gives an offset
    // of 5.5.
    float yOffset = (this.getLayoutHeight() / 2.0F) - (Fonts.baseTextHeight() / 2.0F);

    // start matrix
    ctx.getMatrixStack().pushMatrix();

    // selection range
    int highlightStart = Math.min(this.cursor, this.anchor);
    int highlightEnd = Math.max(this.cursor, this.anchor);
    boolean hasHighlight = highlightEnd - highlightStart > 0;

    // Each nextZLayer call stacks the next submission above the last, so the order is highlight
    // background, text, caret, then the inverting selection overlay on top.
    if (hasHighlight) {
      ctx.getMatrixStack().nextZLayer();
      BoxStyle.BoxStyleBuilder builder =
          BoxStyle.BoxStyleBuilder.obtain().setBackground(style.textBrush).setCornerRadius(0.0F);
      ctx.getSceneCollector()
          .submit(
              new BackgroundRenderCommand(
                  SELECTION_HIGHLIGHT,
                  ctx.createTransform(),
                  content.substring(0, highlightStart).getCodePointCount(),
                  yOffset,
                  0.0F,
                  content.substring(highlightStart, highlightEnd).getCodePointCount(),
                  Fonts.baseTextHeight(),
                  builder.build()));
    }

    // text element
    ctx.getMatrixStack().nextZLayer();

    ctx.getSceneCollector()
        .submit(
            new TextElement2(RenderStateKey.NORMAL, ctx.createTransform(), 0.0F, yOffset, content, style));

    // cursor
    BoxStyle.BoxStyleBuilder builder =
        BoxStyle.BoxStyleBuilder.obtain().setBackground(style.textBrush).setCornerRadius(0.0F);

    long millis = Platform2.millis();
    long animationPeriods = millis / BLINK_PERIOD_MS;

    float fontSize = this.getFontSize();
    // The repaint is booked whenever the field is focused, so the blink keeps running while the
    // caret is in its hidden phase.
    if (this.isFocused()) {
      this.scheduleRepaint((animationPeriods + 1L) * BLINK_PERIOD_MS);
    }
    if (this.isFocused() && animationPeriods % 2L == 0L) {
      ctx.getMatrixStack().nextZLayer();
      ctx.getSceneCollector()
          .submit(
              new BackgroundRenderCommand(
                  RenderState.OPAQUE_BLEND,
                  ctx.createTransform(),
                  content
                      .substring(
                          0, usingPlaceholder ? content.getLength() : this.getCursor())
                      .getCodePointCount(),
                  yOffset - 1.0F,
                  0.0F,
                  1.0F,
                  Fonts.baseTextHeight() + 2.0F,
                  builder.build()));
    }

    // selection highlight
    if (hasHighlight) {
      // This second pass inverts the pixels over the selected range, using a white solid icon.
      ctx.getMatrixStack().nextZLayer();
      ctx.getSceneCollector()
          .submit(
              new BackgroundRenderCommand(
                  SELECTION_STYLE,
                  ctx.createTransform(),
                  content.substring(0, highlightStart).getCodePointCount(),
                  yOffset,
                  0.0F,
                  content.substring(highlightStart, highlightEnd).getCodePointCount(),
                  fontSize,
                  IconFactory.solidColorIcon(-1)));
    }

    // pop matrix
    ctx.getMatrixStack().popMatrix();
  }

  public void handleCharTyped(CharInputEvent args) {
    char character = args.getCharacter();
    // Control characters, and any character typed with Ctrl but without Alt, are consumed without
    // being inserted, so shortcuts do not leave stray characters.
    if (Character.isISOControl(character) || KeyStates.isCtrlDown() && !KeyStates.isAltDown()) {
      args.setHandled(true);
      return;
    }
    this.insertText(String.valueOf(character));
    LOGGER.info("Found character: {}", args.getCharacter());
    args.setHandled(true);
  }

  public void handleKeyPressed(KeyPressedEvent args) {
    int commonKeycode = args.getKeycode();
    LOGGER.info("Had key sent: " + KeyCodeMappings.fromCommonKeyCode(commonKeycode).getName());
    // Keys not matched below are left unhandled so other listeners still get them.
    switch (commonKeycode) {
      // Code 8 deletes backward and 127 deletes forward, one character each, or up to the word
      // boundary while Ctrl is held.
      case 8:
        this.deleteRelative(-1, KeyStates.isCtrlDown());
        args.setHandled(true);
        break;
      case 127:
        this.deleteRelative(1, KeyStates.isCtrlDown());
        args.setHandled(true);
        break;
      // Codes 37 and 39 move the cursor back or forward by one character, or by one word with
      // Ctrl; Shift keeps the anchor so the selection extends.
      case 37:
        if (KeyStates.isCtrlDown()) {
          this.moveTo(this.getWordOffset(-1), KeyStates.isShiftDown());
        } else {
          this.moveCursorBy(-1, KeyStates.isShiftDown());
        }
        args.setHandled(true);
        break;
      case 39:
        if (KeyStates.isCtrlDown()) {
          this.moveTo(this.getWordOffset(1), KeyStates.isShiftDown());
        } else {
          this.moveCursorBy(1, KeyStates.isShiftDown());
        }
        args.setHandled(true);
        break;
      // These codes are consumed without any action.
      case 16:
      case 17: {
        args.setHandled(true);
        break;
      }
      // Both codes end input on the scene, but only while this field has focus; otherwise they
      // stay unhandled.
      case 27:
      case 10:
        if (this.isFocused()) {
          this.getScene().resetInput();
          args.setHandled(true);
        }
        break;
      // Codes 36 and 35 jump to the start or end of the content, extending the selection when
      // Shift is held.
      case 36:
        this.moveToStart(KeyStates.isShiftDown());
        args.setHandled(true);
        break;
      case 35:
        this.moveToEnd(KeyStates.isShiftDown());
        args.setHandled(true);
        break;
      case 67:
      case 65:
      case 86:
      case 88:
        // The four codes share one branch, and the KeyStates predicates decide which shortcut
        // applies; when none matches, the event stays unhandled.
        if (KeyStates.isSelectAllShortcut(commonKeycode)) {
          // Select all puts the cursor at the end and the anchor at 0.
          this.moveToEnd(false);
          this.setAnchor(0);
          args.setHandled(true);
        } else if (KeyStates.isCopyShortcut(commonKeycode)) {
          // Copy passes the selected text to method_1455 and leaves the content unchanged.
          class_310.method_1551().field_1774.method_1455(this.getSelectedText().toString());
          args.setHandled(true);
        } else if (KeyStates.isPasteShortcut(commonKeycode)) {
          // Paste inserts the string returned by method_1460 through insertText, so it replaces
          // the selection and is cut to the remaining room.
          this.insertText(class_310.method_1551().field_1774.method_1460());
          args.setHandled(true);
        } else if (KeyStates.isCutShortcut(commonKeycode)) {
          // Cut copies the selection, then inserts an empty string to remove it.
          class_310.method_1551().field_1774.method_1455(this.getSelectedText().toString());
          this.insertText("");
          args.setHandled(true);
        }
    }
  }

  public void handleKeyReleased(KeyPressedEvent args) {
    int commonKeycode = args.getKeycode();
    // Mirrors the press handler, so these two codes are consumed on release as well.
    switch (commonKeycode) {
      case 16:
      case 17: {
        args.setHandled(true);
        break;
      }
    }
  }

  public TextSequence getSelectedText() {
    TextSequence lastContent = this.getContent().orElse(TextSequence.EMPTY);
    // Cursor and anchor can be in either order, so the smaller one is the start.
    int start = Math.min(this.cursor, this.anchor);
    int end = Math.max(this.cursor, this.anchor);
    return lastContent.substring(start, end);
  }

  public void insertText(String textToWrite) {
    TextSequence lastContent = this.getContent().orElse(TextSequence.EMPTY);
    int start = Math.min(this.cursor, this.anchor);
    int end = Math.max(this.cursor, this.anchor);
    // Subtracting start minus end adds back the selection length, because the selected text will
    // be replaced; with a limit of 128, 126 characters and 2 selected, the room is 4.
    int room = this.maxLength - lastContent.getLength() - (start - end);
    if (room <= 0) {
      return;
    }
    String insert = textToWrite;
    int length = insert.length();
    if (room < length) {
      // When the cut would fall between the halves of a surrogate pair, the high half is dropped
      // too, so the inserted text never ends in half a pair.
      if (Character.isHighSurrogate(insert.charAt(room - 1))) {
        room--;
      }
      insert = insert.substring(0, room);
      length = room;
    }
    String newText =
        new StringBuilder(lastContent.toString())
            .replace(start, end, insert)
            .toString();
    // Text that is too wide is rejected whole, leaving content, cursor and selection as they were.
    if (!this.fitsMaxLength(newText)) {
      // it doesn't fit.
      return;
    }
    // it fits.
    this.setContent(TextSequence.of(newText));
    // setContent has just collapsed the selection, so the cursor is placed after the inserted text
    // and the anchor is joined to it; typing "!" after "hello" leaves the cursor at 6.
    this.setCursorPos(start + length);
    this.setAnchor(this.cursor);
  }

  @Override
  public void setContent(@NotNull TextSequence content) {
    // Every content change, including ones from outside, clamps the cursor to the new length and
    // clears the selection.
    super.setContent(content);
    this.setCursorPos(this.getCursor());
    this.setAnchor(this.getCursor());
  }

  @Override
  protected void onPropertyIdChanged(int propertyId) {
    // Text changes, and negative ids, re-clamp both indices without collapsing the selection, so
    // they never point past the end of shorter text.
    if (propertyId == TEXT.getId() || propertyId < 0) {
      this.setCursorPos(this.cursor);
      this.setAnchor(this.anchor);
    }

    super.onPropertyIdChanged(propertyId);
  }

  private void deleteRelative(int count, boolean controlDown) {
    if (controlDown) {
      this.deleteWords(count);
    } else {
      this.deleteCharacters(count);
    }
  }

  public void deleteWords(int num) {
    TextSequence lastContent = this.getContent().orElse(TextSequence.EMPTY);
    if (lastContent.isEmpty()) {
      return;
    }
    // With a selection, deleting words removes only the selected text.
    if (this.anchor != this.cursor) {
      this.insertText("");
    } else {
      this.deleteRange(this.getWordOffset(num));
    }
  }

  public void deleteCharacters(int num) {
    this.deleteRange(this.getCharOffset(num));
  }

  /**
   * The argument is a target position, not a count; the text between it and the cursor is removed
   * in either direction.
   */
  public void deleteRange(int num) {
    TextSequence lastContent = this.getContent().orElse(TextSequence.EMPTY);
    if (lastContent.isEmpty()) {
      return;
    }
    if (this.anchor != this.cursor) {
      this.insertText("");
    } else {
      // Example: in "foo bar" with the cursor at 7 and a target of 4, characters 4 to 7 are
      // removed, leaving "foo " with the cursor at 4.
      int start = Math.min(num, this.cursor);
      int end = Math.max(num, this.cursor);
      // A target equal to the cursor, as at either end of the text, deletes nothing.
      if (start == end) {
        return;
      }
      TextSequence newContent =
          TextSequence.of(
              new StringBuilder(lastContent.toString())
                  .delete(start, end)
                  .toString());
      // setContent clamps the cursor first; moveTo then puts it at the start of the deleted range
      // and collapses the selection.
      this.setContent(newContent);
      this.moveTo(start, false);
    }
  }

  public int getWordOffset(int numWords) {
    return this.getWordOffsetFrom(numWords, this.getCursor());
  }

  private int getWordOffsetFrom(int numWords, int pos) {
    return this.findWordPosition(numWords, pos, true);
  }

  /**
   * Going forward, it jumps to the next space and then past any further spaces, landing at the
   * next word's start or at the end: "foo bar" from 0 gives 4. Going backward, it skips spaces and
   * then word characters, landing at the word's start; zero words returns the position unchanged.
   */
  private int findWordPosition(int numWords, int pos, boolean skipConsecutiveSpaces) {
    String lastContent = this.getContent().orElse(TextSequence.EMPTY).toString();
    int index = pos;
    boolean backward = numWords < 0;
    int count = Math.abs(numWords);
    for (int n = 0; n < count; ++n) {
      if (!backward) {
        int len = lastContent.length();
        index = lastContent.indexOf(32, index);
        if (index == -1) {
          index = len;
        } else {
          while (skipConsecutiveSpaces && index < len && lastContent.charAt(index) == ' ') {
            index++;
          }
        }
      } else {
        while (skipConsecutiveSpaces && index > 0 && lastContent.charAt(index - 1) == ' ') {
          index--;
        }
        while (index > 0 && lastContent.charAt(index - 1) != ' ') {
          index--;
        }
      }
    }
    return index;
  }

  public void moveCursorBy(int delta, boolean select) {
    this.moveTo(this.getCharOffset(delta), select);
  }

  private int getCharOffset(int delta) {
    String lastContent = this.getContent().orElse(TextSequence.EMPTY).toString();
    return offsetCursor(lastContent, this.cursor, delta);
  }

  /**
   * Moves by code points, treating a surrogate pair as one step and stopping at 0 or the length;
   * for "a" followed by a surrogate pair, +2 from 0 gives 3, and -1 from 3 gives 1.
   */
  public static int offsetCursor(String text, int cursorPos, int direction) {
    int length = text.length();
    if (direction >= 0) {
      int step = 0;
      while (cursorPos < length && step < direction) {
        if (Character.isHighSurrogate(text.charAt(cursorPos++))
            && cursorPos < length
            && Character.isLowSurrogate(text.charAt(cursorPos))) {
          cursorPos++;
        }
        step++;
      }
    } else {
      int step = direction;
      while (cursorPos > 0 && step < 0) {
        cursorPos--;
        if (Character.isLowSurrogate(text.charAt(cursorPos))
            && cursorPos > 0
            && Character.isHighSurrogate(text.charAt(cursorPos - 1))) {
          cursorPos--;
        }
        step++;
      }
    }
    return cursorPos;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public int getCursor() {
    return this.cursor;
  }

  /**
   * The first argument is an absolute position; with select true the anchor stays put, so the
   * selection spans from it to the new cursor.
   */
  public void moveTo(int delta, boolean select) {
    this.setCursorPos(delta);
    if (!select) {
      this.setAnchor(this.cursor);
    }
  }

  /**
   * Out-of-range positions are clamped rather than rejected, so -5 becomes 0 and positions past
   * the end become the content length.
   */
  public void setCursorPos(int pos) {
    this.cursor =
        MathUtils.clampInt(pos, 0, this.getContent().orElse(TextSequence.EMPTY).getLength());
    // Every cursor or anchor change invalidates the element so the caret and highlight are drawn
    // again.
    this.invalidateAll();
  }

  public void setAnchor(int position) {
    this.anchor =
        MathUtils.clampInt(position, 0, this.getContent()
            .orElse(TextSequence.EMPTY)
            .getLength());
    this.invalidateAll();
  }

  public void moveToStart(boolean select) {
    this.moveTo(0, select);
  }

  public void moveToEnd(boolean select) {
    this.moveTo(this.getContent().orElse(TextSequence.EMPTY).getLength(), select);
  }

  protected boolean isNavigable() {
    return false;
  }

  @Override
  public String describe() {
    // The content is printed in Optional form, so an unset value shows as Optional.empty.
    return this.getName() + ": " + this.getContent().toString();
  }
}
