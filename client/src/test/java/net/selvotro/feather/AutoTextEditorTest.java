package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_310;
import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AutoText editor's macro rows, on the program's macro store over the AutoText module.
 */
class AutoTextEditorTest {

    private final Injector previous = GuiceServices.injector;

    @AfterEach
    void restore() {
        GuiceServices.injector = previous;
    }

    @Test
    void theDeleteButtonRemovesTheRowsMacro(@TempDir Path dir) {
        // Made on this thread, so the store's tasks run at once.
        class_310 client = new class_310();
        Injector injector = Guice.createInjector(binder -> {
            binder.bind(class_310.class).toInstance(client);
            binder.bind(Gson.class).annotatedWith(FeatherModule.GsonQualifier.class).toInstance(new Gson());
        });
        GuiceServices.injector = injector;
        AutoTextModule module = new AutoTextModule(client, null, null, null, dir, null);
        injector.getInstance(ModuleRegistry2.class).register(ModuleType.AUTO_TEXT, module);
        module.addMacro(new AutoTextMacro("Macro1", "/spawn", new KeyCombination(new int[0])));
        module.addMacro(new AutoTextMacro("Macro2", "/home", new KeyCombination(new int[0])));

        AutoTextEditor editor = new AutoTextEditor(false);
        AutoTextEditor.MacroRow row = editor.new MacroRow();
        row.bind(new Macro("Macro1", "/spawn", new KeyCombo(new int[0])));
        for (int i = 0; i < row.root.getChildCount(); i++) {
            if (row.root.getChild(i) instanceof Button delete) {
                delete.activate();
            }
        }

        assertEquals(List.of("Macro2"), module.getMacros().stream().map(AutoTextMacro::getName).collect(Collectors.toList()));
    }
}
