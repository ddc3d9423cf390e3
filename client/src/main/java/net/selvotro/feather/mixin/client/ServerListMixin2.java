/*
 * Implements ServerListExtension on the mixed-in list by reaching into its private state. Outside
 * callers can build an entry from a name and address, run the list's method_20131, and drop
 * pending tasks from the shared ping executor. They can also read or extend the two entry lists.
 * The lists are returned as the fields themselves, so changes made through them alter this list's
 * contents.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.selvotro.feather.SequencedRequest;
import net.selvotro.feather.ServerListExtension;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Exposes the server list's entries, entry creation and ping queue.
 */
@Mixin(class_4267.class)
public abstract class ServerListMixin2 implements ServerListExtension {

    @Shadow
    @Final
    public class_500 field_19108;

    /**
     * Static, so its queue is shared by every instance of the list class.
     */
    @Shadow
    @Final
    private static ThreadPoolExecutor field_19105;

    @Shadow
    @Final
    private List<class_4267.class_4270> field_19109;

    @Shadow
    @Final
    private List<class_4267.class_4269> field_19111;

    @Shadow
    protected abstract void method_20131();

    @Override
    public class_4267.class_4270 createServerEntry(String name, String ip) {
        // The cast through Object is needed because the compiler sees only the mixin type; at
        // runtime this is the target, and its inner entry class needs an outer instance.
        class_4267 owner = (class_4267) (Object) this;
        // The entry reuses the object held in field_19108 and wraps a new server-data object built
        // from the given name and address.
        return owner.new class_4270(this.field_19108, new class_642(name, ip, class_642.class_8678.field_45611));
    }

    @Override
    public void updateEntryRendering() {
        method_20131();
    }

    @Override
    public void resetPingUpdates() {
        // ThreadPoolExecutor.remove takes a task off the queue only if it has not started, so
        // running pings continue.
        for (Runnable r : field_19105.getQueue()) {
            field_19105.remove(r);
        }
    }

    @Override
    public List<class_4267.class_4270> getOnlineEntries() {
        return this.field_19109;
    }

    @Override
    public List<class_4267.class_4269> getNetworkEntries() {
        return this.field_19111;
    }

    @Override
    public void addOnlineEntry(SequencedRequest entry) {
        // Adds the request's type field to the online entries, so that field must already hold an
        // entry of the list's type.
        this.field_19109.add(entry.type);
    }

}
