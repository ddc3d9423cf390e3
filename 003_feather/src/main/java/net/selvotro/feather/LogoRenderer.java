/*
 * The hook's combining lambda turns the registered renderers into one renderer that forwards each
 * renderLogo call, arguments unchanged, to every renderer in order.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_4587;

public interface LogoRenderer {

    EventHook<LogoRenderer> renderers = Providers.createProvider(LogoRenderer.class,
            (map) -> (uuid, stack, x, y, scale) -> {
                for (LogoRenderer renderer : map) {
                    renderer.renderLogo(uuid, stack, x, y, scale);
                }
            });

    void renderLogo(UUID uuid, class_4587 stack, int x, int y, int scale);
}
