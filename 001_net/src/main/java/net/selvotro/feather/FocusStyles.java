package net.selvotro.feather;

public class FocusStyles {
    /**
     * TextInput nodes with class "focus" get colour 0x80FFFFFF and no text shadow.
     */
    public static void applyFocusStyle(ConfigElement element) {
        SelectorNode.ofType(TextInput.class)
                .withClass("focus")
                .setProperty(TextInput.COLOR, SolidColor.of(0x80FFFFFF))
                .setProperty(TextInput.TEXT_SHADOW, false)
                .build().apply(element);
    }
}
