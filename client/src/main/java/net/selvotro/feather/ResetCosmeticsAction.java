/*
 * Carries the cosmetic names to reset, serialized under "cosmetics", and reports
 * RESET_COSMETICS_SETTINGS as its action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 重置饰品设置
 */
public class ResetCosmeticsAction implements ActionProvider {

    // 使用SerializedName注解指定JSON序列化时的字段名
    @SerializedName("cosmetics")
    @NotNull
    // 饰品列表
    private final List<String> cosmetics;

    public ResetCosmeticsAction(@NotNull List<String> cosmetics) {
        this.cosmetics = cosmetics;
    }

    @NotNull
    public List<String> getCosmetics() {
        // Returns the stored list itself, not a copy, so changes made by the caller affect what
        // gets serialized.
        return this.cosmetics;
    }

    /**
     * 获取操作类型
     *
     * @return 操作类型，此处为RESET_COSMETICS_SETTINGS
     */
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RESET_COSMETICS_SETTINGS;
    }
}
