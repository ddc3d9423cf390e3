package net.selvotro.feather;

public class FocusStyles {
    /**
     * TextField nodes with class "focus" get colour 0x80FFFFFF and no text shadow.
     */
    public static void applyFocusStyle(ConfigElement element) {
        SelectorNode.ofType(TextField.class)
                .withClass("focus")
                .setProperty(TextField.COLOR, SolidColor.of(0x80FFFFFF))
                .setProperty(TextField.TEXT_SHADOW, false)
                .build().apply(element);
    }
}
