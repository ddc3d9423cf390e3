/*
 * Lists the cosmetic slots, each bound to a Gson serialized name and a version number, which is 1
 * for every constant; slugs convert to and from constants through one shared SerializedEnumMapper.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public enum CosmeticSlot {
    @SerializedName("module") MODULE(1),
    @SerializedName("background") BACKGROUND(1),
    @SerializedName("nametag") NAMETAG(1),
    @SerializedName("flavor") FLAVOR(1);

    private static final SerializedEnumMapper<CosmeticSlot> SERDE = new SerializedEnumMapper<>(CosmeticSlot.class);

    private final int version;

    CosmeticSlot(final int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public String getSlug() {
        return SERDE.getSerializedName(this);
    }

    @Nullable
    public static CosmeticSlot fromSlug(final String slug) {
        return SERDE.fromSerializedName(slug);
    }
}
