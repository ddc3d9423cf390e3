/*
 * Gathers static methods that each forward to one call, or a short chain of calls, on client
 * objects: cameras, entities, item stacks, key bindings, windows, screens, vertex consumers and
 * profiles. It keeps no fields or caches, so every method goes through its argument each time it
 * runs and reports that object's state at that moment. The key binding readers and addWidget cast
 * their argument to KeyMappingAccessor or ScreenAccessor, so they work only where those mixin
 * interfaces are applied to class_304 and class_437; elsewhere the cast throws ClassCastException.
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

/**
 * 游戏访问辅助类 - 集中封装对 Minecraft 底层 API 的访问
 */
public class GameAccess {

    // ==================== Entity Renderer Manager ====================

    /**
     * 获取渲染相机实体
     */
    public static class_1297 getRenderCameraEntity(@NotNull class_898 manager) {
        // Reads manager.field_4686 on every call instead of holding on to it, so the entity
        // returned follows whatever that field refers to when the method runs.
        return manager.field_4686.method_19331();
    }

    // ==================== Client Render Camera ====================

    /**
     * 检查当前镜头视角是否为第三人称
     */
    public static boolean isCameraThirdPerson(@NotNull class_310 client) {
        // Each of the four client-based camera readers fetches the camera again through
        // client.field_1773 and method_19418, so reading pitch and yaw takes two lookups; the
        // class_4184 overloads near the end take one camera directly.
        final class_4184 camera = client.field_1773.method_19418();
        return camera.method_19333();
    }

    /**
     * 获取镜头俯仰角
     */
    public static float getCameraPitch(@NotNull class_310 client) {
        final class_4184 camera = client.field_1773.method_19418();
        return camera.method_19330();
    }

    /**
     * 获取镜头偏航角
     */
    public static float getCameraYaw(@NotNull class_310 client) {
        final class_4184 camera = client.field_1773.method_19418();
        return camera.method_19329();
    }

    /**
     * 获取镜头旋转四元数
     */
    public static Quaternionf getCameraRotation(@NotNull class_310 client) {
        final class_4184 camera = client.field_1773.method_19418();
        // Hands back method_23767's result as is; this method makes no copy, so whether changing
        // the quaternion affects the camera depends on method_23767.
        return camera.method_23767();
    }

    // ==================== ItemStack Custom Data ====================

    /**
     * 检查物品堆是否有自定义数据
     */
    public static boolean hasCustomData(@NotNull class_1799 stack) {
        // Looks up the component keyed by class_9334.field_50075 and only tests it for null; the
        // value is typed Object and discarded, so its contents play no part in the answer.
        final Object customData = stack.method_58694(
            class_9334.field_50075
        );
        return customData != null;
    }

    /**
     * 检查物品是否有自定义数据（物品版本）
     */
    public static boolean itemHasCustomData(@NotNull class_1792 item) {
        // Builds a fresh class_1799 from the item on every call, so the answer describes a newly
        // constructed stack of that item, not any stack a player holds.
        final class_1799 stack = new class_1799(item);
        final Object customData = stack.method_58694(
            class_9334.field_50075
        );
        return customData != null;
    }

    // ==================== Player State ====================

    /**
     * 检查玩家是否正在观察者模式中
     */
    public static boolean isPlayerSpectating(@NotNull class_1657 player) {
        return player.method_68878();
    }

    /**
     * 绑定按键代码到 KeyBinding
     */
    public static void bindKeyCode(@NotNull class_304 keyBinding, int keyCode) {
        // Only keyCode comes from the caller; the other two class_11908 arguments are fixed at -1
        // and 0, and the key from method_15985 replaces the binding's key through method_1422.
        final class_3675.class_306 key = class_3675.method_15985(
            new class_11908(keyCode, -1, 0)
        );
        keyBinding.method_1422(key);
    }

    /**
     * 检查实体是否存活
     */
    public static boolean isEntityAlive(@NotNull class_1297 entity) {
        return entity.method_21751();
    }

    /**
     * 获取玩家指定槽位的物品
     */
    public static class_1799 getPlayerStack(
        @NotNull class_1657 player,
        int slotIndex
    ) {
        // How an out-of-range slotIndex is handled is decided by the inventory's method_5438, not
        // here.
        return player.method_31548().method_5438(slotIndex);
    }

    /**
     * 获取键绑定的按键代码
     */
    public static int getKeyBindingCode(@NotNull class_304 keyBinding) {
        // This cast throws ClassCastException unless the KeyMappingAccessor mixin is applied to
        // class_304.
        return ((KeyMappingAccessor) keyBinding).getKey().method_1444();
    }

