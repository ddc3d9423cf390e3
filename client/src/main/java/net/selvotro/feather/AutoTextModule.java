/*
 * Keeps the user's chat macros in an insertion-ordered set, loads them from autotext.json in the
 * misc directory on load, and writes the whole set back after each add or remove. initialize wires
 * the pieces: message handlers edit the set, key and mouse press listeners run matching macros,
 * and the open key or an autoText selection shows the browser screen and asks storage to reload.
 * The set starts empty and onUnload clears it, so macros fire only after onLoad has filled it.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.AUTO_TEXT,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.autotext",
                iconUrl = "https://assets.cdn.example/game/mods/autotext.svg",
                description = "feather.moduledescription.autotext",
                keywords = {
                        "Macro"
                },
                dependencies = CustomMenu.AUTO_TEXT
        )
)
public class AutoTextModule extends ModBase<AutoTextModule.Settings> {
    private final class_310 mc;
    private final KeybindHandler keyBindings;
    private final RenderGraphService eventBus;
    private final AutoTextStorage storage;
    private final ScreenHolder2 browserScreen;
    private final File autoTextFile;
    @NotNull
    private final Set<AutoTextMacro> macros;

    @Inject
    AutoTextModule(class_310 mc, KeybindHandler keyBindings, RenderGraphService eventBus, AutoTextStorage storage, @FeatherPathModule.MiscDir Path path, ScreenHolder2 browserScreen) {
        this.macros = new LinkedHashSet<>();
        this.mc = mc;
        this.keyBindings = keyBindings;
        this.eventBus = eventBus;
        this.storage = storage;
        this.autoTextFile = path.resolve("autotext.json").toFile();
        this.browserScreen = browserScreen;
    }

    @Override
    public void initialize() {
        this.eventBus.register(new CreateUpdateMacroHandler(this));
        this.eventBus.register(new DeleteMacroHandler(this));
        
        InputEvents.keyEvents.register((key, scanCode, action, mods) -> {
            // Only events whose action is 1 reach onKeyPressed.
            if (action != 1) {
                return;
            }

            this.onKeyPressed(key);
        });
        InputEvents.mouseButtonEvents.register((button, action, mods) -> {
            if (action != 1) {
                return;
            }

            // Mouse buttons are shifted by 100001 so they match the codes BrowserScreen records.
            this.onKeyPressed(button + 100001);
        });
        // The open key works only when isEnabled3() is true, field_1687 is non-null, method_1569()
        // is true and the combination is valid. The selection event below opens the screen without
        // these checks.
        keyBindings.addKeybind(() -> this.settings.openGuiKey, () -> {
            if (!isEnabled3()) {
                return;
            }

            if (this.mc.field_1687 == null) {
                return;
            }

            if (!this.mc.method_1569()) {
                return;
            }

            if (this.settings.openGuiKey.isValid()) {
                this.mc.method_1507(browserScreen.getOrCreateScreen());
                storage.reloadMacros();
            }
        });
        SelectionListener.SELECTION_EVENT.register(s -> {
            if (s.equals("autoText")) {
                this.mc.method_1507(browserScreen.getOrCreateScreen());
                storage.reloadMacros();
            }
        });
    }

    // Every macro whose key combination contains keyCode and reports isValid runs, in set order,
    // so one press can run several macros.
    private void onKeyPressed(int keyCode) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.mc.field_1687 == null) {
            return;
        }

        if (!this.mc.method_1569()) {
            return;
        }

        for (AutoTextMacro macro : this.macros) {
            if (Arrays.stream(macro.getKey().getKeys()).anyMatch(code -> code == keyCode) && macro.getKey().isValid()) {
                macro.execute();
            }
        }
    }

    @Override
    public void onLoad() {
        if (this.autoTextFile.exists()) {
            try {
                // A file that fails to read adds no macros and is moved aside so a later save
                // does not replace it; storage still receives the set.
                Set<AutoTextMacro> set = Sources.fromFile(this.autoTextFile).read(new TypeToken<LinkedHashSet<AutoTextMacro>>() {
                }.getType());
                this.macros.addAll(set);
            } catch (Exception e) {
                e.printStackTrace();
                this.autoTextFile.renameTo(new File(this.autoTextFile.getPath() + "." + System.currentTimeMillis() + ".bak"));
            }
        }

        storage.setMacros(this.macros);
    }

    @Override
    public void onUnload() {
        this.macros.clear();
    }

    public void addMacro(@NotNull AutoTextMacro macro) {
        // Removing first drops any macro with the same name, so the new command and key replace it
        // and the entry moves to the end of the order.
        this.macros.remove(macro);
        this.macros.add(macro);
        this.saveMacros();
    }

    public void removeMacro(@NotNull AutoTextMacro macro) {
        this.macros.remove(macro);
        this.saveMacros();
    }

    /**
     * Saves the macros into the autotext.json file.
     */
    public void saveMacros() {
        this.autoTextFile.getParentFile().mkdirs();
        // mkdirs runs first so a missing directory does not stop the write.
        Sources.fromFile(this.autoTextFile).writer().writeJson(this.macros);
    }

    @NotNull
    public Set<AutoTextMacro> getMacros() {
        // Returns the module's own set, so changes made by callers are seen by the next save and
        // key press.
        return this.macros;
    }

    @ComponentStyle(style = @ThemeProperty(
            key = "autoText",
            label = "AutoText",
            description = "https://assets.cdn.example/game/hudselection/autotext.svg",
            order = 1
    ))
    public static class Settings extends ModuleConfig {
        @SettingInfo(key = "keyOpenGui", translationKey = "feather.modules.autotext.keyOpenGui", defaultValue = "77", order = @Order(0))
        public KeyCombination openGuiKey;
    }
}
