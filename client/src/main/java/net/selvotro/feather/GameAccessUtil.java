/*
 * Gathers static wrappers that each forward to one game call or field read on the object passed
 * in, so callers reach client, camera, entity, item stack, key binding, screen and vertex consumer
 * members through one class. The methods share no state and need no call order, and most hand back
 * the game's result unchanged. A few add logic of their own: null or range checks in
 * canRenderOver, getArmorStack and isRealmServer, a fixed argument in setKeyCode and
 * sendChatMessage, and list updates in addDrawableChild.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_11908;
import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_4068;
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
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Static wrappers that route client and game-object access through one class.
 */
public class GameAccessUtil {

    // class_898

    public static class_1297 getRenderCameraEntity(@NotNull class_898 dispatcher) {
        return dispatcher.field_4686.method_19331();
    }

    // class_310

    public static boolean isThirdPersonView(@NotNull class_310 client) {
        // Reads through the method_19418 result of client.field_1773. The three camera getters
        // below take the same path and differ only in the final call.
        return client.field_1773.method_19418().method_19333();
    }

    public static float getCameraYaw(@NotNull class_310 client) {
        return client.field_1773.method_19418().method_19330();
    }

    public static float getCameraPitch(@NotNull class_310 client) {
        return client.field_1773.method_19418().method_19329();
    }

    public static Quaternionf getCameraRotation(@NotNull class_310 client) {
        return client.field_1773.method_19418().method_23767();
    }

    // class_1799

    public static boolean hasComponent(@NotNull class_1799 stack) {
        // True when the stack holds a non-null value for this one component.
        return stack.method_58694(class_9334.field_50075) != null;
    }

    public static boolean hasComponent(@NotNull class_1792 item) {
        // Checks a newly built stack of the item, not any existing stack.
        return new class_1799(item).method_58694(class_9334.field_50075) != null;
    }

    // class_1657

    public static boolean isFlying(@NotNull class_1657 player) {
        return player.method_68878();
    }

    public static void setKeyCode(@NotNull class_304 keyBinding, int keyCode) {
        // Only the key code is caller-supplied. The other two arguments are fixed at -1 and 0.
        keyBinding.method_1422(class_3675.method_15985(new class_11908(keyCode, -1, 0)));
    }

    // class_1297

    public static boolean isPushable(@NotNull class_1297 entity) {
        return entity.method_21751();
    }

    // class_1661

    public static class_1799 getHotbarStack(@NotNull class_1657 player, int slot) {
        // Passes the same object that getInventory returns to PlayerInventoryUtil; slot gets no
        // range check here.
        return PlayerInventoryUtil.getHotbarStack(player.method_31548(), slot);
    }

    // class_304

    public static int getKeyCode(@NotNull class_304 keyBinding) {
        // Reads the bound key through the mixin accessor, so the binding must be the game's own
        // key mapping type.
        return ((net.selvotro.feather.mixin.core.KeyMappingAccessor) keyBinding).getKey().method_1444();
    }

    public static boolean isMouseBinding(@NotNull class_304 keyBinding) {
        // Compares the bound key's method_1442 value by reference with
        // class_3675.class_307.field_1672; any other value gives false.
        return ((net.selvotro.feather.mixin.core.KeyMappingAccessor) keyBinding).getKey().method_1442() == class_3675.class_307.field_1672;
    }

    // class_746

    public static void sendChatMessage(@NotNull class_746 player, class_2561 message) {
        // The second argument is fixed at false, so callers cannot choose it.
        player.method_7353(message, false);
    }

    // class_310

    public static boolean isWindowActive(@NotNull class_310 client) {
        return client.method_1569();
    }

    public static int getWindowWidth(@NotNull class_310 client) {
        // The raw and scaled size getters and getGuiScale all read from the same method_22683
        // object, each through a different call on it.
        return client.method_22683().method_4486();
    }

    public static int getWindowHeight(@NotNull class_310 client) {
        return client.method_22683().method_4502();
    }

    public static int getScaledWidth(@NotNull class_310 client) {
        return client.method_22683().method_4480();
    }

    public static int getScaledHeight(@NotNull class_310 client) {
        return client.method_22683().method_4507();
    }

    public static double getGuiScale(@NotNull class_310 client) {
        return client.method_22683().method_4495();
    }

    // class_276

    public static int getFramebufferWidth(@NotNull class_310 client) {
        // Width and height are read as plain fields of the method_1522 result, not through method
        // calls.
        return client.method_1522().field_1482;
    }

    public static int getFramebufferHeight(@NotNull class_310 client) {
        return client.method_1522().field_1481;
    }

    // class_1799

    public static int getStackCount(@NotNull class_1799 stack) {
        return stack.method_7947();
    }

    // class_1309

    public static class_1799 getMainHandStack(@NotNull class_1309 entity) {
        return entity.method_6047();
    }

    // class_1297

    public static class_1297 getVehicle(@NotNull class_1297 entity) {
        return entity.method_5854();
    }

    // class_1657