    /**
     * 检查键绑定是否为鼠标按键
     */
    public static boolean isMouseKeyBinding(@NotNull class_304 keyBinding) {
        // Uses the same KeyMappingAccessor cast as getKeyBindingCode, and compares with == so it
        // is true only when method_1442 returns that very field_1672 object.
        return (
            ((KeyMappingAccessor) keyBinding).getKey().method_1442() ==
            class_3675.class_307.field_1672
        );
    }

    /**
     * 发送聊天消息
     */
    public static void sendChatMessage(
        @NotNull class_746 player,
        class_2561 message
    ) {
        player.method_7353(message, false);
    }

    /**
     * 检查游戏窗口是否聚焦
     *
     * @param client Minecraft 客户端
     * @return 游戏是否聚焦
     */
    public static boolean isGameFocused(@NotNull class_310 client) {
        return client.method_1569();
    }

    /**
     * 获取窗口宽度
     */
    public static int getWindowWidth(@NotNull class_310 client) {
        // The window size readers all call method_22683 afresh, so after a resize they report the
        // new values with no refresh step.
        return client.method_22683().method_4486();
    }

    /**
     * 获取窗口高度
     */
    public static int getWindowHeight(@NotNull class_310 client) {
        return client.method_22683().method_4502();
    }

    /**
     * 获取缩放后窗口宽度
     */
    public static int getScaledWindowWidth(@NotNull class_310 client) {
        return client.method_22683().method_4480();
    }

    /**
     * 获取缩放后窗口高度
     */
    public static int getScaledWindowHeight(@NotNull class_310 client) {
        return client.method_22683().method_4507();
    }

    /**
     * 获取 GUI 缩放值
     */
    public static double getGuiScale(@NotNull class_310 client) {
        return client.method_22683().method_4495();
    }

    /**
     * 获取渲染宽度
     */
    public static int getRenderWidth(@NotNull class_310 client) {
        // Reads field_1482 and field_1481 of method_1522's result directly, a different source
        // from the method_22683 readers, so these sizes are not tied to getWindowWidth and
        // getWindowHeight by anything here.
        return client.method_1522().field_1482;
    }

    /**
     * 获取渲染高度
     */
    public static int getRenderHeight(@NotNull class_310 client) {
        return client.method_1522().field_1481;
    }

    /**
     * 获取物品堆的数量
     */
    public static int getItemCount(@NotNull class_1799 stack) {
        return stack.method_7947();
    }

    /**
     * 获取主手物品
     */
    public static class_1799 getMainHandStack(@NotNull class_1309 entity) {
        return entity.method_6047();
    }

    /**
     * 获取载具实体
     */
    public static class_1297 getVehicleEntity(@NotNull class_1297 entity) {
        return entity.method_5854();
    }

    /**
     * 获取玩家能力
     */
    public static Object getAbilities(@NotNull class_1657 player) {
        // Typed as Object, so callers must cast the result before using any of its members.
        return player.method_31549();
    }

    /**
     * 设置实体 Pitch
     */
    public static void setPitch(@NotNull class_1297 entity, float pitch) {
        entity.method_36457(pitch);
    }

    /**
     * 获取实体 Pitch
     */
    public static float getPitch(@NotNull class_1297 entity) {
        return entity.method_36455();
    }

    /**
     * 设置实体 Yaw
     */
    public static void setYaw(@NotNull class_1297 entity, float yaw) {
        entity.method_36456(yaw);
    }

    /**
     * 获取实体 Yaw
     */
    public static float getYaw(@NotNull class_1297 entity) {
        return entity.method_36454();
    }

    /**
     * 获取玩家背包（InventoryPlayer）
     */
    public static class_1263 getPlayerInventory(@NotNull class_1657 player) {
        return player.method_31548();
    }

    /**
     * 检查 ItemStack 是否为空
     */
    public static boolean isItemEmpty(class_1799 stack) {
        // Unlike most methods here the parameter has no @NotNull, yet a null stack still throws
        // NullPointerException when method_7960 is invoked on it.
        return stack.method_7960();
    }

    public static int getLevelValue(class_1541 beacon) {
        return beacon.method_6969();
    }

    // ==================== GUI factories ====================

    /**
     * 通过 Mixin 访问器添加可渲染/组件到 Screen
     */
    public static <T extends class_364 & class_4068 & class_6379> T addWidget(
        @NotNull class_437 screen,
        T widget
    ) {
        // The widget's type bound (class_364, class_4068 and class_6379 together) is what lets one
        // object go into all three lists. Each list gets it separately and nothing checks for an
        // existing entry, so passing the same widget twice adds it again wherever a list allows
        // duplicates.
        ScreenAccessor accessor = (ScreenAccessor) screen;
        accessor.getRenderables().add(widget);
        accessor.getChildren().add(widget);
        accessor.getNarratables().add(widget);
        return widget;
    }

