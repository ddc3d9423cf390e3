/*
 * Runs user macros that send a stored command when a bound key or mouse button is pressed, and
 * keeps them in an insertion-ordered set saved as autotext.json in the misc directory. update2
 * registers the create/update and delete message handlers, the key and mouse listeners, and two
 * ways to open the macro screen. onStart2 loads the file and hands the set to MacroPersistence,
 * and onStop empties it. Macros are equal by name alone, so the set holds at most one macro per
 * name.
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
@ModuleDescriptor(
    type = ModuleType.AUTO_TEXT,
    metadata = @ModuleMetadata(
        nameKey = "feather.modulename.autotext",
        label = "Macro",
        iconUrl = "https://assets.cdn.example/game/mods/autotext.svg",
        descriptionKey = "feather.moduledescription.autotext",
        dependencies = {},
        customMenu = CustomMenu.AUTO_TEXT
    )
)
public class AutoTextModule extends ToggleableModule<AutoTextModule.AutoTextSettings> {

  private final class_310 client;
  private final KeyBindingHandler keyBinder;

  private final ResponseDispatcher handlerRegistry;
  private final MacroPersistence macroPersistence;
  private final WebViewScreen macroScreen;
  private final File macroFile;

  @NotNull
  private final Set<Macro> macros = new LinkedHashSet<>();

  @Inject
  AutoTextModule(class_310 client, KeyBindingHandler keyBinder, ResponseDispatcher handlerRegistry,
      MacroPersistence macroPersistence, @Directories.MiscDirectory Path miscDirectory,
      WebViewScreen macroScreen) {
    this.client = client;
    this.keyBinder = keyBinder;
    this.handlerRegistry = handlerRegistry;
    this.macroPersistence = macroPersistence;
    this.macroFile = miscDirectory.resolve("autotext.json").toFile();
    this.macroScreen = macroScreen;
  }

  @Override
  public void update2() {
    this.handlerRegistry.dispatch(new CreateOrUpdateMacroHandler(this));
    this.handlerRegistry.dispatch(new DeleteMacroHandler(this));

    InputEvents.KEY_INPUT_EVENT.addListener((keyCode, scanCode, action, modifiers) -> {
      // Only interact on key down
      if (action != 1) {
        return;
      }

      triggerMacroForKey(keyCode);
    });
    InputEvents.MOUSE_INPUT_EVENT.addListener((button, action, mods) -> {
      if (action != 1) {
        return;
      }

      // mouse buttons are offset past the key codes
      triggerMacroForKey(button + 100001);
    });

    this.keyBinder.addBinding(() -> context.openGuiKey, () -> {
      if (!isLoaded()) return;
      if (client.field_1687 == null) return;
      if (!client.method_1569()) return;
      // The key path opens the screen only when the binding reports itself valid. The string
      // select listener below skips this and the loaded and world checks.
      if (context.openGuiKey.isValid()) {
        client.method_1507(this.macroScreen);
        macroPersistence.reload();
      }
    });

    StringSelectCallback.selectEvent.addListener((data) -> {
      if (data.equals("autoText")) {
        client.method_1507(this.macroScreen);
        macroPersistence.reload();
      }
    });
  }

  // Every macro whose binding lists keyCode and reports valid runs, so several macros sharing one
  // key all fire, in set order. Nothing runs while the module is unloaded, client.field_1687 is
  // null or client.method_1569() is false.
  private void triggerMacroForKey(int keyCode) {
    if (!isLoaded()) {
      return;
    }
    if (client.field_1687 == null) {
      return;
    }

    if (!client.method_1569()) {
      return;
    }
    for (var macro : this.macros) {
      if (Arrays.stream(macro.getKey().getKeys()).anyMatch(key -> keyCode == key)) {
        if (macro.getKey().isValid()) {
          macro.execute();
        }
      }
    }
  }

  @Override
  public void onStart2() {
    // A missing file leaves the set empty. A file that fails to read or parse also leaves it empty,
    // and is moved aside so the next save does not replace it.
    if (this.macroFile.exists()) {
      try {
        // Reading into a LinkedHashSet keeps file order as firing order; the cast to Set is
        // unchecked.
        Set<Macro> macros = (Set<Macro>) ResourceSources.ofFile(macroFile)
            .fromJson(new TypeToken<LinkedHashSet<Macro>>() {}.getType());
        this.macros.addAll(macros);
      } catch (Exception e) {
        // The backup name is the file path plus the current milliseconds and ".bak", so each
        // failed load leaves its own copy.
        this.macroFile.renameTo(new File(this.macroFile.getPath() + "." + System.currentTimeMillis() + ".bak"));
      }
    }
    // Runs whether or not anything was loaded, so the frontend is sent the set even when it is
    // empty.
    macroPersistence.saveAll(this.macros);
  }

  @Override
  public void onStop() {
    // Only the in-memory set is emptied; the file keeps its contents and onStart2 reads it again.
    this.macros.clear();
  }

  // Removing first matters because add on a set that already holds a same-named macro keeps the
  // old object, and the update would be lost. The replaced macro moves to the end of the order.
  public void addOrUpdateMacro(@NotNull Macro macro) {
    this.macros.remove(macro);
    this.macros.add(macro);
    saveMacros();
  }

  public void removeMacro(@NotNull Macro macro) {
    this.macros.remove(macro);
    saveMacros();
  }

  // Writes JSON to disk, creating the parent directory if needed. Unlike onStart2 it does not call
  // MacroPersistence, so the change is not sent to the frontend here.
  public void saveMacros() {
    this.macroFile.getParentFile().mkdirs();
    ResourceSources.ofFile(macroFile)
        .toWriter()
        .write(this.macros);
  }

  @NotNull
  public Set<Macro> getMacros() {
    return macros;
  }

  @HudSelection(
      element = @HudElement(
          id = "autoText",
          name = "AutoText",
          icon = "https://assets.cdn.example/game/hudselection/autotext.svg",
          priority = 1
      )
  )
  public static class AutoTextSettings extends ModuleSettings {

    @Setting(key = "keyOpenGui", nameKey = "feather.modules.autotext.keyOpenGui",
        defaultValue = "77", order = @SettingOrder(index = 0))
    public KeyBinding openGuiKey;
  }
}