    public static Object getAbilities(@NotNull class_1657 player)  {
        // Typed as Object, so callers must cast the result.
        return player.method_31549();
    }

    // class_1297

    public static void setPitch(@NotNull class_1297 entity, float pitch) {
        // The yaw and pitch setters pass values straight through with no clamping or wrapping, so
        // a yaw of 450 reaches the entity as 450.
        entity.method_36457(pitch);
    }

    public static float getPitch(@NotNull class_1297 entity) {
        return entity.method_36455();
    }

    public static void setYaw(@NotNull class_1297 entity, float yaw) {
        entity.method_36456(yaw);
    }

    public static float getYaw(@NotNull class_1297 entity) {
        return entity.method_36454();
    }

    // class_1657

    public static class_1263 getInventory(@NotNull class_1657 player) {
        return player.method_31548();
    }

    // class_1799

    public static boolean isEmpty(class_1799 stack) {
        // Unlike canRenderOver below, this has no null check, so a null stack throws
        // NullPointerException.
        return stack.method_7960();
    }

    /**
     * A cosmetic is drawn over a slot only while the slot holds nothing.
     */
    public static boolean canRenderOver(@Nullable class_1799 stack) {
        // A null stack counts as empty, such as the null that getArmorStack gives for an
        // out-of-range index.
        return stack == null || stack.method_7960();
    }

    /**
     * The worn armor stack by armor index: 0 boots, 1 leggings, 2 chestplate, 3 helmet.
     */
    @Nullable
    public static class_1799 getArmorStack(class_1657 player, int index) {
        // Rejects a null player and any index outside 0 to 3 before the array lookup, so
        // slots[index] never goes out of bounds; index 4 or -1 returns null.
        if (player == null || index < 0 || index > 3) {
            return null;
        }

        // Array position equals the armor index, e.g. index 2 selects class_1304.field_6174. The
        // array is rebuilt on each call.
        final class_1304[] slots = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};
        return player.method_6118(slots[index]);
    }

    // class_1541

    public static int getAmount(class_1541 orb) {
        return orb.method_6969();
    }

    // class_437

    public static <T extends class_364 & class_4068 & class_6379> T addDrawableChild(@NotNull class_437 screen, T widget) {
        // The same widget is added to the renderable, child and narratable lists, then returned
        // for chaining.
        net.selvotro.feather.mixin.core.ScreenAccessor screenAccessor = (net.selvotro.feather.mixin.core.ScreenAccessor) screen;
        // Casting to the mixin accessor needs the screen to implement ScreenAccessor at run time,
        // or a ClassCastException is thrown before any list changes.
        screenAccessor.getRenderables().add(widget);
        screenAccessor.getChildren().add(widget);
        screenAccessor.getNarratables().add(widget);
        return widget;
    }

    // class_4185

    private static int getX(class_4185 button) {
        return button.method_46426();
    }

    private static int getY(class_4185 button) {
        return button.method_46427();
    }

    private static void setX(class_4185 button, int x) {
        button.method_46421(x);
    }

    private static void setY(class_4185 button, int y) {
        button.method_46419(y);
    }

    /**
     * Slot coordinates are read straight from the fields field_7873 and field_7872.
     */
    private static int getSlotX(class_1735 slot) {
        return slot.field_7873;
    }

    private static int getSlotY(class_1735 slot) {
        return slot.field_7872;
    }

    private static class_1799 getSlotStack(class_1735 slot) {
        return slot.method_7677();
    }

    public static GameProfile getGameProfile(class_310 client) {
        return client.method_53462();
    }

    public static boolean isRealmServer(class_310 client) {
        // Returns false when there is no current server info.
        class_642 serverInfo = client.method_1558();
        return serverInfo != null && serverInfo.method_52811();
    }

    // class_640

    public static class_2960 getSkinTexture(class_640 playerListEntry) {
        // Chains three calls with no null checks, so a null at any step throws
        // NullPointerException.
        return playerListEntry.method_52810().comp_1626().comp_3627();
    }

    // class_769

    public static class_846.class_851[] getModelParts(class_769 model) {
        // Hands back the model's own array reference, so writes to its elements change
        // model.field_4150 itself.
        return model.field_4150;
    }

    // class_4588

    public static class_4588 vertex(class_4588 consumer, float x, float y, float z) {
        // Each vertex helper returns what the consumer call returns, so calls can nest, e.g.
        // color(vertex(c, x, y, z), 1, 1, 1, 1).
        return consumer.method_22912(x, y, z);
    }

    public static class_4588 normal(class_4588 consumer, float x, float y, float z) {
        return consumer.method_22914(x, y, z);
    }

    public static class_4588 color(class_4588 consumer, float red, float green, float blue, float alpha) {
        return consumer.method_22915(red, green, blue, alpha);
    }

    public static class_4588 texture(class_4588 consumer, float u, float v) {
        return consumer.method_22913(u, v);
    }

    public static class_4588 light(class_4588 consumer, int light) {
        // Takes the light as one packed int rather than separate channels.
        return consumer.method_60803(light);
    }
}
