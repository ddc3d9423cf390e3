package wish.client.mixin;

import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1041.class)
public class WindowMixin {
    // Filters the title set on the window (method_24286, its setTitle)
    @ModifyVariable(method = "method_24286", at = @At("HEAD"), argsOnly = true)
    private String filterWindowTitle(String title) {
        // Order matters. "Minecraft*" is replaced before "Minecraft", or it would become "Wish
        // Client*". Two-word names are replaced before their single words.
        if (title != null) {
            String result = title
                .replace("Minecraft*", "Wish Client")
                .replace("Minecraft", "Wish Client")
                .replace("Dawn Client", "Wish Client")
                .replace("Feather Client", "Wish Client")
                .replace("Feather", "Wish Client")
                .replace("Dawn", "Wish Client");
            
            System.out.println("[WishClient] Window setTitle intercepted & updated to: " + result);
            return result;
        }
        return title;
    }
}
