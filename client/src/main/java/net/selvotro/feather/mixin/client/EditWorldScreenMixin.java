/*
 * When the backups module is present and enabled, two of the layout elements added in the
 * edit-world screen's constructor are swapped for new buttons. The seventh becomes a button that
 * backs up the level, and the eighth becomes a button that opens BackupsScreen. Both wrappers
 * still hand exactly one element to the original call, so the layout keeps its count and order.
 * When the module is null or disabled, the original elements pass through unchanged. At press time
 * both buttons read the world from the shadowed field_23777.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.BackupsModule;
import net.selvotro.feather.BackupsScreen;
import net.selvotro.feather.ButtonBuilder;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.MinecraftGuiRenderManager;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TextUtils;
import net.selvotro.feather.ValueHolder;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_32;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_524;
import net.minecraft.class_8021;
import net.minecraft.class_8667;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_524.class)
public abstract class EditWorldScreenMixin extends class_437 {

    @Shadow
    @Final
    private class_32.class_5143 field_23777;

    /**
     * Static and lazy, so the module is resolved on first use and shared by every screen instance.
     * The wrappers check it for null before use.
     */
    @Unique
    private static final ValueHolder<BackupsModule> feather$backups = ModuleRegistry2.lazy(BackupsModule.class);

    @Unique
    private static final Provider<MinecraftGuiRenderManager> feather$guiRenderManager = GuiceServices.getProvider(MinecraftGuiRenderManager.class);

    protected EditWorldScreenMixin(class_2561 title) {
        super(title);
    }

    // Replaces the eighth layout element with a button that opens the backups screen
    @WrapOperation(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8667;method_52736(Lnet/minecraft/class_8021;)Lnet/minecraft/class_8021;", ordinal = 7))
    private class_8021 feather$replaceBackupsScreenButton(class_8667 instance, class_8021 layoutElement, Operation<class_8021> original) {
        BackupsModule backups = feather$backups.getValue();
        if(backups != null && backups.isEnabled3()) {
            // With field_22789 = 427 and field_22790 = 240, integer division gives x = 427/2 - 100
            // = 113 and y = 240/4 + 72 + 5 = 137. The 200-wide button is therefore centred on half
            // of field_22789.
            return original.call(instance, ButtonBuilder.create(TextUtils.translate("wish.modules.backups.sBackupButton"))
                    .setPos(this.field_22789 / 2 - 100, this.field_22790 / 4 + 72 + 5)
                    .setSize(200, 20)
                    .onPress(this::feather$onBackupsScreenPressed)
                    .build()
            );
        }
        return original.call(instance, layoutElement);
    }

    // Replaces the seventh layout element with a button that backs up the level
    @WrapOperation(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8667;method_52736(Lnet/minecraft/class_8021;)Lnet/minecraft/class_8021;", ordinal = 6))
    private class_8021 feather$replaceBackupButton(class_8667 instance, class_8021 layoutElement, Operation<class_8021> original) {
        BackupsModule backups = feather$backups.getValue();
        if(backups != null && backups.isEnabled3()) {
            // The y offset is 48 here against 72 for the backups-screen button, so this 20-high
            // button sits 24 pixels above it with a 4-pixel gap.
            return original.call(instance, ButtonBuilder.create(TextUtils.translate("selectWorld.edit.backup"))
                    .setPos(this.field_22789 / 2 - 100, this.field_22790 / 4 + 48 + 5)
                    .setSize(200, 20)
                    .onPress(this::feather$onBackupPressed)
                    .build()
            );
        }
        return original.call(instance, layoutElement);
    }


    @Unique
    private void feather$backupLevel() {
        // Reached only through the press handler of the replacement button, which exists only if
        // the module was non-null and enabled when the screen was built. The module is fetched
        // again here rather than captured.
        BackupsModule backups = feather$backups.getValue();
        // The first argument comes from method_27005 on field_23777, and the second from the
        // directory exposed through LevelDirectoryAccessor. Both refer to the world this screen
        // was opened for.
        backups.backupWorld(this.field_23777.method_27005(), ((LevelDirectoryAccessor) this.field_23777).feather$getLevelDirectory().comp_732());
    }

    @Unique
    private void feather$openBackupsScreen(){
        BackupsModule backups = feather$backups.getValue();
        // The new screen receives the render manager, this screen, the module, and the same two
        // world values that feather$backupLevel uses.
        MinecraftHelper.openScreen(new BackupsScreen(feather$guiRenderManager.get(), this, backups, this.field_23777.method_27005(), ((LevelDirectoryAccessor) this.field_23777).feather$getLevelDirectory().comp_732()));
    }

    /**
     * Adapters that match the button callback's one-argument shape. The pressed button itself is
     * ignored.
     */
    private void feather$onBackupPressed(class_4185 button) {
        feather$backupLevel();
    }

    private void feather$onBackupsScreenPressed(class_4185 button) {
        feather$openBackupsScreen();
    }
}
