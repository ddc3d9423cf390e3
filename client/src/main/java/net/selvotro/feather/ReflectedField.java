package net.selvotro.feather;

import java.lang.reflect.Field;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class ReflectedField {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ReflectionField");

    @Nullable
    protected Field field;
    protected Object instance;

    public ReflectedField(Object instance, Class<?> owner, String fieldName, String obfuscatedName, boolean crashIfMissing) {
        this.instance = instance;
        // A null owner skips the lookup, leaving field null; crashIfMissing goes to
        // assertCondition.
        if (owner == null) {
            ReflectionUtil.assertCondition("Field " + fieldName + " was not found!!!!!", crashIfMissing);
            return;
        }

        // getDeclaredField sees only the owner's own fields, not inherited ones.
        try {
            // A miss is ignored so that the second name can still be tried.
            this.field = owner.getDeclaredField(fieldName);
        } catch (NoSuchFieldException ignored) {

        }

        if (field != null) {
            this.field.setAccessible(true);
            if (WishFlags.isDebug()) {
                LOGGER.info("[Wish reflection] Field " + fieldName + " was found");
            }
            return;
        }

        // This is reached only when fieldName was not found.
        try {
            this.field = owner.getDeclaredField(obfuscatedName);
        } catch (NoSuchFieldException ignored) {

        }

        if (field == null) {
            ReflectionUtil.assertCondition("Field " + fieldName + " was not found!!!!!", crashIfMissing);
            return;
        }

        this.field.setAccessible(true);
        if (WishFlags.isDebug()) {
            LOGGER.info("[Wish reflection] Field " + fieldName + " was found");
        }
    }

    /**
     * Does nothing here.
     */
    public void reset() {

    }

}
