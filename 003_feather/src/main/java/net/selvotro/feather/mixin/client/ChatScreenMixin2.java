/*
 * Adds a chat calculator, a search box and input-bar animations to the mixed-in screen. When a
 * line starts with '=', updateSuggestions collects the MathExpression symbol names that begin with
 * the word before the cursor. The key and character handlers keep that list current, the arrow
 * keys move the selection, Tab splices the selection into the input, and onRenderReturn draws the
 * dropdown. On submit, handleExpression evaluates each comma-separated expression and prints the
 * results to the chat component instead of sending the line. While the module's search box is
 * visible, it takes keys and characters first and mirrors its text and cursor into ChatTabsModule.
 * The render HEAD handlers push translated matrix stacks, and the matching TAIL handlers pop them,
 * so the two must stay paired.
 */
package net.selvotro.feather.mixin.client;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import net.selvotro.feather.GlobalInjector;
import net.selvotro.feather.ShapeStyle;
import net.selvotro.feather.ChatOptions;
import net.selvotro.feather.FormattedText;
import net.selvotro.feather.MathExpression;
import net.selvotro.feather.ChatTabsModule;
import net.selvotro.feather.ChatLineAnimation;
import net.selvotro.feather.Placement;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ValueKey;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.TextRenderHelper;
import net.selvotro.feather.TextStyle2;
import net.selvotro.feather.PlacedElement;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.SolidColor;
import net.selvotro.feather.LayoutKey;
import net.selvotro.feather.Renderer;
import net.selvotro.feather.TextureCache;
import net.selvotro.feather.TextUtil;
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

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class ChatScreenMixin2 extends class_437 implements ChatLineAnimation {

    /**
     * Shared renderer that receives every text and rectangle draw request from the suggestion
     * dropdown.
     */
    private static final Provider<Renderer> renderQueueProvider = GlobalInjector.getProvider(Renderer.class);

    @Shadow
    protected class_342 field_2382;

    @Unique
    private static final Provider2<ChatTabsModule> chatHelperHandle = ComponentRegistry2.lazyProvider(ChatTabsModule.class);
    @Unique
    private static final Provider2<ChatOptions> cursorTrackerHandle = ComponentRegistry2.lazyProvider(ChatOptions.class);

    /**
     * Separate text field for the module's search box. It is not drawn here; it is only fed keys
     * and characters while search is visible, and its text and cursor are copied into
     * ChatTabsModule after each input.
     */
    @Unique
    private final class_342 suggestionBox = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, TextUtil.emptyText());
    /**
     * Caps the number of dropdown rows, and also the range that selectedIndex wraps within.
     */
    @Unique
    private static final int maxVisibleSuggestions = 6;
    @Unique
    private final List<String> suggestions = new ArrayList<>();

    /**
     * Index in the input text where the completed word begins, used for the dropdown's x position.
     * It is reset to -1 on each update and set again only once the line qualifies.
     */
    @Unique
    private int suggestionStart = -1;

    /**
     * Last pointer position received by method_16014. The key and click handlers pass this cached
     * value on instead of any coordinates of their own.
     */
    private @Unique double mouseX;
    private @Unique double mouseY;
    /**
     * The word being completed, as found by updateSuggestions. Its length tells applySuggestion
     * how many characters before the cursor to replace.
     */
    private @Unique String typedPrefix = "";
    private @Unique String selectedSuggestion = "";
    /**
     * True only when the last update found at least one match. It gates the arrow and Tab handling
     * and the dropdown drawing.
     */
    private @Unique boolean suggestionsActive = false;
    /**
     * Can leave its range after an arrow key, becoming -1 or one past the last row.
     * updateSuggestions wraps it back before it is read.
     */
    private @Unique int selectedIndex = 0;

    protected ChatScreenMixin2(class_2561 arg) {
        super(arg);
    }

    @Inject(method = {"<init>"}, at = {@At("TAIL")})
    public void onInit(CallbackInfo ci) {
        // Restores the module's stored search text, so the box keeps its content each time this
        // screen is created.
        this.suggestionBox.method_1852(this.chatHelperHandle.provide().getSearchText());
        this.suggestionBox.method_1862(true);
        this.suggestionBox.method_1888(true);
        this.suggestionBox.method_25365(true);
        this.suggestionBox.method_1880(52);
    }

    @Inject(at = @At("HEAD"), method = "keyPressed", cancellable = true)
    public void onKeyPressed(class_11908 keyInput, CallbackInfoReturnable<Boolean> info) {
        int keyCode = keyInput.comp_4795();
        int scanCode = keyInput.comp_4796();
        int modifiers = keyInput.comp_4797();
        // Runs before any other check, so every key press reports the cached mouse position, even
        // when the search box or the suggestions consume the key.
        this.cursorTrackerHandle.provide().copyMessageAt(mouseX, mouseY);

        ChatTabsModule module = this.chatHelperHandle.provide();
        // While the search box is visible, it handles every key and the method returns early, so
        // the calculator gets no arrow or Tab handling. The return value is set only when the box
        // reports the key as processed, which lets unhandled keys reach the vanilla handler.
        if (module.isSearchVisible()) {
            boolean processed = suggestionBox.method_25404(keyInput);
            module.setSearchText(suggestionBox.method_1882());
            module.setScrollPosition(suggestionBox.method_1881());
            if (processed) {
                info.setReturnValue(true);
            }
            return;
        }

        // Tab below does not cancel, so vanilla also sees the same key.
        if (!this.suggestionsActive) return;

        // 265 moves the selection up by one and 264 moves it down. Both are consumed here, and
        // updateSuggestions then wraps the index into range.
        if (keyCode == 265) {
            // Setting a return value cancels the vanilla method, so the RETURN injection below
            // does not run. updateSuggestions is called here directly to wrap the index and
            // refresh selectedSuggestion.
            --this.selectedIndex;
            this.updateSuggestions();
            info.setReturnValue(true);
        } else if (keyCode == 264) {
            ++this.selectedIndex;
            this.updateSuggestions();
            info.setReturnValue(true);
        } else if (keyCode == 258) {
            // Tab is not cancelled, so afterKeyPressed then recomputes the suggestions against the
            // new text.
            final int cursorPos = this.field_2382.method_1881();
            final int prefixlen = this.typedPrefix.length();

            this.field_2382.method_1852(applySuggestion(this.field_2382.method_1882(), cursorPos, prefixlen, this.selectedSuggestion));
        }
    }

    @Unique
    private String applySuggestion(String existing, int cursorPos, int prefixLen, String suggestion) {
        // Keeps everything before the typed prefix, and keeps the text after the cursor except for
        // leading characters that repeat the suggestion. Example: for text "=sqrt" with cursor 3
        // and prefix "sq", before is "=" and after is "rt". The loop skips 's' and 'q', then
        // matches and drops 'r' and 't', so the result is "=sqrt" and not "=sqrtrt".
        String before = existing.substring(0, cursorPos - prefixLen);
        String after = existing.substring(cursorPos);
        int overlap = prefixLen;

        // The first prefixLen characters of the suggestion stand for the already-typed prefix and
        // are skipped. After that, the first mismatch or an empty tail ends the trimming.
        for (char ch : suggestion.toCharArray()) {
            if (overlap > 0) {
                overlap--;
            } else {
                if (after.isEmpty() || after.charAt(0) != ch) break;
                after = after.substring(1);
            }
        }

        return before + suggestion + after;
    }

    /**
     * Runs after every key press not cancelled at HEAD, including Tab and keys the search box did
     * not process, so the list follows the edits made by the vanilla handler.
     */
    @Inject(method = "keyPressed", at = @At("RETURN"))
    public void afterKeyPressed(class_11908 keyInput, CallbackInfoReturnable<Boolean> ci) {
        this.updateSuggestions();
    }

    @Override
    public boolean method_25400(class_11905 charInput) {
        final ChatTabsModule module = this.chatHelperHandle.provide();
        final boolean modified;

        // A character consumed by the search box returns at once. Otherwise it falls through to
        // the default handler, and the suggestion list is recomputed for the changed input.
        if (module.isSearchVisible()) {
            modified = suggestionBox.method_25400(charInput);
            module.setSearchText(suggestionBox.method_1882());
            module.setScrollPosition(suggestionBox.method_1881());
            if (modified) return true;
        }

        final boolean ret = super.method_25400(charInput);
        this.updateSuggestions();
        return ret;
    }

    public @Unique void updateSuggestions() {
        ChatTabsModule.ChatTabsConfig config = this.chatHelperHandle.provide().getConfig();
        // Cleared first so that every early return below leaves the dropdown hidden.
        this.suggestionStart = -1;
        this.suggestionsActive = false;
        if (!config.chatCalc) return;
        String line = this.field_2382.method_1882().toLowerCase(Locale.ROOT);

        // Only lines that begin with '=' and have the cursor past position 0 are completed. The
        // lower-cased text from after the '=' up to the cursor is what gets searched.
        if (this.field_2382.method_1881() == 0 || line.isEmpty() || line.charAt(0) != '=') {
            return;
        }
        line = line.substring(1, this.field_2382.method_1881());

        // With a match at index m of the cut line, the search text is the match minus its first
        // character, and suggestionStart becomes m + 2: one for the removed '=' and one for the
        // skipped character. Without a match, the whole text before the cursor is the search, and
        // suggestionStart stays 1.
        java.util.regex.Matcher matcher = MathExpression.trailingWordPattern.matcher(line);
        final String search;

        this.suggestionStart = 1;
        if (!matcher.find(0)) {
            search = line;
        } else {
            this.suggestionStart += 1 + matcher.start();
            search = matcher.group().substring(1);
        }

        this.typedPrefix = search;
        this.suggestions.clear();
        this.suggestions.addAll(MathExpression.getSymbolNames().stream().filter(name -> name.startsWith(search)).collect(Collectors.toList()));
        if (!this.suggestions.isEmpty()) {
            this.suggestionsActive = true;
            // Wraps within the visible rows, not within the full list. Example: 10 matches give a
            // range of 6, so index 6 becomes 0 and index -1 becomes 5. With 3 matches, -1 becomes
            // 2.
            if (this.selectedIndex >= 0)
                this.selectedIndex %= Math.min(this.suggestions.size(), maxVisibleSuggestions);
            else {
                this.selectedIndex = Math.min(this.suggestions.size(), maxVisibleSuggestions) - 1;
            }
            this.selectedSuggestion = this.suggestions.get(this.selectedIndex);
        } else {
            // With no matches, the selection is reset so the next non-empty list starts at its
            // first row.
            this.selectedIndex = 0;
        }
    }

    @Inject(at = @At("HEAD"), method = "mouseClicked")
    public void onMouseClicked(class_11909 mouseButtonEvent, boolean bl, CallbackInfoReturnable<Boolean> cir) {
        // Each handler gets the cached pointer position. Nothing here cancels, so vanilla click
        // handling still runs afterwards.
        this.cursorTrackerHandle.provide().copyMessageAt(mouseX, mouseY);
        this.chatHelperHandle.provide().translateMessageAt(mouseX, mouseY);
        this.chatHelperHandle.provide().onTabClick(mouseX, mouseY);
        this.chatHelperHandle.provide().onChatToggleClick(mouseX, mouseY);
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        this.chatHelperHandle.provide().updateMousePos(mouseX, mouseY);
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        super.method_16014(mouseX, mouseY);
    }

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void onHandleChatInput(String string, boolean bl, CallbackInfo ci) {
        // A handled expression replaces normal submission. When the flag is set, the original
        // string is still passed to method_1803 of the same chat component that shows the results.
        // The call is then cancelled.
        if (this.handleExpression(string)) {
            if (bl) {
                this.field_22787.field_1705.method_1743().method_1803(string);
            }

            ci.cancel();
        }
    }

    /**
     * @return: Whether to stop processing this command in the usual way.
     */
    private @Unique boolean handleExpression(String string) {
        ChatTabsModule.ChatTabsConfig config = this.chatHelperHandle.provide().getConfig();

        if (!config.chatCalc) return false;

        if (string.isEmpty() || string.charAt(0) != '=') return false;
        // Only trailing whitespace is removed; spaces inside or before each comma-separated part
        // are left for MathExpression. Example: "=1+2, 3*4  " yields the parts "1+2" and " 3*4".
        string = string.substring(1).replaceAll("\\s+$", "");

        String[] expressions = string.split(",");
        int places = config.chatCalcPlaces;
        // The configured place count overrides the pattern's three fraction digits. Example: with
        // chatCalcPlaces set to 2, an output of 3.14159 prints as "3.14", and 2.0 prints as "2"
        // because '#' digits drop trailing zeros.
        DecimalFormat formatter = new DecimalFormat("#.###");

        formatter.setMaximumFractionDigits(places);
        class_338 chatHud = this.field_22787.field_1705.method_1743();
        // Echoes the stripped input in the input colour before any result lines. Each line is
        // prefixed with '§' and the configured code.
        chatHud.method_1812(TextUtil.literal("§" + config.chatCalcInput.code + string));

        for (String expr : expressions) {
            double output;
            String formatted;

            try {
                output = MathExpression.evaluate(expr.toLowerCase(Locale.ROOT), this.field_22787.field_1724);
            } catch (Exception e) {
                // The first failing expression prints its message in the error colour and stops
                // the loop, so later expressions are never evaluated. True is still returned, so
                // the line is not submitted.
                chatHud.method_1812(TextUtil.literal("§" + config.chatCalcError.code + e.getMessage()));
                return true;
            }
            formatted = formatter.format(output);
            chatHud.method_1812(TextUtil.literal("§" + config.chatCalcOutput.code + formatted));
        }

        return true;
    }

    @Inject(method = "render", at = @At("RETURN"))
    public void onRenderReturn(class_332 guiGraphics, int i, int j, float f, CallbackInfo ci) {
        if (!this.suggestionsActive) return;

        final int width, height, fg, bg;

        // The width is that of the widest match, counting matches beyond the six visible rows. The
        // height is a row count, and each row is 12 units tall.
        width = suggestions.stream().mapToInt(TextRenderHelper::getTextWidth).reduce(0, Math::max);
        height = Math.min(suggestions.size(), maxVisibleSuggestions);
        fg = 0xFFAAAAAA;
        bg = 0xD0000000;

        // The offset is fixed at 0, so the top marker never shows and the rows always start at the
        // first match. The bottom marker shows whenever there are more than six matches.
        int scrollOffs = 0;
        boolean canScrollUp = scrollOffs > 0;
        boolean canScrollDown = suggestions.size() > scrollOffs + height;
        boolean rendededdirectional = canScrollUp || canScrollDown;

        // x starts at the completed word's position in the input. It is clamped between 0 and
        // method_1889(0) + method_1859() - width, so the box does not extend past that right edge.
        int cursorX = class_3532.method_15340(this.field_2382.method_1889(this.suggestionStart), 0, this.field_2382.method_1889(0) + this.field_2382.method_1859() - width);
        int cursorY = true ? this.field_22787.field_1755.field_22790 - 12 : 72;
        // The box sits above cursorY. Example: with 3 rows, its top is at cursorY - 39 and its
        // height is 36.
        final class_768 dropdownbox = new class_768(
                cursorX - 1,
                true ? cursorY - 3 - 12 * height : cursorY,
                width + 1,
                12 * height
        );

        RenderMatrices.beginDraw(guiGraphics);
        RenderMatrices.pushStack();
        // Draws the dropdown at a shifted depth inside its own stack level, which is popped at the
        // end of this method.
        RenderMatrices.translate(0, 0, -450);

        if (rendededdirectional) {
            // When more matches exist than fit, one-unit strips are drawn above and below the box.
            // Alternate columns of the marker strip are then filled white, giving a dotted line.
            this.renderRectBox(dropdownbox.method_3321(), dropdownbox.method_3322() - 1, dropdownbox.method_3321() + dropdownbox.method_3319(), dropdownbox.method_3322(), bg);
            this.renderRectBox(dropdownbox.method_3321(), dropdownbox.method_3322() + dropdownbox.method_3320(), dropdownbox.method_3321() + dropdownbox.method_3319(), dropdownbox.method_3322() + dropdownbox.method_3320() + 1, bg);
            if (canScrollUp) {
                int c = 0xFFFFFFFF;

                for (int k = 0; k < dropdownbox.method_3319(); ++k) {
                    if (k % 2 == 0) {
                        this.renderRectBox(dropdownbox.method_3321() + k, dropdownbox.method_3322() - 1, dropdownbox.method_3321() + k + 1, dropdownbox.method_3322(), c);
                    }
                }
            }

            if (canScrollDown) {
                int c = 0xFFFFFFFF;

                for (int k = 0; k < dropdownbox.method_3319(); ++k) {
                    if (k % 2 == 0) {
                        this.renderRectBox(dropdownbox.method_3321() + k, dropdownbox.method_3322() + dropdownbox.method_3320(), dropdownbox.method_3321() + k + 1, dropdownbox.method_3322() + dropdownbox.method_3320() + 1, c);
                    }
                }
            }
        }

        for (int k = 0; k < height; ++k) {
            String suggestion = this.suggestions.get(k + scrollOffs);
            this.renderRectBox(dropdownbox.method_3321(), dropdownbox.method_3322() + 12 * k, dropdownbox.method_3321() + dropdownbox.method_3319(), dropdownbox.method_3322() + 12 * k + 12, bg);

            // The selected row is drawn in yellow; every other row is grey.
            TextStyle2 renderState = TextStyle2.Builder
                    .obtain()
                    .textBrush(new SolidColor(
                            (k + scrollOffs == this.selectedIndex) ? 0xFFFFFF00 : 0xFFAAAAAA
                    ))
                    .shadow(false)
                    .build();

            renderQueueProvider.get().renderText(new Placement(
                    ValueKey.DEFAULT_SECONDARY, new Matrix4f(RenderMatrices.currentModelMatrix()),
                    dropdownbox.method_3321() + 1, dropdownbox.method_3322() + 2 + 12 * k,
                    FormattedText.fromString(suggestion),
                    renderState
            ));
        }

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    @Unique
    private void renderRectBox(float left, float top, float right, float bottom, int color) {
        // Converts edge coordinates into the x, y, width and height form that renderRect takes.
        this.renderRect(left, top, right - left, bottom - top, color);
    }

    @Unique
    private void renderRect(float x, float y, float width, float height, int color) {
        // Each rectangle is queued with a copy of the current model matrix, so later changes to
        // the stack do not move shapes already queued.
        ShapeStyle style = TextureCache.solidColor(color);
        renderQueueProvider.get().renderElement(new PlacedElement(
                LayoutKey.ALTERNATE,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                x, y,0 ,
                width,
                height,
                style
        ));
    }

    /**
     * Bounce
     */

    @Unique
    private boolean startedRendering = false;
    /**
     * Time when the slide-in began. It is set once per screen instance, together with
     * startedRendering.
     */
    @Unique
    private long animationStartMillis = 0;
    /**
     * Current vertical offset of the input bar. It is exposed through the ChatLineAnimation getter
     * for other rendering code.
     */
    @Unique
    private float animYOffset = 0;

    @Override
    public @Unique float feather$getAnimYOffset() {
        return animYOffset;
    }

    @Override
    public @Unique boolean feather$startedRendering() {
        return startedRendering;
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderHeadBounce(class_332 guiGraphics, int i, int j, float f, CallbackInfo ci) {
        ChatTabsModule module = this.chatHelperHandle.provide();

        // The whole handler is skipped when the feature is off. The tail handler makes the same
        // check, so each push below is matched by a pop.
        if (!module.isEnabled() || !module.getConfig().smoothInputBar) return;

        RenderMatrices.beginDraw(guiGraphics);
        class_310 minecraft = class_310.method_1551();

        // The start time is latched on the first frame where field_1724 is present and method_6113
        // returns false. Until then animationStartMillis is 0, so the elapsed time exceeds the
        // duration and the offset is 0.
        if (minecraft.field_1724 != null && !this.startedRendering && !minecraft.field_1724.method_6113()) {
            this.startedRendering = true;
            this.animationStartMillis = System.currentTimeMillis();
        }

        final float smoothInputDuration = module.getConfig().smoothInputDuration;
        final float smoothInputOffset = module.getConfig().smoothInputOffset;
        // Offsets are scaled against a 1080-unit reference: a method_4506 value of 2160 doubles
        // them, and 720 scales them by two thirds.
        float scaleFactor = minecraft.method_22683().method_4506() / 1080f;

        // progress falls linearly from 1 to 0 over smoothInputDuration milliseconds and then stays
        // at 0, so the offset decays to nothing.
        float progress = 1f - Math.min(System.currentTimeMillis() - this.animationStartMillis, smoothInputDuration) / smoothInputDuration;
        final float easedProgress;
        if (module.getConfig().inputEasing == ChatTabsModule.ChatTabsConfig.EasingType.BOUNCE) {
            float c1 = 1.70158f;
            float c3 = c1 + 1f;
            // A cubic back curve that gives 1 at progress 1 and 0 at progress 0. In between it
            // turns negative, for example about -0.088 at 0.5, so the bar overshoots its rest
            // position before settling.
            easedProgress = c3 * progress * progress * progress - c1 * progress * progress;
        } else {
            easedProgress = module.getConfig().otherEasing.calculate(progress);
        }

        // The translation applies to everything the screen renders this frame, until
        // onRenderTailBounce pops it.
        this.animYOffset = easedProgress * smoothInputOffset * scaleFactor;
        RenderMatrices.pushStack();
        RenderMatrices.translate(0f, this.animYOffset, 0f);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void onRenderTailBounce(class_332 guiGraphics, int i, int j, float f, CallbackInfo ci) {
        if (this.chatHelperHandle.provide().isEnabled() && this.chatHelperHandle.provide().getConfig().smoothInputBar) {
            RenderMatrices.popStack();
            RenderMatrices.popPose();
        }
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderHeadShift(class_332 guiGraphics, int i, int j, float f, CallbackInfo ci) {
        if (this.chatHelperHandle.provide().isEnabled() && this.chatHelperHandle.provide().getConfig().edgelessChat) {
            RenderMatrices.beginDraw(guiGraphics);
            // field_22789 is raised by 4 for this frame and lowered by 4 at the tail, so the
            // change never accumulates. Meanwhile, content is shifted 2 left and 2 down.
            this.field_22789 += 4;
            RenderMatrices.pushStack();
            RenderMatrices.translate(-2, 2, 0);
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void onRenderTailShift(class_332 guiGraphics, int i, int j, float f, CallbackInfo ci) {
        if (this.chatHelperHandle.provide().isEnabled() && this.chatHelperHandle.provide().getConfig().edgelessChat) {
            this.field_22789 -= 4;
            RenderMatrices.popStack();
            RenderMatrices.popPose();
        }
    }
}
