package net.selvotro.feather;

public class FocusStyles {
    /**
     * TextInput nodes with class "focus" get colour 0x80FFFFFF and no text shadow.
     */
    public static void applyFocusStyle(ConfigElement element) {
        StyleNode.forType(TextInput.class)
                .className("focus")
                .withValue(TextInput.COLOR, SolidColor.of(0x80FFFFFF))
                .withValue(TextInput.TEXT_SHADOW, false)
                .build().attachTo(element);
    }
}
