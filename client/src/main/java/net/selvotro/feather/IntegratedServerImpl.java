/*
 * Subclass of class_1132 built from a client, level storage access, pack repository and world
 * stem, passing on the client's field_62106 and a listener whose callbacks all do nothing.
 * method_3823 runs a fixed setup sequence, then sets field_13957 on every level returned by
 * method_3738, and always reports success. The two overrides taking three flags return false
 * without calling super. The remaining overrides forward to differently named superclass methods.
 */
package net.selvotro.feather;

import net.minecraft.class_1130;
import net.minecraft.class_1132;
import net.minecraft.class_11545;
import net.minecraft.class_12096;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_3283;
import net.minecraft.class_3738;
import net.minecraft.class_5321;
import net.minecraft.class_6904;
import net.minecraft.class_8743;

final class IntegratedServerImpl extends class_1132 {
    private final class_310 client;

    IntegratedServerImpl(Thread thread, class_310 client, class_32.class_5143 levelStorageAccess, class_3283 packRepository, class_6904 worldStem) {
        // EMPTY_LISTENER is declared further down but is static, so it is already initialized when
        // this super call runs. An instance field could not be referenced here before super
        // returns.
        super(thread, client, levelStorageAccess, packRepository, worldStem, client.field_62106, EMPTY_LISTENER);
        this.client = client;
    }

    @Override
    public boolean method_3823() {
        this.method_3864(false);
        this.method_43825(this.client.method_53462());
        this.method_3846(new class_1130(this, this.method_46221(), this.field_24371));
        this.method_3786();

        for (class_3218 serverLevel : this.method_3738()) {
            serverLevel.field_13957 = true;
        }

        return true;
    }

    @Override
    public boolean method_39218(boolean suppressLogs, boolean flush, boolean force) {
        return false;
    }

    @Override
    public boolean method_3723(boolean suppressLogs, boolean flush, boolean force) {
        return false;
    }

    @Override
    protected class_8743 method_56593() {
        return super.method_56881();
    }

    @Override
    public class_12096 method_74995() {
        return super.method_75490();
    }

    @Override
    protected void method_18859(Runnable runnable) {
        // The cast throws ClassCastException unless the runnable is a class_3738, so only such
        // instances may be passed here; the same holds for method_18856 below.
        super.method_24306((class_3738) runnable);
    }

    @Override
    protected boolean method_18856(Runnable runnable) {
        return super.method_19464((class_3738) runnable);
    }

    @Override
    public Runnable method_16211(Runnable runnable) {
        return super.method_16209(runnable);
    }

    private static final class_11545 EMPTY_LISTENER = new class_11545() {
        @Override
        public void method_72281(class_11545.class_11546 stage, int expectedChunks) {
        }

        @Override
        public void method_72282(class_11545.class_11546 stage, int currentChunk, int maxChunks) {
        }

        @Override
        public void method_72280(class_11545.class_11546 stage) {
        }

        @Override
        public void method_72279(class_5321<class_1937> dimension, class_1923 centerChunk) {
        }
    };
}
