/*
 * When the BackupsModule reports enabled, replaces the seventh and eighth children added to the
 * layout in the class_524 constructor with buttons built here. Otherwise the original elements
 * pass through unchanged. The seventh becomes a button that backs up the world at once, and the
 * eighth one that opens a BackupScreen. Both actions pass the method_27005 result of field_23777
 * and the level directory, read through the LevelStorageAccessor cast, to the module. The enabled
 * check runs only while the constructor builds the layout, and each button handler calls
 * config.provide() again when pressed.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.BackupScreen;
import net.selvotro.feather.BackupsModule;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.GlobalInjector;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.TextButtonBuilder;
import net.selvotro.feather.TextUtil;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_32;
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

    /**
     * Shared by both button actions, which read the method_27005 value and the level directory
     * from it.
     */
    @Shadow
    @Final
    private class_32.class_5143 field_23777;

    /**
     * Static, so every instance of the screen uses one provider; provide() is called at each use
     * and its result is never stored.
     */
    @Unique
    private static final Provider2<BackupsModule> config = ComponentRegistry2.lazyProvider(BackupsModule.class);

    /**
     * Gives the first BackupScreen argument; get() is called only when the backups screen is
     * opened.
     */
    @Unique
    private static final Provider<GuiBatchRenderer> backupLauncherProvider = GlobalInjector.getProvider(GuiBatchRenderer.class);

    protected EditWorldScreenMixin(class_2561 delegate) {
        super(delegate);
    }

    /**
     * Replaces the eighth layout child with a button opening the backups screen when backups are enabled
     */
    @WrapOperation(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/layouts/LinearLayout;addChild(Lnet/minecraft/client/gui/layouts/LayoutElement;)Lnet/minecraft/client/gui/layouts/LayoutElement;",
                    ordinal = 7
            )
    )
    private class_8021 wrapBackupButton(class_8667 instance, class_8021 layoutElement, Operation<class_8021> original) {
        BackupsModule backupsModule = config.provide();
        // With backups off, the original element is added untouched. This check runs once, during
        // construction, so the choice of buttons is fixed for this screen instance.
        if (!backupsModule.isEnabled()) {
            return original.call(instance, layoutElement);
        }
        // The original addChild still runs, with the new button in place of layoutElement, so the
        // layout's return value is kept. x = field_22789 / 2 - 100 with width 200 puts the
        // button's middle at field_22789 / 2. With field_22790 = 240, y = 60 + 77 = 137, which is
        // 24 below the other button's 113.
        return original.call(instance, TextButtonBuilder.of(TextUtil.translate("feather.modules.backups.sBackupButton"))
                .setPosition(this.field_22789 / 2 - 100, this.field_22790 / 4 + 72 + 5)
                .setSize(200, 20)
                        .onPress(button -> feather$openBackupScreen())
                .build());
    }

    /**
     * Replaces the seventh layout child with a button that backs up the world when backups are enabled
     */
    @WrapOperation(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/layouts/LinearLayout;addChild(Lnet/minecraft/client/gui/layouts/LayoutElement;)Lnet/minecraft/client/gui/layouts/LayoutElement;",
                    ordinal = 6
            )
    )
    private class_8021 wrapEditBackupButton(class_8667 instance, class_8021 layoutElement, Operation<class_8021> original) {
        // Same gate as the eighth child; ordinal 6 picks the seventh addChild call in the
        // constructor.
        if (!config.provide().isEnabled()) {
            return original.call(instance, layoutElement);
        }
        // With field_22790 = 240, y = 60 + 48 + 5 = 113.
        return original.call(instance, TextButtonBuilder.of(TextUtil.translate("selectWorld.edit.backup"))
                .setPosition(this.field_22789 / 2 - 100, this.field_22790 / 4 + 48 + 5)
                .setSize(200, 20)
                        .onPress(button -> feather$backupWorld())
                .build());
    }


    @Unique
    private void feather$backupWorld() {
        BackupsModule backupL = config.provide();
        // Runs on press, so the module is fetched at that moment; the directory comes from the
        // accessor view of field_23777 with comp_732 applied.
        backupL.backupWorld(field_23777.method_27005(), ((LevelStorageAccessor) this.field_23777).feather$getLevelDirectory().comp_732());
    }

    @Unique
    private void feather$openBackupScreen() {
        BackupsModule backupL = config.provide();
        // This screen is passed to the new BackupScreen together with the renderer, the module and
        // the same two world values that feather$backupWorld uses.
        field_22787.method_1507(new BackupScreen(
                backupLauncherProvider.get(),
                this,
                backupL,
                this.field_23777.method_27005(),
                ((LevelStorageAccessor) this.field_23777).feather$getLevelDirectory().comp_732()
        ));
    }
}
