package net.selvotro.feather;

import java.util.Optional;

import net.selvotro.feather.mixin.client.GuiGraphicsAccessor;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2558;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Tracks one hovered style and pushes it into the current graphics object through
 * GuiGraphicsAccessor.
 */
@Singleton
public class TextHoverTracker {
    private final HandleGroup handleGroup = new HandleGroup();
    private final class_310 minecraft;

    private Optional<class_332> hoveredGraphics = Optional.empty();
    @Nullable
    private Object hoverOwner;
    private Optional<class_2583> hoveredStyle = Optional.empty();

    @Inject
    TextHoverTracker(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public void setGraphics(class_332 graphics) {
        // Same instance as before, so its style has already been applied.
        if (hoveredGraphics.isPresent() && hoveredGraphics.get() == graphics)
            return;
        hoveredGraphics = Optional.of(graphics);
        applyHoveredStyle(graphics);
    }

    /**
     * Also forgets the graphics, so a later setGraphics call with that same instance applies the
     * style again.
     */
    private void clearHoveredStyle() {
        if (!hoveredGraphics.isPresent())
            return;
        class_332 oldGraphics = hoveredGraphics.get();
        hoveredGraphics = Optional.empty();
        if (!hoveredStyle.isPresent())
            return;
        ((GuiGraphicsAccessor) oldGraphics).feather$setHoveredStyle(null);
    }

    private void applyHoveredStyle(class_332 graphics) {
        if (!hoveredStyle.isPresent())
            return;
        ((GuiGraphicsAccessor) graphics).feather$setHoveredStyle(hoveredStyle.get());
    }

    /**
     * Applies a new hover style.
     * @param owner The owner of the hover. Must be passed to clearHover to clear the style.
     * @param charLocation the location of the char to find the style for.
     * @param text the text accessor.
     */
    public void setHover(Object owner, int charLocation, StyledText text) {
        class_2583 style = text.getStyle(charLocation);
        // Replaces any earlier hover whatever its owner; only the latest owner can clear it
        // afterwards.
        hoveredStyle = Optional.of(style);
        hoverOwner = owner;
        if (!hoveredGraphics.isPresent())
            return;
        applyHoveredStyle(hoveredGraphics.get());
    }

    public void clearHover(Object owner) {
        // With no owner recorded, any caller may clear.
        if (hoverOwner != null && hoverOwner != owner)
            return;
        hoverOwner = null;
        // Must run before hoveredStyle is emptied, because clearHoveredStyle resets the accessor
        // only while a style is present.
        clearHoveredStyle();
        hoveredStyle = Optional.empty();
        CursorManager.destroyCursor();
    }

    public boolean handleClick(int charLocation, StyledText text) {
        class_2583 style = text.getStyle(charLocation);
        // Clicks are acted on only while a screen is open.
        if (MinecraftHelper.getCurrentScreen() == null)
            return false;
        @Nullable class_2558 clickEvent = style.method_10970();
        if (clickEvent == null)
            return false;
        class_437.method_71999(style.method_10970(), this.minecraft, MinecraftHelper.getCurrentScreen());
        return true;
    }

    /**
     * Checks if clicking, on the current location, on the text, will actually do
     * something, and if it will, sets the cursor to a pointing hand pointer;
     * otherwise resets the cursor.
     *
     * @param charLocation The character location on the text.
     * @param text         The text accessor.
     */
    public void onClickBlocked(int charLocation, StyledText text) {
        class_2583 style = text.getStyle(charLocation);
        if (MinecraftHelper.getCurrentScreen() == null) {
            CursorManager.destroyCursor();
            return;
        }
        @Nullable class_2558 clickEvent = style.method_10970();
        if (clickEvent == null) {
            CursorManager.destroyCursor();
            return;
        }
        // Pointing hand only when a screen is open and the style carries a click event, the same
        // checks handleClick makes.
        CursorManager.setCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
    }
}
