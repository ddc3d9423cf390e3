package net.selvotro.feather.mixin.core;

import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_5520;
import net.minecraft.class_7574;
import net.minecraft.class_7853;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftAccessor {

    @Accessor("user")
    @Mutable
    void setSession(class_320 session);

    @Accessor("profileFuture")
    @Mutable
    void setProfileFuture(CompletableFuture<ProfileResult> profileResultFuture);

    @Accessor("userPropertiesFuture")
    @Mutable
    void setUserPropertiesFuture(CompletableFuture<UserApiService.UserProperties> properties);

    @Accessor("pause")
    boolean getPause();

    /**
     * Mixin replaces this static body; the AssertionError only fires if the mixin failed to apply.
     */
    @Accessor("fps")
    static int getFPS() {
        throw new AssertionError();
    }

    @Accessor("playerSocialManager")
    @Mutable
    void setPlayerSocialManager(class_5520 playerSocialManager);

    @Accessor("userApiService")
    @Mutable
    void setUserApiService(UserApiService userApiService);

    @Accessor("profileKeyPairManager")
    @Mutable
    void setProfileKeyPairManager(class_7853 profileKeyPairManager);

    @Accessor("reportingContext")
    @Mutable
    void setReportingContext(class_7574 reportingContext);

    /**
     * The field is named explicitly because the getter name does not match mainRenderTarget.
     */
    @Accessor("mainRenderTarget")
    class_276 getTrueMainRenderTarget();
}