    private static int getButtonX(class_4185 button) {
        return button.method_46426();
    }

    private static int getButtonY(class_4185 button) {
        return button.method_46427();
    }

    private static void setButtonX(class_4185 button, int x) {
        button.method_46421(x);
    }

    private static void setButtonY(class_4185 button, int y) {
        button.method_46419(y);
    }

    private static int getSlotX(class_1735 slot) {
        return slot.field_7873;
    }

    private static int getSlotY(class_1735 slot) {
        return slot.field_7872;
    }

    private static class_1799 getSlotStack(class_1735 slot) {
        return slot.method_7677();
    }

    /**
     * 获取当前客户端的 GameProfile
     * @param client Minecraft 客户端
     * @return 游戏配置文件
     */
    public static GameProfile getGameProfile(class_310 client) {
        return client.method_53462();
    }

    /**
     * 检查是否在线服务器上
     * @param client Minecraft 客户端
     * @return 是否在线服务器
     */
    public static boolean isOnOnlineServer(class_310 client) {
        class_642 serverInfo = client.method_1558();

        // Without this check a client with no current server info would throw NullPointerException
        // on method_52811; returning false counts that case as not online.
        if (serverInfo == null) {
            return false;
        }

        return serverInfo.method_52811();
    }

    /**
     * 获取玩家皮肤纹理
     *
     * @param playerListEntry 玩家列表实体
     * @return 玩家皮肤纹理的 ResourceLocation
     */
    public static class_2960 getSkinTexture(class_640 playerListEntry) {
        // Chains method_52810, comp_1626 and comp_3627 with no null checks, so a null at any step
        // throws NullPointerException.
        return playerListEntry.method_52810().comp_1626().comp_3627();
    }

    public static class_846.class_851[] getBlockDamageStages(
        class_769 worldRenderer
    ) {
        // Returns the array field itself, not a copy, so storing into an element of the returned
        // array changes worldRenderer's array.
        return worldRenderer.field_4150;
    }

    public static class_4588 putVertex(
        class_4588 consumer,
        float x,
        float y,
        float z
    ) {
        // The vertex writers each return the consumer's own return value, so calls nest as
        // putColor(putVertex(c, x, y, z), r, g, b, a); which attributes a vertex needs, and their
        // order, is up to class_4588.
        return consumer.method_22912(x, y, z);
    }

    public static class_4588 putNormal(
        class_4588 consumer,
        float x,
        float y,
        float z
    ) {
        return consumer.method_22914(x, y, z);
    }

    public static class_4588 putColor(
        class_4588 consumer,
        float r,
        float g,
        float b,
        float a
    ) {
        return consumer.method_22915(r, g, b, a);
    }

    public static class_4588 putUv(
        class_4588 consumer,
        float u,
        float v
    ) {
        return consumer.method_22913(u, v);
    }

    public static class_4588 putOverlay(
        class_4588 consumer,
        int overlay
    ) {
        return consumer.method_60803(overlay);
    }

    // ==================== Camera Position ====================

    /**
     * 获取镜头位置
     *
     * @param camera 镜头
     * @return 镜头位置
     */
    public static class_243 getCameraPosition(class_4184 camera) {
        // These take the camera directly, so one class_4184 can serve several reads;
        // getCameraYawValue and getCameraPitchValue call the same method_19329 and method_19330 as
        // getCameraYaw and getCameraPitch.
        return camera.method_71156();
    }

    // class_4184 yaw/pitch helpers
    public static float getCameraYawValue(class_4184 camera) {
        return camera.method_19329();
    }

    public static float getCameraPitchValue(class_4184 camera) {
        return camera.method_19330();
    }

    /**
     * 获取镜头实体
     *
     * @param camera 镜头
     * @return 镜头实体
     */
    public static class_1297 getCameraEntity(class_4184 camera) {
        return camera.method_19331();
    }

    // ==================== Game Profile ====================

    /**
     * 获取 GameProfile 的 ID
     *
     * @param profile 游戏配置文件
     * @return UUID
     */
    public static UUID getProfileId(GameProfile profile) {
        return profile.id();
    }

    /**
     * 获取 GameProfile 的用户名
     *
     * @param profile 游戏配置文件
     * @return 用户名
     */
    public static String getProfileName(GameProfile profile) {
        return profile.name();
    }
}
