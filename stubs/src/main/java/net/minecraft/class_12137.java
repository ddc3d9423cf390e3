// Stand-in for the game class net.minecraft.class_12137 (intermediary name), a texture sampler: a plain stand-in written
// from the client's uses of it; it holds the addressing and filtering it was made with.
package net.minecraft;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

public class class_12137 {
    private final AddressMode addressU;
    private final AddressMode addressV;
    private final FilterMode minFilter;
    private final FilterMode magFilter;
    private final boolean mipmaps;
    public class_12137() { this(null, null, null, null, false); }
    public class_12137(AddressMode addressU, AddressMode addressV, FilterMode minFilter, FilterMode magFilter, boolean mipmaps) {
        this.addressU = addressU;
        this.addressV = addressV;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.mipmaps = mipmaps;
    }
    public Object method_75286() { return null; }
    public Object method_75287() { return null; }
}
