/*
 * Binds the light texture exposed through gameRenderer to shader samplers named LightMap or
 * Sampler2. registerSamplers maps both names to the same resolver, and isLightSampler recognises
 * the same two names.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import net.minecraft.class_310;
import net.minecraft.class_757;

public class LightSamplerBinding {
    private static final FeatherAssert LOGGER = Assertions.forName("LightSamplerResolver");

    private static final String LIGHT_MAP_SAMPLER = "LightMap";
    private static final String SAMPLER2 = "Sampler2";

    public static boolean isLightSampler(String samplerName) {
        return samplerName.equals(LIGHT_MAP_SAMPLER) || samplerName.equals(SAMPLER2);
    }

    public static void registerSamplers(ImmutableMap.Builder<String, Resolver> builder) {
        builder.put(LIGHT_MAP_SAMPLER, LightSamplerBinding::bindLightMap);
        builder.put(SAMPLER2, LightSamplerBinding::bindLightMap);
    }

    private static Object bindLightMap(
        Object curVal,
        Object newVal,
        ResolvedUniformData data
    ) {
        // The view is fetched on every resolve rather than cached, so the sampler follows whatever
        // light texture view gameRenderer exposes at that moment.
        class_757 gameRenderer = class_310.method_1551().field_1773;

        UniformTexture curValTexture = (UniformTexture) curVal;

        LightTextureViewAccess ext = (LightTextureViewAccess) gameRenderer.method_22974();
        
        TextureView2 lightmapView = ext.feather$getLightTextureView();
        // When no view exists, the uniform texture is cleared rather than left holding an earlier
        // view. newVal is not used, and the same curVal object is returned.
        if(lightmapView != null){
            curValTexture.setView(lightmapView);
        }else{
            curValTexture.clearTexture();
        }

        LOGGER.that(curValTexture.getBindingType() == ImageTargetType.TYPE_2D, "Wrong binding type");
        return curValTexture;
    }
}
