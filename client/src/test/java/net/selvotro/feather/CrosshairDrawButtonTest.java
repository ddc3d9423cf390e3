package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The crosshair settings' Draw Crosshair row, the mod menu's way to the crosshair editor: a button shown
 * only while the stored type is the Drawn choice.
 */
class CrosshairDrawButtonTest {

    private static boolean drawButtonShown(String storedType) {
        CrosshairModule.CrosshairSettings config = SettingFactory.INSTANCE.create(CrosshairModule.CrosshairSettings.class,
                Map.of("type", storedType), null).parse();
        // The settings as the mod menu reads them: the stored key/value map the module manager publishes.
        Map<String, JsonElement> settings = new HashMap<>();
        WrapperFactory.INSTANCE.create(config).serialize().forEach((key, value) -> settings.put(key, new JsonPrimitive(value)));
        List<ConfigOption3> forms = ConfigOptionMapper.toOptions(config);
        ConfigOption3 button = forms.stream()
                .filter(form -> form.getType() == ConfigOption3.OptionType.BUTTON && "drawCrosshair".equals(form.getSlug()))
                .findFirst().orElseThrow();
        return ModVisibilityUtil.isFormVisible(button, forms, settings);
    }

    @Test
    void theDrawButtonShowsForTheDrawnTypeOnly() {
        assertTrue(drawButtonShown("drawn"));
        assertTrue(drawButtonShown("DRAWN"));
        assertFalse(drawButtonShown("cross"));
    }
}
