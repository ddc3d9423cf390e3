/*
 * Extends the targeted screen with a chat calculator, a name-completion popup and opening effects.
 * Messages beginning with '=' are caught in handleChatInput, split on commas, evaluated by
 * ExpressionEvaluator and echoed as colored lines in place of the original handling. Key presses
 * and typed characters refresh the popup through updateSuggestions, which shares suggestions,
 * selectedIndex, typedPrefix and suggestionStart with the key handler and with renderSuggestions.
 * While the ChatModule calculator is active, input goes to a private text field whose text and
 * cursor are mirrored into the module. On each render, head injections push matrix offsets for the
 * slide and shadow effects and tail injections pop them.
 */
package net.selvotro.feather.mixin.client;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import net.selvotro.feather.ChatModule;
import net.selvotro.feather.ChatOptionsModule;
import net.selvotro.feather.ColorModulator;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.ExpressionEvaluator;
import net.selvotro.feather.GuiRenderManager;
import net.selvotro.feather.MatrixHolder;
import net.selvotro.feather.HashedKey;
import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.Injector2;
import net.selvotro.feather.ItemRenderUtil;
import net.selvotro.feather.PaintFactory;
import net.selvotro.feather.RenderLayer;
import net.selvotro.feather.RenderState2;
import net.selvotro.feather.StyledElement;
import net.selvotro.feather.StyledLabel;
import net.selvotro.feather.SuggestionAware;
import net.selvotro.feather.TextUtil2;
import net.selvotro.feather.FormattedText;
import net.selvotro.feather.DrawStyle;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_768;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 implements SuggestionAware {
  private static final Provider<GuiRenderManager> rendererProvider = Injector2.providerFor(GuiRenderManager.class);
  @Shadow protected class_342 field_2382;
  /**
   * Both holders are queried on every use and may return null, so every handler checks the result
   * before touching a module.
   */
  @Unique private static final ElementSupplier<ChatModule> calculatorHolder = ElementRegistry.lazyOf(ChatModule.class);
  @Unique private static final ElementSupplier<ChatOptionsModule> cursorTrackerHolder = ElementRegistry.lazyOf(ChatOptionsModule.class);
  /**
   * Private text field kept apart from field_2382; it receives keys and characters only while
   * isCalculatorActive is true.
   */
  @Unique private final class_342 inputField = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, TextUtil2.emptyText());
  @Unique private static final int MAX_VISIBLE_SUGGESTIONS = 6;
  @Unique private final List<String> suggestions = new ArrayList<>();
  /**
   * Index in field_2382's text where the popup is anchored; -1 when no completion is in progress.
   */
  @Unique private int suggestionStart = -1;
  /**
   * Part of the word before the cursor that the suggestions were matched against; applySuggestion
   * replaces exactly this many characters.
   */
  @Unique private String typedPrefix = "";
  @Unique private String selectedSuggestion = "";
  /**
   * Gates both key navigation and drawing of the popup; each updateSuggestions call recomputes it
   * from scratch.
   */
  @Unique private boolean suggesting = false;
  /**
   * May step outside the list after a key press; updateSuggestions wraps it back into the visible
   * rows.
   */
  @Unique private int selectedIndex = 0;
  /**
   * Last pointer position from method_16014, used by the click and key handlers in place of event
   * coordinates.
   */
  @Unique private double mouseX;
  @Unique private double mouseY;

  protected ChatScreenMixin(class_2561 text) {
    super(text);
  }

  /**
   * After construction, seeds the private field with the module's initial text, or an empty string
   * when no ChatModule is available, then applies fixed settings to it.
   */
  @Inject(method = "<init>",
          at = @At("TAIL")
  )
  public void onConstruct(CallbackInfo info) {
    ChatModule calculator = calculatorHolder.get();
    inputField.method_1852(calculator != null ? calculator.getInitialText() : "");
    inputField.method_1862(true);
    inputField.method_1888(true);
    inputField.method_25365(true);
    inputField.method_1880(52);
  }

  @Inject(
    at = @At("HEAD"),
    method = "keyPressed",
    cancellable = true
  )
  public void onKeyPressed(
    class_11908 keyEvent, CallbackInfoReturnable<Boolean> returnable) {
    int keyCode = keyEvent.comp_4795();
    @SuppressWarnings("unused")
    int scanCode = keyEvent.comp_4796();
    @SuppressWarnings("unused")
    int modifiers = keyEvent.comp_4797();

    // The copy request runs on every key press with the last recorded pointer position, before any
    // other handling.
    ChatOptionsModule chatOptions = cursorTrackerHolder.get();
    if (chatOptions != null) {
      chatOptions.copyMessageAt(this.mouseX, this.mouseY);
    }

    ChatModule calculator = calculatorHolder.get();
    // Setting a return value on the cancellable callback stops the original keyPressed; unhandled
    // keys fall through to it, but the module still receives the field's text and cursor first.
    if (calculator != null && calculator.isCalculatorActive()) {
      boolean handled = inputField.method_25404(keyEvent);
      calculator.setInputText(inputField.method_1882());
      calculator.setCursor(inputField.method_1881());
      if (handled) {
        returnable.setReturnValue(true);
      }
    } else {
      // These keys only move or apply the selection and never cancel, so the original handler
      // still runs and onKeyPressedReturn then wraps selectedIndex again.
      if (suggesting) {
        if (keyCode == 265) {
          selectedIndex--;
        } else if (keyCode == 264) {
          selectedIndex++;
        } else if (keyCode == 258) {
          // Assumes the prefix still ends at the cursor, as it did when updateSuggestions last
          // ran.
          int cursor = field_2382.method_1881();
          int length = typedPrefix.length();
          field_2382.method_1852(
            applySuggestion(field_2382.method_1882(), cursor, length, selectedSuggestion)
          );
        }
      }
    }
  }

  // Replaces the typed prefix before the cursor with the suggestion, dropping
  // characters after the cursor that already continue the suggestion.
  @Unique
  private String applySuggestion(String text, int cursor, int prefixLength, String suggestion) {
    // Requires cursor >= prefixLength, or substring throws. Example: text "=sqrt)" with cursor 3,
    // prefix length 2 and suggestion "sqrt" gives before "=", the first two letters consume the
    // prefix, then "r" and "t" match and are dropped from after, producing "=sqrt)" rather than
    // "=sqrtrt)".
    String before = text.substring(0, cursor - prefixLength);
    String after = text.substring(cursor);
    int remaining = prefixLength;

    // Matching stops at the first character that neither consumes the prefix nor equals the next
    // character after the cursor.
    for (char ch : suggestion.toCharArray()) {
      if (remaining > 0) {
        remaining--;
      } else if (!after.isEmpty() && after.charAt(0) == ch) {
        after = after.substring(1);
      } else {
        break;
      }
    }
    return before + suggestion + after;
  }

  @Inject(
    method = "keyPressed",
    at = @At("RETURN")
  )
  public void onKeyPressedReturn(
    class_11908 keyEvent, CallbackInfoReturnable<Boolean> returnable) {
    // Runs after the original handler, so the popup reflects the text and cursor the key left
    // behind, including a suggestion just applied.
    updateSuggestions();
  }

  /**
   * Characters take the same route as keys: the calculator field comes first, and only when it
   * does not consume the character does the original handler run and the suggestions refresh.
   */
  @Override
  public boolean method_25400(class_11905 event) {
    ChatModule calculator = calculatorHolder.get();
    if (calculator != null && calculator.isCalculatorActive()) {
      boolean handled = inputField.method_25400(event);
      calculator.setInputText(inputField.method_1882());
      calculator.setCursor(inputField.method_1881());
      if (handled) {
        return true;
      }
    }

    boolean handled = super.method_25400(event);
    updateSuggestions();
    return handled;
  }

  @Unique
  public void updateSuggestions() {
    ChatModule calculator = calculatorHolder.get();
    if (calculator == null) return;

    ChatModule.CalculatorSettings settings = calculator.getContext();
    // State is reset first, so an early return or text not starting with '=' leaves the popup
    // hidden; the suggestions list itself keeps its last contents.
    suggestionStart = -1;
    suggesting = false;

    if (!settings.enabled) {
      return;
    }

    String text = field_2382.method_1882().toLowerCase(Locale.ROOT);
    // Completion applies only to a message starting with '=' with the cursor past index 0; the
    // text is lowercased with the root locale before matching.
    if (field_2382.method_1881() != 0 && !text.isEmpty() && text.charAt(0) == '=') {
      String expression = text.substring(1, field_2382.method_1881());
      Matcher matcher = ExpressionEvaluator.trailingWordPattern.matcher(expression);
      // Without a match, the whole expression after '=' is the prefix, starting at index 1.
      suggestionStart = 1;
      String prefix;
      if (!matcher.find(0)) {
        prefix = expression;
      } else {
        // The matched group's first character is skipped. Example: a match "*si" at index 1 of
        // expression "2*si" gives suggestionStart 1 + 1 + 1 = 3, the offset of "s" in "=2*si", and
        // prefix "si".
        suggestionStart += 1 + matcher.start();
        prefix = matcher.group().substring(1);
      }

      typedPrefix = prefix;
      suggestions.clear();
      suggestions.addAll(
        ExpressionEvaluator.getNames().stream()
          .filter(name -> name.startsWith(prefix))
          .collect(Collectors.toList())
      );
      if (!suggestions.isEmpty()) {
        suggesting = true;
        // Wraps the index into the visible row count. With 8 matches, 6 becomes 0 and -1 becomes
        // 5, so only the first six names can be selected.
        if (selectedIndex >= 0) {
          selectedIndex %= Math.min(suggestions.size(), MAX_VISIBLE_SUGGESTIONS);
        } else {
          selectedIndex = Math.min(suggestions.size(), MAX_VISIBLE_SUGGESTIONS) - 1;
        }
        selectedSuggestion = suggestions.get(selectedIndex);
      } else {
        selectedIndex = 0;
      }
    }
  }

  @Inject(
    at = @At("HEAD"),
    method = "mouseClicked"
  )
  public void onMouseClicked(class_11909 mouseEvent, boolean z, CallbackInfoReturnable<Boolean> returnable) {
    // A click sends the copy request and then all three ChatModule mouse-down callbacks with the
    // last pointer position; nothing here cancels the original click.
    ChatOptionsModule chatOptions = cursorTrackerHolder.get();
    if (chatOptions != null) {
      chatOptions.copyMessageAt(this.mouseX, this.mouseY);
    }

    ChatModule calculator = calculatorHolder.get();
    if (calculator != null) {
      calculator.onMouseDown(this.mouseX, this.mouseY);
      calculator.onMouseDownSecondary(this.mouseX, this.mouseY);
      calculator.onMouseDownTertiary(this.mouseX, this.mouseY);
    }
  }

  @Override
  public void method_16014(double mouseX, double mouseY) {
    ChatModule calculator = calculatorHolder.get();
    if (calculator != null) {
      calculator.onMouseMove(mouseX, mouseY);
    }

    // The position is stored before delegating, so later key and click events see it.
    this.mouseX = mouseX;
    this.mouseY = mouseY;
    super.method_16014(mouseX, mouseY);
  }

  @Inject(
    method = "handleChatInput",
    at = @At("HEAD"),
    cancellable = true
  )
  private void onHandleChatInput(String message, boolean addToHistory, CallbackInfo info) {
    // When the calculator takes the message, it is still added to the history if requested, then
    // the original handler is cancelled.
    if (handleCalcInput(message)) {
      if (addToHistory) {
        field_22787.field_1705.method_1743().method_1803(message);
      }
      info.cancel();
    }
  }

  // Messages starting with '=' are evaluated locally as comma-separated expressions
  // and printed to chat instead of being sent.
  @Unique
  private boolean handleCalcInput(String text) {
    ChatModule calculator = calculatorHolder.get();
    if (calculator == null) return false;
    
    ChatModule.CalculatorSettings settings = calculator.getContext();

    if (!settings.enabled) {
      return false;
    } else if (!text.isEmpty() && text.charAt(0) == '=') {
      // Trailing whitespace is stripped before splitting. Example: "=1,2+3" echoes "1,2+3" and
      // then prints one result line per part.
      String expression = text.substring(1).replaceAll("\\s+$", "");
      String[] parts = expression.split(",");
      int maxFractionDigits = settings.maxFractionDigits;
      // setMaximumFractionDigits overrides the pattern's three digits; with 2, 3.14159 prints as
      // "3.14" and 2.5 as "2.5".
      DecimalFormat format = new DecimalFormat("#.###");
      format.setMaximumFractionDigits(maxFractionDigits);

      class_338 chat = field_22787.field_1705.method_1743();
      // Each line is prefixed with the section sign and the code of the configured color.
      chat.method_1812(TextUtil2.literalText("§" + settings.inputColor.code + expression));

      for (String part : parts) {
        double value;
        try {
          value = ExpressionEvaluator.evaluate(
            part.toLowerCase(Locale.ROOT), field_22787.field_1724);
        } catch (Exception e) {
          // The first failing part prints its exception message and stops the remaining parts, yet
          // the message still counts as handled.
          chat.method_1812(TextUtil2.literalText(
            "§" + settings.errorColor.code + e.getMessage()));
          return true;
        }

        String formatted = format.format(value);
        chat.method_1812(TextUtil2.literalText("§" + settings.resultColor.code + formatted));
      }

      return true;
    } else {
      return false;
    }
  }

  @SuppressWarnings("resource")
  @Inject(
    method = "render",
    at = @At("RETURN")
  )
  public void renderSuggestions(class_332 context, int x, int y, float delta, CallbackInfo info) {
    // Drawn after the original render so the popup sits on top; it reads the state left by the
    // last updateSuggestions.
    if (suggesting) {
      int maxWidth = 0;

      for(String s : suggestions) {
        maxWidth = Math.max(maxWidth, ItemRenderUtil.getStringWidth(s));
      }

      int visibleCount = Math.min(suggestions.size(), MAX_VISIBLE_SUGGESTIONS);
      int borderColor = -5592406;
      int backgroundColor = -805306368;
      int scrollOffset = 0;
      int hasAbove = scrollOffset > 0 ? 1 : 0;
      // scrollOffset stays 0, so the first visibleCount names are drawn; markers appear when there
      // are more matches than six rows.
      int hasBelow = suggestions.size() > scrollOffset + visibleCount ? 1 : 0;
      int showMarkers = (hasAbove != 0 || hasBelow != 0) ? 1 : 0;
      int anchorBottom = 1;
      // The x returned by method_1889 at suggestionStart is clamped between 0 and method_1889(0) +
      // method_1859() - maxWidth, which keeps the box's right edge within that bound.
      int clampedX = class_3532.method_15340(
          field_2382.method_1889(suggestionStart), 0,
          field_2382.method_1889(0) + field_2382.method_1859() - maxWidth);
      int anchorY = anchorBottom != 0 ? field_22787.field_1755.field_22790 - 12 : 72;
      int rectX = clampedX - 1;
      // The box grows upward from its anchor. Example: field_22790 of 480 with six rows gives
      // anchorY 468, rectY 468 - 3 - 72 = 393 and a box 72 high.
      int rectY = anchorBottom != 0 ? anchorY - 3 - visibleCount * 12 : anchorY;
      class_768 rect = new class_768(rectX, rectY, maxWidth + 1, visibleCount * 12);
      // This push must be matched by the popMatrix below; fillRect and the labels snapshot the
      // current matrix, so they take the z offset.
      ErrorGuard.pushMatrix();
      ErrorGuard.translate(0.0F, 0.0F, -450.0F);
      if (showMarkers != 0) {
        // One-pixel strips run above and below the box, and the dotted overlay in color -1 fills
        // every other column.
        fillRectBox(rect.method_3321(), rect.method_3322() - 1,
            rect.method_3321() + rect.method_3319(), rect.method_3322(),
            backgroundColor);
        fillRectBox(rect.method_3321(), rect.method_3322() + rect.method_3320(),
            rect.method_3321() + rect.method_3319(),
            rect.method_3322() + rect.method_3320() + 1, backgroundColor);
        if (hasAbove != 0) {
          for(int index = 0; index < rect.method_3319(); ++index) {
            if (index % 2 == 0) {
              fillRectBox(rect.method_3321() + index, rect.method_3322() - 1,
                  rect.method_3321() + index + 1, rect.method_3322(),
                  -1);
            }
          }
        }

        if (hasBelow != 0) {
          for(int index = 0; index < rect.method_3319(); ++index) {
            if (index % 2 == 0) {
              fillRectBox(rect.method_3321() + index,
                  rect.method_3322() + rect.method_3320(),
                  rect.method_3321() + index + 1,
                  rect.method_3322() + rect.method_3320() + 1, -1);
            }
          }
        }
      }

      // Each row is 12 high: the background is drawn first, then the label, colored -256 for the
      // selected index and with the border color otherwise.
      for(int index = 0; index < visibleCount; ++index) {
        String suggestion = suggestions.get(index + scrollOffset);
        fillRectBox(rect.method_3321(), rect.method_3322() + 12 * index,
            rect.method_3321() + rect.method_3319(),
            rect.method_3322() + 12 * index + 12, backgroundColor);
          RenderState2 textState = RenderState2.RenderStateBuilder.builder()
              .color(new ColorModulator(index + scrollOffset == selectedIndex ? -256 : -5592406))
              .shadow(false).build();
          rendererProvider.get().submit(new StyledLabel(HashedKey.SECONDARY, new MatrixHolder(ErrorGuard.getMatrix()),
              rect.method_3321() + 1, rect.method_3322() + 2 + 12 * index,
              FormattedText.fromString(suggestion), textState));
      }

      ErrorGuard.popMatrix();
    }
  }

  @Unique
  private boolean renderStarted = false;
  @Unique
  private long renderStartTime = 0L;
  @Unique
  private float animYOffset = 0.0F;

  /**
   * Converts edge coordinates to the origin-and-size form that fillRect takes.
   */
  @Unique
  private void fillRectBox(float left, float top, float right, float bottom, int color) {
      fillRect(left, top, right - left, bottom - top, color);
  }

  @Unique
  private void fillRect(float x, float y, float width, float height, int color) {
      DrawStyle style = PaintFactory.ofColor(color);
      // The matrix captured at submit time fixes the position, so any push or translate still in
      // effect applies to the fill.
      rendererProvider.get().submit(new StyledElement(RenderLayer.GUI, new MatrixHolder(ErrorGuard.getMatrix()), x, y, 0, width, height, style));
  }

  /**
   * Exposes the current slide offset so other code can line up with the moved screen.
   */
  @Override
  @Unique
  public float feather$getAnimYOffset() {
    return animYOffset;
  }

  @Override
  @Unique
  public boolean feather$startedRendering() {
    return renderStarted;
  }

  @Inject(
    method = "render",
    at = @At("HEAD")
  )
  private void applyAnimationTransform(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo info) {
    ChatModule calculator = calculatorHolder.get();
    if (calculator == null || !calculator.isLoaded() || !calculator.getContext().animationEnabled) {
      return;
    }

    class_310 minecraft = class_310.method_1551();
    
    // The clock starts on the first frame where field_1724 is non-null and method_6113 is false;
    // nothing here resets renderStarted, so it starts once per screen instance.
    if (minecraft.field_1724 != null && !renderStarted && !minecraft.field_1724.method_6113()) {
      renderStarted = true;
      renderStartTime = System.currentTimeMillis();
    }

    float duration = calculator.getContext().animationDuration;
    float distance = calculator.getContext().animationDistance;
    float scale = minecraft.method_22683().method_4506() / 1080.0F;

    // remaining falls from 1 to 0 over duration milliseconds. Until the clock starts,
    // renderStartTime is 0, so elapsed time exceeds duration and remaining is 0.
    float remaining = 1.0F - (float) Math.min(System.currentTimeMillis() - renderStartTime, duration) / duration;
    float eased;
    if (calculator.getContext().easingType == ChatModule.CalculatorSettings.EasingType.BOUNCE) {
      // back-easing curve with a slight overshoot
      float overshoot = 1.70158F;
      // Yields 1 at remaining 1 and 0 at remaining 0; with duration 200 and 50 ms elapsed,
      // remaining 0.75 gives about 0.183.
      eased = (overshoot + 1.0F) * remaining * remaining * remaining - overshoot * remaining * remaining;
    } else {
      eased = calculator.getContext().easingFunction.calculate(remaining);
    }

    // The offset is the eased value times distance, scaled by method_4506() relative to 1080.
    animYOffset = eased * distance * scale;

    ErrorGuard.pushMatrix();
    ErrorGuard.translate(0.0F, animYOffset, 0.0F);
  }

  @Inject(
    method = "render",
    at = @At("TAIL")
  )
  private void restoreAnimationTransform(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo info) {
    ChatModule calculator = calculatorHolder.get();
    if (calculator == null || !calculator.isLoaded() || !calculator.getContext().animationEnabled) {
      return;
    }

    // Pops the matrix pushed at head under the same condition, so both methods must keep identical
    // checks.
    ErrorGuard.popMatrix();
  }

  @Inject(
    method = "render",
    at = @At("HEAD")
  )
  private void applyShadowOffset(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo info) {
    ChatModule calculator = calculatorHolder.get();
    if (calculator == null || !calculator.isLoaded() || !calculator.getContext().shadowEnabled) {
      return;
    }

    // field_22789 grows by 4 here and shrinks by 4 in restoreShadowOffset, together with a
    // matching push and pop, so the pair must stay balanced.
    field_22789 += 4;
    ErrorGuard.pushMatrix();
    ErrorGuard.translate(-2.0F, 2.0F, 0.0F);
  }

  @Inject(
    method = "render",
    at = @At("TAIL")
  )
  private void restoreShadowOffset(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo info) {
    ChatModule calculator = calculatorHolder.get();
    if (calculator == null || !calculator.isLoaded() || !calculator.getContext().shadowEnabled) {
      return;
    }

    field_22789 -= 4;
    ErrorGuard.popMatrix();
  }
}
