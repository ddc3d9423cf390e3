/*
 * Keeps a Java-side copy of OpenGL texture state: the active unit, per-unit bindings for eight
 * texture targets, per-unit sampler bindings, and per-texture filter, wrap and mip-level
 * parameters. The onExternal hooks update this copy only while FGlStateShadow.useShadow() is true.
 * The getShadow readers return the copy when useShadowForRead() allows it, and otherwise query the
 * driver. verifyTextureUnits compares the copy against driver queries and overwrites an entry
 * whenever the validator returns true for it. A parameter set by texture name is recorded only
 * once that texture's target is known from a bind or create call.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.selvotro.feather.renderer.opengl.shadow.FGlStateShadow;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryUtil;

import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T;
import static org.lwjgl.opengl.GL11.glGetInteger;
import static org.lwjgl.opengl.GL11.glGetTexParameteri;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_3D;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_BASE_LEVEL;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL;
import static org.lwjgl.opengl.GL13.GL_ACTIVE_TEXTURE;
import static org.lwjgl.opengl.GL13.GL_TEXTURE0;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_X;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Y;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Z;
import static org.lwjgl.opengl.GL13.glActiveTexture;
import static org.lwjgl.opengl.GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS;
import static org.lwjgl.opengl.GL30.GL_TEXTURE_2D_ARRAY;
import static org.lwjgl.opengl.GL31.GL_TEXTURE_RECTANGLE;
import static org.lwjgl.opengl.GL32.GL_TEXTURE_2D_MULTISAMPLE;
import static org.lwjgl.opengl.GL32.GL_TEXTURE_2D_MULTISAMPLE_ARRAY;
import static org.lwjgl.opengl.GL33.GL_SAMPLER_BINDING;
import static org.lwjgl.opengl.GL40.GL_TEXTURE_CUBE_MAP_ARRAY;

public final class TextureBindingShadow {
    private TextureBindingShadow() {}

    /**
     * Holds the GL_TEXTURE0-based enum, not a unit index, so every reader subtracts GL_TEXTURE0
     * first.
     */
    private static int activeTexture = GL_TEXTURE0;
    /**
     * Each binding list is indexed by unit number and grows on demand. An index past the end reads
     * as 0, meaning unbound.
     */
    private static final IntArrayList texture2dBindings = new IntArrayList(32);
    private static final IntArrayList texture3dBindings = new IntArrayList(32);
    private static final IntArrayList cubeMapBindings = new IntArrayList(32);
    private static final IntArrayList textureArrayBindings = new IntArrayList(32);
    private static final IntArrayList rectangleBindings = new IntArrayList(32);
    private static final IntArrayList multisampleBindings = new IntArrayList(32);
    private static final IntArrayList multisampleArrayBindings = new IntArrayList(32);
    private static final IntArrayList cubeMapArrayBindings = new IntArrayList(32);
    /**
     * Keyed by unit. A missing key reads as 0 through fastutil's default return value.
     */
    private static final Int2IntOpenHashMap samplerBindings = new Int2IntOpenHashMap();

    /**
     * Uses the same packing as readMipLevels, so 1000L puts 0 in the upper (base) half and 1000 in
     * the lower (max) half.
     */
    private static final long defaultMipLevels = 1000L;
    // GL_NEAREST_MIPMAP_LINEAR min, GL_LINEAR mag, GL_REPEAT wrap S/T
    private static final long defaultFilters = 2954687915441071874L;

    // GL_LINEAR min, GL_LINEAR mag, GL_CLAMP_TO_EDGE wrap S/T
    private static final long rectangleDefaultFilters = -9137943079410391551L;

    /**
     * These eight targets are the ones checked by verifyUnit and sized by countTrackedUnits.
     */
    private static final int[] trackedTargets = {
        GL_TEXTURE_2D, GL_TEXTURE_3D, GL_TEXTURE_CUBE_MAP,
        GL_TEXTURE_2D_ARRAY, GL_TEXTURE_RECTANGLE,
        GL_TEXTURE_2D_MULTISAMPLE, GL_TEXTURE_2D_MULTISAMPLE_ARRAY, GL_TEXTURE_CUBE_MAP_ARRAY
    };

    private static final int minUnitCount = 32;

    /**
     * With allUnits false, only the currently active unit is checked. With allUnits true, every
     * unit up to the computed count is checked.
     */
    static void verifyTextureUnits(String site, boolean allUnits) {
        int active = glGetInteger(GL_ACTIVE_TEXTURE);
        if (GlStateShadowValidator.reportFloatMismatch(site, "activeTexture", activeTexture, active)) {
            activeTexture = active;
        }

        if (!allUnits) {
            verifyUnit(site, active - GL_TEXTURE0);
            return;
        }

        // Checks at least 32 units, or more if the shadow tracks more, but never more than the
        // driver supports. For example, a driver limit of 192 with 5 tracked units gives 32
        // checks.
        int units = Math.min(glGetInteger(GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS), Math.max(minUnitCount, countTrackedUnits()));
        for (int unit = 0; unit < units; unit++) {
            // Sampler and binding queries read the active unit's state, so each unit has to be
            // made active before it is checked.
            glActiveTexture(GL_TEXTURE0 + unit);
            verifyUnit(site, unit);
        }
        // Restores the driver's original unit, which is also the value the shadow now holds.
        glActiveTexture(active);
    }

    /**
     * Returns the highest unit index in use plus one, taken across all binding lists and sampler
     * keys.
     */
    private static int countTrackedUnits() {
        int units = 0;
        for (int target : trackedTargets) {
            units = Math.max(units, getBindings(target).size());
        }
        for (int unit : samplerBindings.keySet()) {
            units = Math.max(units, unit + 1);
        }
        return units;
    }

    private static void verifyUnit(String site, int unit) {
        GLCapabilities capabilities = GL.getCapabilities();
        for (int target : trackedTargets) {
            // Cube map array bindings cannot be queried without GL 4.0 or the ARB extension, so
            // that target is skipped.
            if (target == GL_TEXTURE_CUBE_MAP_ARRAY && !capabilities.OpenGL40 && !capabilities.GL_ARB_texture_cube_map_array) {
                continue;
            }
            verifyBinding(site, unit, target);
        }
        if (capabilities.OpenGL33 || capabilities.GL_ARB_sampler_objects) {
            int sampler = glGetInteger(GL_SAMPLER_BINDING);
            if (GlStateShadowValidator.reportFloatMismatch(site, "sampler[" + unit + "]", samplerBindings.get(unit), sampler)) {
                setSampler(unit, sampler);
            }
        }
    }

    /**
     * Checks one target on one unit in three stages: the binding itself, then the filter and wrap
     * fields, then (for a bound texture only) the base and max mip levels.
     */
    private static void verifyBinding(String site, int unit, int target) {
        IntArrayList bindings = getBindings(target);
        int texture = glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        // Produces a label such as "texture[0xde1][3]": the target in hex, then the unit.
        String state = "texture[0x" + Integer.toHexString(target) + "][" + unit + "]";
        if (GlStateShadowValidator.reportFloatMismatch(site, state, getBinding(bindings, unit), texture)) {
            setBinding(bindings, unit, texture);
            recordTarget(target, texture);
        }
        // Multisample targets carry no tracked filter or mip state, so only their binding is
        // checked.
        if (target == GL_TEXTURE_2D_MULTISAMPLE || target == GL_TEXTURE_2D_MULTISAMPLE_ARRAY) {
            return;
        }

        // When nothing is bound, the filters are kept per target in unboundFilters rather than per
        // texture name.
        Int2LongOpenHashMap objects = texture == 0 ? unboundFilters : textureFilters;
        int object = texture == 0 ? target : texture;
        long driver = readFilters(target);
        if (GlStateShadowValidator.reportLongMismatch(site, state + ".filters", objects.getOrDefault(object, defaultFiltersFor(target)), driver)) {
            objects.put(object, driver);
        }

        if (texture == 0) {
            return;
        }
        long mipLevels = readMipLevels(target);
        if (GlStateShadowValidator.reportLongMismatch(site, state + ".mipLevels", textureMipLevels.getOrDefault(texture, defaultMipLevels), mipLevels)) {
            textureMipLevels.put(texture, mipLevels);
        }
    }

    /**
     * Holds the packed filter and wrap values for each texture name. A missing entry falls back to
     * defaultFiltersFor.
     */
    private static final Int2LongOpenHashMap textureFilters = new Int2LongOpenHashMap();
    /**
     * Holds the packed filters for texture 0 on each target, keyed by target.
     */
    private static final Int2LongOpenHashMap unboundFilters = new Int2LongOpenHashMap();
    /**
     * Maps a texture name to the first tracked target it was bound or created with. applyToTexture
     * and bindUnit rely on it.
     */
    private static final Int2IntOpenHashMap textureTargets = new Int2IntOpenHashMap();
    /**
     * Holds the packed mip levels for each texture name. No entry exists for texture 0.
     */
    private static final Int2LongOpenHashMap textureMipLevels = new Int2LongOpenHashMap();

    public static int getShadowActiveTexture() {
        return FGlStateShadow.useShadowForRead() ? activeTexture : glGetInteger(GL_ACTIVE_TEXTURE);
    }

    /**
     * All six cube-map face targets share the cube map list. An untracked target returns null, and
     * callers fall back to the driver.
     */
    private static IntArrayList getBindings(int target) {
        switch (target) {
            case GL_TEXTURE_2D:
                return texture2dBindings;
            case GL_TEXTURE_3D:
                return texture3dBindings;
            case GL_TEXTURE_RECTANGLE:
                return rectangleBindings;
            case GL_TEXTURE_CUBE_MAP:
            case GL_TEXTURE_CUBE_MAP_POSITIVE_X:
            case GL_TEXTURE_CUBE_MAP_NEGATIVE_X:
            case GL_TEXTURE_CUBE_MAP_POSITIVE_Y:
            case GL_TEXTURE_CUBE_MAP_NEGATIVE_Y:
            case GL_TEXTURE_CUBE_MAP_POSITIVE_Z:
            case GL_TEXTURE_CUBE_MAP_NEGATIVE_Z:
                return cubeMapBindings;
            case GL_TEXTURE_2D_ARRAY:
                return textureArrayBindings;
            case GL_TEXTURE_CUBE_MAP_ARRAY:
                return cubeMapArrayBindings;
            case GL_TEXTURE_2D_MULTISAMPLE:
                return multisampleBindings;
            case GL_TEXTURE_2D_MULTISAMPLE_ARRAY:
                return multisampleArrayBindings;
            default:
                return null;
        }
    }

    private static int getBinding(IntArrayList bindings, int unit) {
        return unit >= 0 && unit < bindings.size() ? bindings.getInt(unit) : 0;
    }

    /**
     * Reports the texture bound to the target on the active unit. Targets without a list are
     * always answered by the driver.
     */
    public static int getShadowTexture(int target) {
        if (!FGlStateShadow.useShadowForRead()) {
            return glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        }
        IntArrayList bindings = getBindings(target);
        return bindings != null ? getBinding(bindings, activeTexture - GL_TEXTURE0) : glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
    }

    public static int getShadowSamplerBinding(int unit) {
        if (FGlStateShadow.useShadowForRead()) {
            return samplerBindings.get(unit);
        }
        // On the driver path, GL_SAMPLER_BINDING only reports the active unit, so the requested
        // unit is made active briefly and the finally block switches back, even if the query
        // throws.
        int activeTexture = glGetInteger(GL_ACTIVE_TEXTURE);
        int requestedTexture = GL_TEXTURE0 + unit;
        if (activeTexture == requestedTexture) {
            return glGetInteger(GL_SAMPLER_BINDING);
        }

        glActiveTexture(requestedTexture);
        try {
            return glGetInteger(GL_SAMPLER_BINDING);
        } finally {
            glActiveTexture(activeTexture);
        }
    }

    private static long defaultFiltersFor(int target) {
        return target == GL_TEXTURE_RECTANGLE ? rectangleDefaultFilters : defaultFilters;
    }

    /**
     * putIfAbsent keeps the first target recorded for a name. Texture 0 and untracked targets are
     * ignored.
     */
    private static void recordTarget(int target, int texture) {
        if (texture != 0 && getBindings(target) != null) {
            textureTargets.putIfAbsent(texture, target);
        }
    }

    public static long getShadowTextureFilters(int target) {
        if (!FGlStateShadow.useShadowForRead()) {
            return readFilters(target);
        }
        IntArrayList bindings = getBindings(target);
        if (bindings == null) return readFilters(target);
        // For texture 0, the value comes from the per-target entry. For a bound texture, it comes
        // from the per-name entry. Either way a missing entry gives the default for that target.
        int texture = getBinding(bindings, activeTexture - GL_TEXTURE0);
        return texture == 0 ? unboundFilters.getOrDefault(target, defaultFiltersFor(target)) : textureFilters.getOrDefault(texture, defaultFiltersFor(target));
    }

    public static long getShadowTextureMipLevels(int target) {
        if (!FGlStateShadow.useShadowForRead()) {
            return readMipLevels(target);
        }
        IntArrayList bindings = getBindings(target);
        if (bindings == null) return readMipLevels(target);
        int texture = getBinding(bindings, activeTexture - GL_TEXTURE0);
        // Mip levels are never stored for texture 0, so that case asks the driver.
        return texture == 0 ? readMipLevels(target) : textureMipLevels.getOrDefault(texture, defaultMipLevels);
    }

    private static long readMipLevels(int target) {
        // Puts the base level in the upper 32 bits and the max level in the lower 32. For example,
        // base 2 and max 5 give 0x0000000200000005. The mask stops a negative max from spilling
        // into the upper half.
        return ((long) glGetTexParameteri(target, GL_TEXTURE_BASE_LEVEL) << 32) | (glGetTexParameteri(target, GL_TEXTURE_MAX_LEVEL) & 0xFFFFFFFFL);
    }

    private static void storeMipLevels(int texture, int pname, int value) {
        long levels = textureMipLevels.getOrDefault(texture, defaultMipLevels);
        // Replaces only the half named by pname. For example, setting base 2 on a texture with no
        // entry gives (2 << 32) | 1000.
        textureMipLevels.put(texture, pname == GL_TEXTURE_BASE_LEVEL ? ((long) value << 32) | (levels & 0xFFFFFFFFL) : (levels & ~0xFFFFFFFFL) | (value & 0xFFFFFFFFL));
    }

    // Packed as min | mag << 16 | wrapS << 32 | wrapT << 48
    private static long readFilters(int target) {
        return (glGetTexParameteri(target, GL_TEXTURE_MIN_FILTER) & 0xFFFFL)
                | ((glGetTexParameteri(target, GL_TEXTURE_MAG_FILTER) & 0xFFFFL) << 16)
                | ((glGetTexParameteri(target, GL_TEXTURE_WRAP_S) & 0xFFFFL) << 32)
                | ((glGetTexParameteri(target, GL_TEXTURE_WRAP_T) & 0xFFFFL) << 48);
    }

    public static void onExternalActiveTexture(int i) {
        if (!FGlStateShadow.useShadow()) return;
        // Stores the raw enum, for example GL_TEXTURE0 + 3, and not the unit index 3.
        activeTexture = i;
    }

    public static void onExternalBindTexture(int target, int texture) {
        if (!FGlStateShadow.useShadow()) return;
        // A non-DSA bind applies to the shadow's active unit, so it relies on
        // onExternalActiveTexture having been seen first.
        setBindingForTarget(target, activeTexture - GL_TEXTURE0, texture);
        recordTarget(target, texture);
    }

    public static void onExternalBindSampler(int unit, int sampler) {
        if (!FGlStateShadow.useShadow()) return;
        setSampler(unit, sampler);
    }

    private static void setSampler(int unit, int sampler) {
        samplerBindings.put(unit, sampler);
    }

    private static boolean isTrackedParameter(int pname) {
        return pname == GL_TEXTURE_MIN_FILTER || pname == GL_TEXTURE_MAG_FILTER
                || pname == GL_TEXTURE_WRAP_S || pname == GL_TEXTURE_WRAP_T
                || isMipLevelParameter(pname);
    }

    private static boolean isMipLevelParameter(int pname) {
        return pname == GL_TEXTURE_BASE_LEVEL || pname == GL_TEXTURE_MAX_LEVEL;
    }

    /**
     * Mip-level parameters aimed at texture 0 are dropped. For the filter fields, each one
     * occupies its own 16-bit slot, and only that slot is replaced.
     */
    private static void applyParameter(int target, int texture, int pname, int value) {
        if (isMipLevelParameter(pname)) {
            if (texture != 0) {
                storeMipLevels(texture, pname, value);
            }
            return;
        }

        int shift;
        switch (pname) {
            case GL_TEXTURE_MIN_FILTER: shift = 0; break;
            case GL_TEXTURE_MAG_FILTER: shift = 16; break;
            case GL_TEXTURE_WRAP_S: shift = 32; break;
            case GL_TEXTURE_WRAP_T: shift = 48; break;
            default: return;
        }

        Int2LongOpenHashMap objects = texture == 0 ? unboundFilters : textureFilters;
        int object = texture == 0 ? target : texture;
        long filters = objects.getOrDefault(object, defaultFiltersFor(target)),
                mask = 0xFFFFL << shift;
        // For example, GL_TEXTURE_WRAP_S uses shift 32, so the mask clears bits 32 to 47 before
        // the new value is ORed in.
        objects.put(object, (filters & ~mask) | ((value & 0xFFFFL) << shift));
    }

    private static void applyToTexture(int texture, int pname, int value) {
        // A name with no recorded target reads as 0, and its parameter change is not shadowed.
        int target = textureTargets.get(texture);
        if (target != 0) {
            applyParameter(target, texture, pname, value);
        }
    }

    public static void onExternalTextureParameter(int texture, int pname, int value) {
        if (!FGlStateShadow.useShadow() || !isTrackedParameter(pname)) return;
        applyToTexture(texture, pname, value);
    }

    public static void onExternalTextureParameterPointer(int texture, int pname, long pointer, boolean isFloat) {
        if (!FGlStateShadow.useShadow() || !isTrackedParameter(pname)) return;
        // A float value is truncated toward zero by the cast before it is stored.
        int value = isFloat ? (int) MemoryUtil.memGetFloat(pointer) : MemoryUtil.memGetInt(pointer);
        applyToTexture(texture, pname, value);
    }

    public static void onExternalCreateTextures(int target, int count, long pointer) {
        if (!FGlStateShadow.useShadow()) return;
        for (int i = 0; i < count; i++) {
            // Reads count consecutive 4-byte ints from native memory, one texture name each.
            recordTarget(target, MemoryUtil.memGetInt(pointer + i * 4L));
        }
    }

    public static void onExternalBindTextureUnit(int unit, int texture) {
        if (!FGlStateShadow.useShadow()) return;
        bindUnit(unit, texture);
    }

    private static void setBindingForTarget(int target, int unit, int texture) {
        IntArrayList bindings = getBindings(target);
        if (bindings != null)
            setBinding(bindings, unit, texture);
    }

    /**
     * Negative units are ignored. Unbinding past the end of the list is a no-op, because those
     * entries already read as 0. Binding past the end first grows the list with zero entries.
     */
    private static void setBinding(IntArrayList bindings, int unit, int texture) {
        if (unit < 0) return;
        if (unit >= bindings.size()) {
            if (texture == 0) return;
            bindings.size(unit + 1);
        }
        bindings.set(unit, texture);
    }

    private static void bindUnit(int unit, int texture) {
        // Binding 0 to a unit clears that unit on every target. A non-zero name is placed only in
        // the list for its recorded target, and a name with no recorded target changes nothing.
        if (texture == 0) {
            setBinding(texture2dBindings, unit, 0);
            setBinding(texture3dBindings, unit, 0);
            setBinding(cubeMapBindings, unit, 0);
            setBinding(textureArrayBindings, unit, 0);
            setBinding(rectangleBindings, unit, 0);
            setBinding(multisampleBindings, unit, 0);
            setBinding(multisampleArrayBindings, unit, 0);
            setBinding(cubeMapArrayBindings, unit, 0);
        } else {
            setBindingForTarget(textureTargets.get(texture), unit, texture);
        }
    }

    public static void onExternalBindTextures(int first, int count, long pointer) {
        if (!FGlStateShadow.useShadow()) return;
        for (int i = 0; i < count; i++) {
            // A null pointer means every unit in the range is unbound.
            bindUnit(first + i, pointer == 0L ? 0 : MemoryUtil.memGetInt(pointer + i * 4L));
        }
    }

    public static void onExternalBindSamplers(int first, int count, long pointer) {
        if (!FGlStateShadow.useShadow()) return;
        for (int i = 0; i < count; i++) {
            // As with textures, a null pointer resets every sampler in the range to 0.
            setSampler(first + i, pointer == 0L ? 0 : MemoryUtil.memGetInt(pointer + i * 4L));
        }
    }

    public static void onExternalDeleteTextures(int count, long pointer) {
        if (!FGlStateShadow.useShadow()) return;
        for (int i = 0; i < count; i++) {
            int texture = MemoryUtil.memGetInt(pointer + i * 4L);
            // Name 0 is skipped. A deleted name is cleared from every unit of every target, and
            // all of its per-name records are dropped. The unboundFilters entries are left as they
            // are.
            if (texture == 0) continue;
            clearBinding(texture2dBindings, texture);
            clearBinding(texture3dBindings, texture);
            clearBinding(cubeMapBindings, texture);
            clearBinding(textureArrayBindings, texture);
            clearBinding(rectangleBindings, texture);
            clearBinding(multisampleBindings, texture);
            clearBinding(multisampleArrayBindings, texture);
            clearBinding(cubeMapArrayBindings, texture);
            textureFilters.remove(texture);
            textureMipLevels.remove(texture);
            textureTargets.remove(texture);
        }
    }

    /**
     * Scans the whole list, because a name may be bound on several units at once.
     */
    private static void clearBinding(IntArrayList bindings, int texture) {
        for (int i = 0; i < bindings.size(); i++) {
            if (bindings.getInt(i) == texture) {
                bindings.set(i, 0);
            }
        }
    }

    public static void onExternalDeleteSamplers(int count, long pointer) {
        if (!FGlStateShadow.useShadow()) return;
        for (int i = 0; i < count; i++) {
            int sampler = MemoryUtil.memGetInt(pointer + i * 4L);
            if (sampler == 0) continue;
            // Units that held the deleted sampler are reset to 0 rather than removed, so they
            // still read as unbound.
            for (Int2IntMap.Entry binding : samplerBindings.int2IntEntrySet()) {
                if (binding.getIntValue() == sampler) {
                    binding.setValue(0);
                }
            }
        }
    }

    private static void applyTexParameter(int target, int pname, int value) {
        IntArrayList bindings = getBindings(target);
        // Applies the parameter to whatever the shadow has bound to the target on the active unit,
        // which may be texture 0.
        if (bindings != null) applyParameter(target, getBinding(bindings, activeTexture - GL_TEXTURE0), pname, value);
    }

    public static void onExternalTexParameter(int target, int pname, int value) {
        if (!FGlStateShadow.useShadow() || !isTrackedParameter(pname)) return;
        applyTexParameter(target, pname, value);
    }

    public static void onExternalTexParameterPointer(int target, int pname, long pointer, boolean isFloat) {
        if (!FGlStateShadow.useShadow() || !isTrackedParameter(pname)) return;
        // Float parameters are cast to int here as well, so the shadow stores the truncated value.
        int value = isFloat ? (int) MemoryUtil.memGetFloat(pointer) : MemoryUtil.memGetInt(pointer);
        applyTexParameter(target, pname, value);
    }
}
