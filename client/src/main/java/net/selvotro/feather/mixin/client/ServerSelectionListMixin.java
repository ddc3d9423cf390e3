/*
 * Attaches ServerListHelper when a class_4267 is constructed and runs its list rebuild after
 * method_20131. Entries can claim mouse presses through ServerListDragHandler before the list
 * handles them. The class also implements hideHeaderAndShift and caps method_44387 at
 * method_44390.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.HudHeaderControl;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ServerIconManager;
import net.selvotro.feather.ServerListHelper;
import net.selvotro.feather.ServerListDragHandler;
import net.selvotro.feather.ServerEntryInfoAccessor;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4267;
import net.minecraft.class_4280;
import net.minecraft.class_500;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id="essential==0")
@Mixin(class_4267.class)
abstract public class ServerSelectionListMixin extends class_4280<class_4267.class_504> implements HudHeaderControl {

    @Shadow
    @Mutable
    @Final
    private List<class_4267.class_4270> field_19109;

    public ServerSelectionListMixin(class_310 minecraft, int width, int height, int top, int bottom) {
        super(minecraft, width, height, top, bottom);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    public void attachIcons(class_500 joinMultiplayerScreen, class_310 minecraft, int width, int height, int top, int bottom, CallbackInfo ci) {
        ServerListHelper.attachSelectionList((class_4267) (Object) this);
    }

    @Inject(method = "method_20131", at = @At("TAIL"), cancellable = true)
    private void rebuildList(CallbackInfo ci) {
        // At TAIL the original method_20131 body has already run, so the cancel only returns early
        // and rebuildServerList runs after it every time.
        ci.cancel();
        ServerListHelper.rebuildServerList((class_4267) (Object) this);
    }

    @Override
    public void hideHeaderAndShift() {
        // Moves the list to y 50, shortens it by 18 and passes 0 to method_44382.
        this.method_46419(50);
        this.field_22759 -= 18;
        this.method_44382(0);
    }

    @Override
    public double method_44387() {
        double v = super.method_44387();
        int m = method_44390();
        // Returns the smaller value: a super value of 300 with method_44390 at 250 gives 250.
        return v > m ? m : v;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean bl) {
        double x = event.comp_4798();
        double y = event.comp_4799();

        event.method_74245();
        // The entry lookup uses x + 20, while the drag check below uses the unshifted x and y.
        class_4267.@Nullable class_504 entry = this.method_25308(x + 20, y);
        if(!(entry instanceof class_4267.class_4270 online)) {
            // A press that does not land on a class_4270 goes straight to the superclass.
            return super.method_25402(event, bl);
        }

        ServerIconManager entryInfo = ((ServerEntryInfoAccessor) online).feather$getServerlistEntryInfo();

        if(ServerListDragHandler.isMouseOverEntry(entryInfo, online, x, y)) {
            // Returning true here keeps the superclass from handling a press that
            // ServerListDragHandler claims.
            return true;
        }

        return super.method_25402(event, bl);
    }

    public @Nullable class_364 method_25399() {
        // Returns the superclass's method_25336 result.
        return super.method_25336();
    }
}
