/*
 * Adds a calculator mode to the screen class_408 for input that starts with "=". While typing,
 * MathEvaluator function names that start with the token before the cursor are listed above
 * field_2382, two keys move the highlight and a third writes it into the text. On submit, the text
 * after "=" is split on commas, evaluated, and echoed with its results as coloured chat lines in
 * place of the normal handling. updateSuggestions rebuilds the suggestion fields after each key
 * and typed character, and renderSuggestions only reads them. Other render hooks push a matrix
 * stack at the head and pop it at the tail, and each pair is guarded by the same settings checks.
 */
package net.selvotro.feather.mixin.client;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import net.selvotro.feather.CalculatorOverlay;
import net.selvotro.feather.MathEvaluator;
import net.selvotro.feather.MouseTracker;
import net.selvotro.feather.AnimatedSuggestions;
import net.selvotro.feather.SolidColorBrush;
import net.selvotro.feather.Brushes;
import net.selvotro.feather.TextWrapper;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.TextDrawer;
import net.selvotro.feather.LazyInstance;
import net.selvotro.feather.RectBatchData;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.ItemTexture;
import net.selvotro.feather.TextBatchData;
import net.selvotro.feather.ColorValue;
import net.selvotro.feather.Brush;
import net.selvotro.feather.ProviderFactory;
import net.selvotro.feather.Text;
import net.selvotro.feather.TextureRegistry;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_768;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class ChatScreenSuggestionsMixin extends class_437 implements AnimatedSuggestions {
  @Shadow protected class_342 field_2382;

  @Unique private static final LazyInstance<CalculatorOverlay> calculatorHandle = LazyInstance.of(CalculatorOverlay.class);
  @Unique private static final LazyInstance<MouseTracker> mouseTrackerProvider = LazyInstance.of(MouseTracker.class);
  private static final Provider<GuiBatchRenderer> guiRendererProvider = ProviderFactory.providerOf(GuiBatchRenderer.class);

  /**
   * Editing buffer for the overlay: while the overlay is active it takes key and character events,
   * and its text and the index from method_1881 are copied into the overlay after each one.
   */
  @Unique private final class_342 suggestionField = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, Text.empty());

  /**
   * Caps both the rows drawn and the range selectedIndex wraps within; since renderSuggestions
   * fixes its scroll offset at 0, entries after the sixth are never shown.
   */
  @Unique private static final int MAX_VISIBLE_SUGGESTIONS = 6;

  @Unique private final List<String> suggestions = new ArrayList<>();
  /**
   * Index in the full text where currentPrefix begins, used to anchor the box; it is -1 after
   * updateSuggestions returns early.
   */
  @Unique private int suggestionStart = -1;
  @Unique private String currentPrefix = "";
  @Unique private String selectedSuggestion = "";
  @Unique private boolean suggestionsActive = false;

  /**
   * The navigation keys can push this below 0 or past the list, and updateSuggestions folds it
   * back. A non-negative value wraps by modulo over the visible count (4 entries: 4 becomes 0),
   * and a negative one jumps to the last visible entry (-1 becomes 3).
   */
  @Unique private int selectedIndex = 0;
  /**
   * Set once, the first time applyEntryAnimation sees a player with method_6113 false;
   * animationStartTime is taken at that moment, and neither is reset in this class.
   */
  @Unique private boolean startedRendering;
  @Unique private long animationStartTime;
  @Unique private float animYOffset;
  @Unique private double mouseX;
  @Unique private double mouseY;

  protected ChatScreenSuggestionsMixin(class_2561 nothing) {
    super(nothing);
  }

  @Inject(method = "<init>", at = @At("TAIL"))
  public void configureSuggestionField(CallbackInfo info) {
    // Runs after each construction to seed the buffer with the overlay's settings text, set its
    // flags, and pass 52 to method_1880.
    suggestionField.method_1852(calculatorHandle.get().getSettingsText());
    suggestionField.method_1862(true);
    suggestionField.method_1888(true);
    suggestionField.method_25365(true);
    suggestionField.method_1880(52);
  }

  @Inject(at = @At("HEAD"), method = "keyPressed", cancellable = true)
  public void handleKeyPressedSuggestions(
      int keyCode,
      int i,
      int j,
      CallbackInfoReturnable<Boolean> returnable) {
    // The position comes from the last method_16014 call, not from this event.
    mouseTrackerProvider.get().track(mouseX, mouseY);
    CalculatorOverlay overlay = calculatorHandle.get();
    // With the overlay active, the key goes to the buffer. If the buffer reports a change, setting
    // the return value on this cancellable HEAD hook makes keyPressed return true at once, so the
    // original handling and the RETURN hook are skipped.
    if (overlay.isActive()) {
      boolean changed = suggestionField.method_25404(keyCode, i, j);
      overlay.setInput(suggestionField.method_1882());
      overlay.setCursor(suggestionField.method_1881());
      if (changed) {
        returnable.setReturnValue(true);
      }
    } else if (suggestionsActive) {
      if (keyCode == 265) {
        selectedIndex--;
      } else if (keyCode == 264) {
        selectedIndex++;
      } else if (keyCode == 258) {
        // Only the length of currentPrefix is used here, so it does not matter that the prefix
        // came from the lowercased text.
        int cursor = field_2382.method_1881();
        int sugStart = currentPrefix.length();
        field_2382.method_1852(applySuggestion(field_2382.method_1882(), cursor, sugStart,
            selectedSuggestion));
      }
    }
  }

  // Replaces the typed prefix with the suggestion, swallowing following characters that already match it.
  @Unique
  private String applySuggestion(String original, int start, int offset, String suggestion) {
    // Requires offset <= start. Example: "=s" typed before "in" with start 2, offset 1 and
    // suggestion "sin": front is "=" and back is "in". "s" is skipped by the offset, and "i" and
    // "n" match and are removed from back, giving "=sin" rather than "=sinin". For "=si+1" with
    // start 3 and offset 2, the "+" stops the loop, giving "=sin+1".
    String front = original.substring(0, start - offset);
    String back = original.substring(start);

    int sugIndex = offset;
    // The first offset characters of the suggestion are already typed, so they only count down.
    // After that, each character must equal the head of back to be swallowed, and the first
    // mismatch ends the loop.
    for (char c : suggestion.toCharArray()) {
      if (sugIndex > 0) {
        sugIndex--;
      } else {
        if (back.isEmpty() || back.charAt(0) != c) {
          break;
        }

        back = back.substring(1);
      }
    }

    return front + suggestion + back;
  }

  @Inject(method = "keyPressed", at = @At("RETURN"))
  public void refreshSuggestionsAfterKey(
      int i,
      int j,
      int k,
      CallbackInfoReturnable<Boolean> cir) {
    // Refreshes after every normal return, including after Tab-style completion rewrote the text.
    updateSuggestions();
  }

  @Override
  public boolean method_25400(char c, int i) {
    // A typed character goes to the buffer first while the overlay is active. Only a change
    // returns early, skipping both super and the refresh; otherwise the character also reaches the
    // original handler.
    CalculatorOverlay overlay = calculatorHandle.get();
    if (overlay.isActive()) {
      boolean changed = suggestionField.method_25400(c, i);
      overlay.setInput(suggestionField.method_1882());
      overlay.setCursor(suggestionField.method_1881());

      if (changed) {
        return true;
      }
    }
    boolean changed = super.method_25400(c, i);

    updateSuggestions();

    return changed;
  }

  @Unique
  public void updateSuggestions() {
    CalculatorOverlay.CalculatorSettings settings = calculatorHandle.get().settings();
    // Reset before any check, so every early return hides the box; the old list remains, but
    // renderSuggestions ignores it while suggestionsActive is false.
    suggestionStart = -1;
    suggestionsActive = false;

    if (!settings.enabled) {
      return;
    }

    String value = field_2382.method_1882().toLowerCase();
    // The cursor check also guarantees that the substring end below is at least 1.
    if (
      field_2382.method_1881() == 0
      || value.isEmpty()
      || value.charAt(0) != '='
    ) {
      return;
    }

    String line = value.substring(1, field_2382.method_1881());
    Matcher matcher = MathEvaluator.TOKEN_PATTERN.matcher(line);
    int end = 1;
    // Without a token match, everything between "=" and the cursor is the prefix, anchored at
    // index 1. With a match at position p of line, the prefix is the match minus its first
    // character and starts at index p + 2 of the full text.
    if (!matcher.find(0)) {
      currentPrefix = line;
    } else {
      end += 1 + matcher.start();
      currentPrefix = matcher.group().substring(1);
    }
    suggestionStart = end;
    suggestions.clear();
    // An empty prefix keeps every function name.
    suggestions.addAll(MathEvaluator.functionNames()
        .stream()
        .filter(s -> s.startsWith(currentPrefix))
        .collect(Collectors.toList()));

    if (!suggestions.isEmpty()) {
      suggestionsActive = true;

      if (selectedIndex >= 0) {
        selectedIndex %= Math.min(suggestions.size(), MAX_VISIBLE_SUGGESTIONS);
      } else {
        selectedIndex = Math.min(suggestions.size(), MAX_VISIBLE_SUGGESTIONS) - 1;
      }

      // selectedIndex is now below the visible count, so this lookup stays in range even when more
      // names matched.
      selectedSuggestion = suggestions.get(selectedIndex);
    } else {
      selectedIndex = 0;
    }
  }

  @Inject(at = @At("HEAD"), method = "mouseClicked")
  public void handleMouseClickedSuggestions(
      double d,
      double e,
      int i,
      CallbackInfoReturnable<Boolean> returnable) {
    // The click coordinates are ignored. The overlay receives the last moved-to position as a
    // press, a release and a drag, in that order, and the original click handling still runs.
    mouseTrackerProvider.get().track(mouseX, mouseY);
    calculatorHandle.get().onMousePressed(mouseX, mouseY);
    calculatorHandle.get().onMouseReleased(mouseX, mouseY);
    calculatorHandle.get().onMouseDragged(mouseX, mouseY);
  }

  @Override
  public void method_16014(double d, double e) {
    // Forwards the position to the overlay and stores it for the key and click hooks before the
    // original handling.
    calculatorHandle.get().onMouseMoved(d, e);
    this.mouseX = d;
    this.mouseY = e;
    super.method_16014(d, e);
  }

  @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
  private void onHandleChatInput(String s, boolean b, CallbackInfo ci) {
    // A handled message is passed to method_1803 only when b is true, and the original input
    // handling is cancelled either way.
    if (handleMathInput(s)) {
      if (b)
        field_22787.field_1705.method_1743().method_1803(s);

      ci.cancel();
    }
  }

  @Unique
  private boolean handleMathInput(String message) {
    CalculatorOverlay.CalculatorSettings settings = calculatorHandle.get().settings();
    if (!settings.enabled) {
      return false;
    }

    // Returns false for anything that is not an "=" message, so normal handling proceeds; past
    // this point it returns true, even after an evaluation error.
    if (message.isEmpty() || message.charAt(0) != '=') {
      return false;
    }

    // Trailing whitespace is stripped before splitting, so "=1+1,2*3  " gives the pieces "1+1" and
    // "2*3", each evaluated and printed on its own line.
    String msg = message.substring(1).replaceAll("\\s+$", "");
    String[] lines = msg.split(",");

    int decimalPlaces = settings.maxDecimals;
    // maxDecimals replaces the pattern's three decimals. "#" drops trailing zeros, so 2.0 prints
    // as "2", and with maxDecimals 2 the value 1/3 prints as "0.33".
    DecimalFormat formatter = new DecimalFormat("#.###");
    formatter.setMaximumFractionDigits(decimalPlaces);

    class_338 chat = field_22787.field_1705.method_1743();
    // The whole trimmed input is echoed once, prefixed with the section sign and inputColor's
    // code.
    chat.method_1812(Text.literal("§" + settings.inputColor.code + msg));

    for (String line : lines) {
      final double result;
      try {
        // Each piece is lowercased first. The first failing piece prints its exception message in
        // errorColor and ends the loop; results already printed stay, and later pieces are not
        // evaluated.
        result = MathEvaluator.evaluate(line.toLowerCase(), field_22787.field_1724);
      } catch (Exception error) {
        chat.method_1812(Text.literal("§" + settings.errorColor.code + error.getMessage()));
        return true;
      }

      String formatted = formatter.format(result);
      chat.method_1812(Text.literal("§" + settings.resultColor.code + formatted));
    }

    return true;
  }

  @Inject(method = "render", at = @At("RETURN"))
  public void renderSuggestions(
      class_332 context,
      int i,
      int j,
      float f,
      CallbackInfo info) {
    if (!suggestionsActive) {
      return;
    }

    // Measured over the whole list, including entries past the visible rows.
    int maxWidth = 0;
    for (String string : suggestions) {
      maxWidth = Math.max(maxWidth, TextDrawer.getStringWidth(string));
    }

    int sugCount = Math.min(suggestions.size(), MAX_VISIBLE_SUGGESTIONS);
    int suggestionTextColor = -5592406;
    int backgroundColor = -805306368;
    int suggestionLineHeight = 12;
    // With the offset fixed at 0, rows start at the first entry, and offsetDown holds only when
    // more than MAX_VISIBLE_SUGGESTIONS names match; that adds border rows and a dotted line below
    // the box.
    int suggestionsOffset = 0;

    boolean offsetUp = suggestionsOffset > 0;
    boolean offsetDown = suggestions.size() > suggestionsOffset + sugCount;
    boolean drawOffset = offsetUp || offsetDown;
    int x = suggestionStart;
    boolean deSnap = true;

    x = class_3532.method_15340(field_2382.method_1889(x), 0,
        field_2382.method_1889(0) + field_2382.method_1859() - maxWidth);

    // deSnap is always true, so the box stacks upward from field_22790 - 12. With field_22790 480
    // and 6 rows, y is 468, the area top is 468 - 3 - 72 = 393 and its height is 72.
    int y = deSnap ? field_22787.field_1755.field_22790 - 12 : 72;

    class_768 area = new class_768(
        x - 1,
        deSnap ? y - 3 - sugCount * suggestionLineHeight : y,
        maxWidth + 1,
        sugCount * suggestionLineHeight);

    // Undone by popStack and popPose at the end of this method, so the depth translation affects
    // only this list.
    RenderMatrices.beginDraw(context);
    RenderMatrices.pushStack();

    RenderMatrices.translateDouble(0, 0, -450f);

    if (drawOffset) {
      renderRectBox(area.method_3321(), area.method_3322() - 1,
          area.method_3321() + area.method_3319(), area.method_3322(), backgroundColor);
      renderRectBox(area.method_3321(), area.method_3322() + area.method_3320(),
          area.method_3321() + area.method_3319(),
          area.method_3322() + area.method_3320() + 1, backgroundColor);

      if (offsetUp) {
        for (int l = 0; l < area.method_3319(); ++l) {
          if (l % 2 == 0) {
            renderRectBox(area.method_3321() + l, area.method_3322() - 1,
                area.method_3321() + l + 1, area.method_3322(), -1);
          }
        }
      }

      // Every even column of the lower border row is drawn in colour -1, which dots the line.
      if (offsetDown) {
        for (int l = 0; l < area.method_3319(); ++l) {
          if (l % 2 == 0) {
            renderRectBox(area.method_3321() + l, area.method_3322() + area.method_3320(),
                area.method_3321() + l + 1, area.method_3322() + area.method_3320() + 1, -1);
          }
        }
      }
    }

    for (int line = 0; line < sugCount; ++line) {
      String suggestion = suggestions.get(line + suggestionsOffset);

      // Each row fills a 12-unit background band, then places its text 1 right of and 2 below the
      // band's corner.
      renderRectBox(area.method_3321(), area.method_3322() + suggestionLineHeight * line,
          area.method_3321() + area.method_3319(),
          area.method_3322() + suggestionLineHeight * line + suggestionLineHeight,
          backgroundColor);

      // The row whose list index equals selectedIndex gets colour -256; the others get
      // suggestionTextColor.
      ColorValue color = ColorValue.builder
          .start()
          .color(new SolidColorBrush(line + suggestionsOffset == selectedIndex ? -256
              : suggestionTextColor))
          .shadow(false)
          .build();

      // The matrix is copied into a new Matrix4f, so the batch keeps this transform after later
      // pops change the current one.
      guiRendererProvider.get().renderTextBatch(
          new TextBatchData(
              TextureRegistry.TEXT_TEXTURE,
              new Matrix4f(RenderMatrices.currentModelMatrix()),
              area.method_3321() + 1,
              area.method_3322() + 2 + suggestionLineHeight * line,
              TextWrapper.format(suggestion),
              color));
    }

    RenderMatrices.popStack();
    RenderMatrices.popPose();
  }

  @Unique
  private void renderRectBox(float minX, float minY, float maxX, float maxY, int color) {
    // Converts corners to origin and size: (10, 20)-(30, 32) becomes x 10, y 20, width 20, height
    // 12.
    renderRect(minX, minY, maxX - minX, maxY - minY, color);
  }

  @Unique
  private void renderRect(float x, float y, float width, float height, int color) {
    Brush brush = Brushes.solid(color);

    guiRendererProvider.get().renderBatchEntry(
        new RectBatchData(ItemTexture.SOLID, new Matrix4f(RenderMatrices.currentModelMatrix()), x, y, 0, width, height, brush));
  }

  @Override
  @Unique
  public float feather$getAnimYOffset() {
    // Offset from the latest applyEntryAnimation run; it stays 0 until that method first computes
    // one.
    return animYOffset;
  }

  @Override
  @Unique
  public boolean feather$startedRendering() {
    return startedRendering;
  }

  @Inject(method = "render", at = @At("HEAD"))
  private void applyEntryAnimation(
      class_332 context,
      int mouseX,
      int mouseY,
      float delta,
      CallbackInfo ci) {
    CalculatorOverlay overlay = calculatorHandle.get();
    if (!overlay.isVisible()) {
      return;
    }

    CalculatorOverlay.CalculatorSettings settings = overlay.settings();
    if (!settings.animateEntry) {
      return;
    }

    RenderMatrices.beginDraw(context);

    class_310 client = class_310.method_1551();
    if (client.field_1724 != null && !startedRendering && !client.field_1724.method_6113()) {
      startedRendering = true;
      animationStartTime = System.currentTimeMillis();
    }

    float animationDuration = settings.animationDuration;
    float animationDistance = settings.animationDistance;
    float scale = client.method_22683().method_4506() / 1080.0f;

    // progress falls from 1 to 0 over animationDuration milliseconds: with 300 and 150 elapsed it
    // is 0.5. If startedRendering never became true, animationStartTime is 0, the elapsed time
    // exceeds the duration, and progress is 0, so there is no offset.
    float progress = 1f - Math.min(System.currentTimeMillis() - animationStartTime,
        animationDuration) / animationDuration;

    float animProgress;
    if (settings.easing == CalculatorOverlay.CalculatorSettings.EntryEasing.BOUNCE) {
      float s = 1.70158f;
      // This cubic is 1 at progress 1 and 0 at 0, and dips below zero in between: 2.70158 × 0.125
      // − 1.70158 × 0.25 ≈ −0.088 at 0.5, so the content briefly passes its resting place.
      animProgress = (s + 1) * (progress * progress * progress) - s * (progress * progress);
    } else {
      animProgress = settings.easingCurve.calculate(progress);
    }

    // With distance 20 and method_4506() equal to 1080, the content starts 20 units from rest.
    animYOffset = animProgress * animationDistance * scale;

    // The push happens only after every check passes; endEntryAnimation repeats the visibility and
    // animateEntry checks, so each push here meets one pop.
    RenderMatrices.pushStack();
    RenderMatrices.translateDouble(0, animYOffset, 0);
  }

  @Inject(method = "render", at = @At("TAIL"))
  private void endEntryAnimation(
      class_332 context,
      int i,
      int j,
      float f,
      CallbackInfo ci) {
    CalculatorOverlay overlay = calculatorHandle.get();
    if (!overlay.isVisible()) {
      return;
    }

    CalculatorOverlay.CalculatorSettings settings = overlay.settings();
    if (!settings.animateEntry) {
      return;
    }

    RenderMatrices.popStack();
    RenderMatrices.popPose();
  }

  @Inject(method = "render", at = @At("HEAD"))
  private void beginGuiScaleOffset(
      class_332 minecraftClient,
      int i,
      int j,
      float f,
      CallbackInfo ci) {
    CalculatorOverlay overlay = calculatorHandle.get();
    if (!overlay.isVisible()) {
      return;
    }

    if (!overlay.settings().shiftGui) {
      return;
    }

    RenderMatrices.beginDraw(minecraftClient);

    // Raised by 4 for this render and lowered again in endGuiScaleOffset, while drawing is shifted
    // by (-2, 2); both hooks share the same checks, so the change is undone.
    field_22789 += 4;

    RenderMatrices.pushStack();
    RenderMatrices.translateDouble(-2, 2, 0f);
  }

  @Inject(method = "render", at = @At("TAIL"))
  private void endGuiScaleOffset(
      class_332 minecraftClient,
      int i,
      int j,
      float f,
      CallbackInfo ci) {
    CalculatorOverlay overlay = calculatorHandle.get();
    if (!overlay.isVisible()) {
      return;
    }

    if (!overlay.settings().shiftGui) {
      return;
    }

    // Restores the value raised at the head before popping that hook's stack entry.
    field_22789 -= 4;

    RenderMatrices.popStack();
    RenderMatrices.popPose();
  }
}
