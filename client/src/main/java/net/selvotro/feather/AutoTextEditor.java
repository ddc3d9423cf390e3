/*
 * Shows the saved macros from MacroRepository as editable rows and writes edits back to it. The
 * constructor loads the UI template, wires the add button and subscribes to the repository's macro
 * stream, which hands each new list to updateMacros. updateMacros keeps one MacroRow per macro
 * name, reusing existing rows, and rebuilds the child list only when the order of names changes.
 * Each row saves when an input loses focus or its key changes, calling saveMacro with the macro's
 * previous name. Every repository call goes through runAction, which only logs failures.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.Logger;

@ProfileClass
public class AutoTextEditor extends Box {

    static final String AUTOTEXT_LAYOUT = "dawn:ui/editors/autotext.xml";
    static final String MACRO_ITEM_LAYOUT = "dawn:ui/editors/macro-item.xml";

    final MacroRepository macroStore;

    private final Box itemsView;
    private final SceneNode listView;
    private final Box noResultsView;

    /**
     * Rows keyed by macro name. They are carried over between updates, so a row being edited keeps
     * its input nodes and focus.
     */
    private final Map<String, MacroRow> rowsByName = new HashMap<>();
    /**
     * The name order last written into itemsView. Each new list is compared against it to decide
     * whether the children must be rebuilt.
     */
    private final List<String> orderedNames = new ArrayList<>();

    /**
     * Latest list from the repository. isNameTaken reads it, so names from saves the repository
     * has not yet sent back are not seen.
     */
    private List<Macro> macros = new ArrayList<>();

    public AutoTextEditor(boolean applyStyles) {
        super("AutoText");

        macroStore = GuiceServices.getInstance(MacroRepository.class);

        final UiRoot names = applyStyles
            ? IconSetter.loadWithStyle(this, "wish:ui/editors/autotext.xml", "wish:ui/editors/autotext.css")
            : UiLoader.loadTemplate("wish:ui/editors/autotext.xml").instantiate(this);

        this.itemsView = names.getNode("items", Box.class);
        this.listView = names.getNode("list", SceneNode.class);
        this.noResultsView = names.getNode("noResults", Box.class);

        UiFactory.applyIconGlyph(names.getNode("infoIcon", TextElement.class), '\uf05a');
        IconSetter.setMaxWidth(names.getNode("disclaimer", TextElement.class), 800);
        names.getNode("newMacro", Button.class).setAction(this::addMacro);

        setWidth(LayoutValue.ofPercent(100));
        setHeight(LayoutValue.ofPercent(100));

        // The subscription is tracked in the disposables passed in by register. Results are
        // observed on the STRUCTURE scheduler with ASAP timing, so updateMacros is invoked through
        // that scheduler.
        register(disposables -> Disposables.track(macroStore.observeMacros()
            .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
            .subscribe(this::updateMacros), disposables));
    }

    private void updateMacros(List<Macro> macros) {
        this.macros = macros;

        final List<String> names = new ArrayList<>(macros.size());
        // Copying the old map lets each macro claim its row by name. Rows still left in previous
        // afterwards belong to removed macros and are dropped.
        final Map<String, MacroRow> previous = new HashMap<>(rowsByName);
        rowsByName.clear();

        for (Macro macro : macros) {
            names.add(macro.getName());
            MacroRow row = previous.remove(macro.getName());

            if (row == null) {
                row = new MacroRow();
            }

            row.bind(macro);
            rowsByName.put(macro.getName(), row);
        }

        // Children are replaced only when the sequence of names differs, for example after an add,
        // delete, rename or reorder. A change to a command or key alone just rebinds the row in
        // place.
        if (!names.equals(orderedNames)) {
            itemsView.removeAllChildren();
            for (String name : names) {
                itemsView.addChild(rowsByName.get(name).root);
            }

            orderedNames.clear();
            orderedNames.addAll(names);
        }

        // Exactly one of the empty-state view and the list view is shown.
        noResultsView.setShown(macros.isEmpty());
        listView.setShown(!macros.isEmpty());
    }

    private void addMacro() {
        int counter = 1;
        String name;

        // Tries Macro1, Macro2 and so on until a name is free. With "Macro1" and "macro2" present
        // it settles on "Macro3", because the check ignores case.
        do {
            name = "Macro" + counter++;
        } while (isNameTaken(name));

        // A null original name marks a new macro. It starts with an empty command and a key combo
        // with zero keys.
        runAction(macroStore.saveMacro(null, new Macro(name, "", new KeyCombo(new int[0]))));
    }

    /**
     * Lowercasing uses Locale.ROOT, so the comparison does not depend on the default locale.
     */
    private boolean isNameTaken(String name) {
        final String lower = name.toLowerCase(Locale.ROOT);

        for (Macro macro : macros) {
            if (macro.getName().toLowerCase(Locale.ROOT).equals(lower)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Neither waits for the future nor returns it. The only effect is that an exceptional
     * completion is logged.
     */
    void runAction(CompletableFuture<Void> future) {
        future.exceptionally(failure -> {
            LOG.error("Macro action failed", failure);
            return null;
        });
    }

    /**
     * One editable row bound to a single macro. The macro field holds the last bound value: edits
     * are compared against it, and its name is the key used when saving or deleting.
     */
    final class MacroRow {
        final SceneNode root;
        private final TextInput nameInput;
        private final TextInput commandInput;
        private final KeyPicker keyPicker = new KeyPicker();

        private Macro macro = new Macro("", "", new KeyCombo(new int[0]));

        MacroRow() {
            final UiRoot row = IconSetter.loadTemplate("wish:ui/editors/macro-item.xml");
            this.root = row.getRoot();
            this.nameInput = row.getNode("nameInput", TextInput.class);
            this.commandInput = row.getNode("commandInput", TextInput.class);

            IconSetter.setMaxWidth(nameInput, 800);
            IconSetter.setMaxWidth(commandInput, 800);
            UiFactory.applyIconGlyph(row.getNode("deleteIcon", TextElement.class), '\uf1f8');
            styleKeyPicker(keyPicker);
            row.getNode("keySlot", Box.class).addChild(keyPicker);

            keyPicker.setOnConflict(conflict -> UiFactory.notifyError(
                FlowTranslator.translate("keyPicker.conflictLabel") + " [" + conflict + "]"));
            // A key change saves at once, using the bound name and command with the new combo.
            keyPicker.setOnChange(response -> applyEdit(macro.getName(), macro.getCommand(), KeyCombo.ofKeys(response.getKeys())));

            row.getNode("delete", Button.class)
                .setAction(() -> runAction(macroStore.deleteMacro(macro.getName())));

            // Text fields save only when they lose focus, not on each keystroke.
            root.register(disposables -> {
                Disposables.track(nameInput.observeElementUnfocused().subscribe(event -> saveChanges()), disposables);
                Disposables.track(commandInput.observeElementUnfocused().subscribe(event -> saveChanges()), disposables);
            });
        }

        /**
         * Called on every repository update. Focused inputs are left alone, so an update that
         * arrives while the user is typing does not overwrite their text.
         */
        void bind(Macro macro) {
            this.macro = macro;

            if (!nameInput.isFocused()) {
                nameInput.setContent(TextSequence.of(macro.getName()));
            }

            if (!commandInput.isFocused()) {
                commandInput.setContent(TextSequence.of(macro.getCommand()));
            }

            // Stored key codes go through KeyCodeMappings to common key codes before the picker
            // receives them.
            final int[] keys = macro.getKey().getKeys();
            final int[] common = new int[keys.length];

            for (int i = 0; i < keys.length; i++) {
                common[i] = KeyCodeMappings.fromKeyCode(keys[i]).getCommonKeyCode();
            }

            keyPicker.setBinding(common, macro.getKey().getName());
        }

        /**
         * An empty field falls back to the bound value. Clearing the name or command and leaving
         * the field therefore keeps the old value instead of saving an empty one.
         */
        private void saveChanges() {
            String name = IconSetter.getText(nameInput);
            final String command = IconSetter.getText(commandInput);

            if (name.isEmpty()) {
                name = macro.getName();
            }

            applyEdit(name, command.isEmpty() ? macro.getCommand() : command, macro.getKey());
        }

        private void applyEdit(String name, String command, KeyCombo key) {
            // Skip saving when nothing has changed.
            Macro original = macro;
            // The key is compared by reference. The fallback paths pass macro.getKey() itself, so
            // only a KeyCombo built from the picker's response counts as a key change.
            if (original.getName().equals(name)
                && original.getCommand().equals(command)
                && original.getKey() == key) {
                return;
            }

            // The bound macro's name is passed next to the new macro; addMacro passes null in this
            // position for a new one.
            runAction(macroStore.saveMacro(original.getName(), new Macro(name, command, key)));
        }
    }

    /**
     * Touches only direct children that carry the key-picker-field style. Each gets full height,
     * and every TextElement directly inside one gets a font size of 16 and a line height of 22
     * points.
     */
    static void styleKeyPicker(KeyPicker picker) {
        picker.setHeight(LayoutValue.ofPercent(100));

        for (int i = 0; i < picker.getChildCount(); i++) {
            SceneNode child = picker.getChild(i);
            if (!child.getStyleSet().containsName("key-picker-field")) {
                continue;
            }

            child.setHeight(LayoutValue.ofPercent(100));
            for (int j = 0; j < child.getChildCount(); j++) {
                if (child.getChild(j) instanceof TextElement) {
                    TextElement text = (TextElement) child.getChild(j);
                    text.setValue(FONT_SIZE, 16.0F);
                    text.setValue(TextElement.LINE_HEIGHT, LayoutValue.ofPoints(22));
                }
            }
        }
    }

    public static final String AUTOTEXT_STYLE = "dawn:ui/editors/autotext.css";

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("AutoTextView");
}
