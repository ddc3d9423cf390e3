/*
 * Screen subclass whose method_25419 runs a caller-supplied callback instead of the base
 * implementation, and whose method_25422 always returns true.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_424;

public class CancelableScreen extends class_424 {

    private final Runnable onCancel;

    public CancelableScreen(class_2561 message, Runnable onCancel) {
        super(message);
        this.onCancel = onCancel;
    }

    @Override
    public boolean method_25422() {
        return true;
    }

    @Override
    public void method_25419() {
        this.onCancel.run();
    }
}
