/*
 * Gives static access to one class_310 instance, fetched once through class_310.method_1551() when
 * the class loads and kept in client. Most methods read a field or call one method on that
 * instance, or on its field_1705, field_1773 or field_1769 members, and return the result
 * unchanged. openScreenOn is the one method with real logic: it swaps class_526 and class_500
 * screens for Wish screens built around the current field_1755 screen, then hands the result to
 * method_1507.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.core.MinecraftClientAccessor;
import net.minecraft.class_11684;
import net.minecraft.class_1291;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_338;
import net.minecraft.class_374;
import net.minecraft.class_4071;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4599;
import net.minecraft.class_500;
import net.minecraft.class_526;
import net.minecraft.class_6880;
import net.minecraft.class_7594;

import wish.client.ui.WishMultiplayerScreen;
import wish.client.ui.WishSingleplayerScreen;

public class MinecraftHelper {
    /**
     * Set once at class load and never reassigned, so every method here shares this single
     * instance.
     */
    private static final class_310 client = class_310.method_1551();

    public static float getTickDelta() {
        return client.method_61966().method_60637(true);
    }

    public static float getFrameDelta() {
        return client.method_61966().method_60638();
    }

    public static void openScreen(class_437 screen) {
        // Falls back to a fresh lookup if the static field was null when the class loaded.
        openScreenOn(client != null ? client : class_310.method_1551(), screen);
    }

    /**
     * Rewrites the requested screen before opening it. For example, passing a plain class_526
     * while field_1755 holds screen S opens new WishSingleplayerScreen(S) instead; any other
     * screen type is opened unchanged.
     */
    public static void openScreenOn(class_310 minecraft, class_437 screen) {
        if (minecraft == null) {
            minecraft = class_310.method_1551();
        }

        // Screens that are already WishSingleplayerScreen are excluded so they are not wrapped
        // again.
        if (screen instanceof class_526 && !(screen instanceof WishSingleplayerScreen)) {
            class_437 currentScreen = minecraft != null ? minecraft.field_1755 : null;
            // The replacement is built from the screen currently in field_1755.
            screen = new WishSingleplayerScreen(currentScreen);
        } else if (screen instanceof class_500 && !(screen instanceof WishMultiplayerScreen)) {
            class_437 currentScreen = minecraft != null ? minecraft.field_1755 : null;
            // Same swap for class_500, again built from the screen currently held in field_1755.
            screen = new WishMultiplayerScreen(currentScreen);
        }

        // With no instance available, the screen is silently not opened.
        if (minecraft != null) {
            minecraft.method_1507(screen);
        }
    }

    /**
     * Unlike openScreen, this has no fallback lookup, so a null client reaches getScreenOf and
     * throws there.
     */
    public static class_437 getCurrentScreen() {
        return getScreenOf(client);
    }

    public static class_437 getScreenOf(class_310 minecraft) {
        // A null argument throws NullPointerException.
        return minecraft.field_1755;
    }

    public static void setToasts(class_4071 manager) {
        client.method_18502(manager);
    }

    public static class_4071 getToasts() {
        return client.method_18506();
    }

    public static class_338 getChatHud() {
        return client.field_1705.method_1743();
    }

    public static class_7594 getNetworkSession() {
        return client.method_44714();
    }

    public static class_374 getToastManager() {
        return client.method_1566();
    }

    public static int getHudScale() {
        return client.field_1705.method_1738();
    }

    /**
     * Static call on class_329 that does not touch client at all.
     */
    public static class_2960 getStatusEffectId(class_6880<class_1291> effect) {
        return class_329.method_71644(effect);
    }

    public static class_276 getMainRenderTarget() {
        return client.method_1522();
    }

    public static class_276 getTrueMainRenderTarget() {
        // Works only if the MinecraftClientAccessor mixin is applied to class_310; otherwise the
        // cast throws ClassCastException.
        return ((MinecraftClientAccessor) client).getTrueMainRenderTarget();
    }

    /**
     * This and the next two methods all read through client.field_1773, so each one throws
     * NullPointerException if that field is null.
     */
    public static class_4184 getCamera() {
        return client.field_1773.method_19418();
    }

    public static class_308 getLightmapTextureManager() {
        return client.field_1773.method_71114();
    }

    public static class_11684 getGuiRenderer() {
        return client.field_1773.method_72911();
    }

    public static class_4599 getBufferBuilders() {
        return client.method_22940();
    }

    /**
     * Static call on class_310 itself, so it does not depend on the client instance.
     */
    public static boolean isOnMac() {
        return class_310.method_29611();
    }

    /**
     * This and the four methods below all delegate to client.field_1769, so each one needs that
     * field to be set.
     */
    public static void scheduleTerrainUpdate() {
        client.field_1769.method_3279();
    }

    public static void reloadWorldRenderer() {
        client.field_1769.method_3292();
    }

    public static int getRenderedChunkCount() {
        return client.field_1769.method_3246();
    }

    public static String getChunkDebugString() {
        return client.field_1769.method_3289();
    }

    public static String getEntityDebugString() {
        return client.field_1769.method_3272();
    }
}
