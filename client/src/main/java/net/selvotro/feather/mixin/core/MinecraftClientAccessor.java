/*
 * Mixin accessor into class_310 that reads a few private fields and assigns new values to several
 * others: the class_320 session, two authlib futures, the user API service and three class_5520,
 * class_7853 and class_7574 objects.
 */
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
public interface MinecraftClientAccessor {

    @Accessor("field_1726")
    @Mutable
    void dawn$setUser(class_320 session);

    @Accessor("field_45899")
    @Mutable
    void setProfileFuture(CompletableFuture<ProfileResult> profileFuture);

    @Accessor("field_47680")
    @Mutable
    void setUserPropertiesFuture(CompletableFuture<UserApiService.UserProperties> userPropertiesFuture);

    @Accessor("field_1734")
    boolean getPause();

    /**
     * Static accessor for a static field: Mixin replaces this body when the mixin is applied, so
     * the AssertionError is reached only if it was not.
     */
    @Accessor("field_1738")
    static int getFPS() {
        throw new AssertionError();
    }

    @Accessor("field_26842")
    @Mutable
    void setPlayerSocialManager(class_5520 playerSocialManager);

    @Accessor("field_26902")
    @Mutable
    void setUserApiService(UserApiService userApiService);

    @Accessor("field_39068")
    @Mutable
    void setProfileKeyPairManager(class_7853 profileKeyPairManager);

    @Accessor("field_39492")
    @Mutable
    void setReportingContext(class_7574 reportingContext);

    @Accessor("field_1689")
    class_276 getTrueMainRenderTarget();

}
