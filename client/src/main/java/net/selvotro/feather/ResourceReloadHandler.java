/*
 * Registers, with the class_3304 from class_310.method_1551().method_1478(), a class_4013 lambda
 * that ignores its argument and calls ReloadListener's onReload.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_3304;
import net.minecraft.class_4013;

public class ResourceReloadHandler implements Refreshable {

    @Override
    public void refresh() {
        ((class_3304) class_310.method_1551().method_1478()).method_14477((class_4013) listener -> {
            ReloadListener.reloadEvent.getListener().onReload();
        });
    }
}
