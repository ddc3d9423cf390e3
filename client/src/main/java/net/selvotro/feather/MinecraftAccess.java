/*
 * Wraps calls and field reads on the game's client classes in static methods covering entities,
 * the camera, the window, key bindings, item stacks, screens, server data, profiles and vertex
 * consumers. The class keeps no state. Most methods are a single expression that forwards to their
 * argument or to MinecraftHelper; the main exceptions are the null check in isOnRemoteServer and
 * the three list insertions in addWidgetToScreen. Key-binding and screen helpers reach members
 * through casts to KeyMappingAccessor and ScreenAccessor.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.feather.mixin.core.KeyMappingAccessor;
import net.selvotro.feather.mixin.core.ScreenAccessor;
import net.minecraft.class_11908;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_4068;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4588;
import net.minecraft.class_6379;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_769;
import net.minecraft.class_846;
import net.minecraft.class_898;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;

public class MinecraftAccess {
    /**
     * Reads the camera entity from field_4686 of the given manager, not from MinecraftHelper
     * like the camera getters below.
     */
    public static class_1297 getCameraEntity(@NotNull class_898 rendererManager) {
        // field_4686 is dereferenced without a null check, so a manager whose field_4686 is null
        // throws NullPointerException.
        return rendererManager.field_4686.method_19331();
    }
    /**
     * This and the next three camera getters ignore the minecraft argument and always read
     * MinecraftHelper.getCamera().
     */
    public static boolean isThirdPersonCamera(@NotNull class_310 minecraft) {
        return MinecraftHelper.getCamera().method_19333();
    }
    public static float getCameraPitch(@NotNull class_310 minecraft) {
        return MinecraftHelper.getCamera().method_19330();
    }
    public static float getCameraYaw(@NotNull class_310 minecraft) {
        return MinecraftHelper.getCamera().method_19329();
    }
    public static Quaternionf getCameraRotation(@NotNull class_310 minecraft) {
        return MinecraftHelper.getCamera().method_23767();
    }
    /**
     * True exactly when the stack's method_58694 lookup of class_9334.field_50075 is non-null; the
     * component value itself is discarded.
     */
    public static boolean hasDataComponent(@NotNull class_1799 is) {
        return is.method_58694(class_9334.field_50075) != null;
    }
    /**
     * Builds a new class_1799 from the item on every call so that the same lookup as
     * hasDataComponent can run; nothing is cached.
     */
    public static boolean hasItemDataComponent(@NotNull class_1792 item) {
        return new class_1799(item).method_58694(class_9334.field_50075) != null;
    }
    public static boolean isPlayerFlying(@NotNull class_1657 player) {
        return player.method_68878();
    }
    /**
     * Wraps keyCode with the fixed arguments -1 and 0 in a new class_11908 and converts it through
     * class_3675.method_15985. It then hands the result to the binding's method_1422.
     */
    public static void setKeyCode(@NotNull class_304 key, int keyCode) {
        key.method_1422(class_3675.method_15985(new class_11908(keyCode, -1, 0)));
    }
    public static boolean isEntitySpectator(@NotNull class_1297 entity) {
        return entity.method_21751();
    }
    /**
     * Passes the slot unchanged to InventoryUtil.getHotbarStack, together with the player's
     * method_31548 result, so that helper decides which slot values are accepted.
     */
    public static class_1799 getInventoryStack(@NotNull class_1657 player, int slot) {
        return InventoryUtil.getHotbarStack(player.method_31548(), slot);
    }
    /**
     * Reads the key through the KeyMappingAccessor cast, which throws ClassCastException if the
     * runtime binding class does not implement that interface.
     */
    public static int getKeyCode(@NotNull class_304 keyBinding) {
        return ((KeyMappingAccessor) keyBinding).getKey().method_1444();
    }
    /**
     * Compares the key's method_1442 value to class_3675.class_307.field_1672 by reference.
     */
    public static boolean isMouseKey(@NotNull class_304 keyBinding) {
        return ((KeyMappingAccessor) keyBinding).getKey().method_1442() == class_3675.class_307.field_1672;
    }
    /**
     * The second argument to method_7353 is always false here.
     */
    public static void sendActionBar(@NotNull class_746 player, class_2561 message) {
        player.method_7353(message, false);
    }
    public static boolean isIntegratedServerRunning(@NotNull class_310 minecraft) {
        return minecraft.method_1569();
    }
    /**
     * Each window getter calls method_22683() anew instead of holding on to its result, so values
     * reflect whatever that call returns at the time.
     */
    public static int getWindowWidth(@NotNull class_310 minecraft) {
        return minecraft.method_22683().method_4486();
    }
    public static int getWindowHeight(@NotNull class_310 minecraft) {
        return minecraft.method_22683().method_4502();
    }
    public static int getGuiScale(@NotNull class_310 minecraft) {
        return minecraft.method_22683().method_4480();
    }
    public static int getFramebufferWidth(@NotNull class_310 minecraft) {
        return minecraft.method_22683().method_4507();
    }
    public static double getGuiScaleFactor(@NotNull class_310 minecraft) {
        return minecraft.method_22683().method_4495();
    }
    /**
     * Both mouse getters ignore the argument and return fields of
     * MinecraftHelper.getMainRenderTarget().
     */
    public static int getMouseX(@NotNull class_310 minecraft) {
        return MinecraftHelper.getMainRenderTarget().field_1482;
    }
    public static int getMouseY(@NotNull class_310 minecraft) {
        return MinecraftHelper.getMainRenderTarget().field_1481;
    }
    public static int getStackCount(@NotNull class_1799 stack) {
        return stack.method_7947();
    }
    public static class_1799 getMainHandItem(@NotNull class_1309 player) {
        return player.method_6047();
    }
    public static class_1297 getVehicle(@NotNull class_1297 entity) {
        return entity.method_5854();
    }
    /**
     * The result is typed as Object, so callers must cast it before using it.
     */
    public static Object getAbilities(@NotNull class_1657 player) {
        return player.method_31549();
    }
    public static void setPitch(@NotNull class_1297 entity, float xRot) {
        entity.method_36457(xRot);
    }
    public static float getPitch(@NotNull class_1297 entity) {
        return entity.method_36455();
    }
    public static void setYaw(@NotNull class_1297 entity, float yRot) {
        entity.method_36456(yRot);
    }
    public static float getYaw(@NotNull class_1297 entity) {
        return entity.method_36454();
    }
    public static class_1263 getInventory(@NotNull class_1657 player) {
        return player.method_31548();
    }
    public static boolean isStackEmpty(class_1799 itemStack) {
        return itemStack.method_7960();
    }
    public static int getFuseTime(class_1541 primedTnt) {
        return primedTnt.method_6969();
    }
    /**
     * Inserts the element into the renderables, children and narratables lists in that order, then
     * returns it with its full type. The intersection bound on T guarantees both casts succeed.
     */
    public static <T extends class_364 & class_4068 & class_6379> T addWidgetToScreen(@NotNull class_437 screen, T element) {
        var accessor = (ScreenAccessor) screen;
        accessor.getRenderables().add((class_4068)element);
        accessor.getChildren().add(element);
        accessor.getNarratables().add((class_6379) element);
        return element;
    }
    private static int getButtonX(class_4185 button) {
        return button.method_46426();
    }
    private static int getButtonY(class_4185 button) {
        return button.method_46427();
    }
    private static void setButtonX(class_4185 button, int value) {
        button.method_46421(value);
    }
    private static void setButtonY(class_4185 button, int value) {
        button.method_46419(value);
    }
    private static int getSlotX(class_1735 slot) {
        return slot.field_7873;
    }
    private static int getSlotY(class_1735 slot) {
        return slot.field_7872;
    }
    private static class_1799 getSlotItem(class_1735 slot) {
        return slot.method_7677();
    }
    public static GameProfile getGameProfile(class_310 minecraft) {
        return minecraft.method_53462();
    }
    /**
     * A null method_1558 result short-circuits to false before method_52811 is called on it.
     */
    public static boolean isOnRemoteServer(class_310 minecraft) {
        class_642 serverData = minecraft.method_1558();
        return serverData != null && serverData.method_52811();
    }
    /**
     * Chains method_52810, comp_1626 and comp_3627 with no null checks, so a null at any step
     * throws NullPointerException.
     */
    public static class_2960 getSkinTexture(class_640 playerInfo) {
        return playerInfo.method_52810().comp_1626().comp_3627();
    }
    /**
     * Returns the field's own array, not a copy, so writes through it change viewArea.field_4150
     * directly.
     */
    public static class_846.class_851[] getSectionArray(class_769 viewArea) {
        return viewArea.field_4150;
    }
    /**
     * These vertex helpers return whatever the underlying class_4588 call returns, so callers can
     * chain them just as they would on the consumer itself.
     */
    public static class_4588 addVertex(class_4588 consumer, float x, float y, float z) {
        return consumer.method_22912(x, y, z);
    }
    public static class_4588 setNormal(class_4588 consumer, float x, float y, float z) {
        return consumer.method_22914(x, y, z);
    }
    public static class_4588 setColor(class_4588 consumer, float r, float g, float b, float a) {
        return consumer.method_22915(r, g, b, a);
    }
    public static class_4588 setUv(class_4588 consumer, float u, float v) {
        return consumer.method_22913(u, v);
    }
    public static class_4588 setLight(class_4588 consumer, int light) {
        return consumer.method_60803(light);
    }
    /**
     * From here on the class_4184 getters read the camera they are given, unlike the earlier
     * class_310 camera getters that go through MinecraftHelper.getCamera().
     */
    public static class_243 getCameraPos(class_4184 camera) {
        return camera.method_71156();
    }
    public static float getCameraYawValue(class_4184 camera) {
        return camera.method_19329();
    }
    public static float getCameraPitchValue(class_4184 camera) {
        return camera.method_19330();
    }
    public static class_1297 getCameraEntityValue(class_4184 camera) {
        return camera.method_19331();
    }
    public static UUID getProfileId(GameProfile gameProfile) {
        return gameProfile.id();
    }
    public static String getProfileName(GameProfile gameProfile) {
        return gameProfile.name();
    }
}
