package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a key binding and records a new one. Activating the picker starts recording; every key
 * pressed while it records is collected, and releasing one of them ends the recording. The combo
 * goes through KeyRecorder: a conflict is passed to the conflict listener, otherwise the new
 * binding is shown and passed to the change listener. Escape in the combo clears the binding.
 */
public class KeyPicker extends PressableWidget {
    private final TextElement label = new TextElement(TextSequence.EMPTY);
    /**
     * Raw key codes in the order they were pressed.
     */
    private final IntArrayList pressedKeys = new IntArrayList();
    private int[] keys = new int[0];
    private boolean recording;
    private boolean ignoreConflicts;
    @Nullable
    private Consumer<Hotkey> changeListener;
    @Nullable
    private Consumer<String> conflictListener;

    public KeyPicker() {
        super("Key Picker");
        getStyleSet().addName("key-picker");
        Box field = new Box("Key Picker Field");
        field.getStyleSet().addName("key-picker-field");
        field.addChild(this.label);
        addChild(field);
        // Key events carry common key codes; a release ends the recording.
        register(container -> Disposables.track(observeKey().subscribe(event -> {
            if (this.recording && event.getSource() == this) {
                event.setHandled(true);
                finishRecording();
            }
        }), container));
    }

    public void setBinding(int[] keys, String display) {
        this.keys = keys;
        this.label.setContent(TextSequence.of(display));
    }

    public int[] getKeys() {
        return this.keys;
    }

    public boolean isRecording() {
        return this.recording;
    }

    public void setIgnoreConflicts(boolean ignoreConflicts) {
        this.ignoreConflicts = ignoreConflicts;
    }

    public void setOnChange(@Nullable Consumer<Hotkey> listener) {
        this.changeListener = listener;
    }

    public void setOnConflict(@Nullable Consumer<String> listener) {
        this.conflictListener = listener;
    }

    @Override
    protected void onActivate() {
        if (this.recording) {
            return;
        }
        this.pressedKeys.clear();
        setRecording(true);
        // Key events reach only the focused element, so the picker takes focus while it records.
        RenderScene scene = getScene();
        if (scene != null) {
            scene.getInputTree().setFocus(this, false);
        }
    }

    @Override
    protected boolean onKeyDown(int keycode) {
        if (!this.recording) {
            return super.onKeyDown(keycode);
        }
        int rawKey = KeyCodeMappings.fromCommonKeyCode(keycode).getKeyCode();
        if (!this.pressedKeys.contains(rawKey)) {
            this.pressedKeys.add(rawKey);
        }
        return true;
    }

    private void finishRecording() {
        int[] recorded = this.pressedKeys.toIntArray();
        this.pressedKeys.clear();
        setRecording(false);
        if (recorded.length == 0) {
            return;
        }
        KeyRecorder.Recorded result = GuiceServices.getInstance(KeyRecorder.class)
                .buildRecorded(recorded, this.ignoreConflicts);
        if (result.getConflict() != null) {
            if (this.conflictListener != null) {
                this.conflictListener.accept(result.getConflict());
            }
            return;
        }
        Hotkey response = result.getResponse();
        setBinding(response.getKeys(), response.getDisplay());
        if (this.changeListener != null) {
            this.changeListener.accept(response);
        }
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
        if (recording) {
            getStyleSet().addName("recording");
        } else {
            getStyleSet().removeName("recording");
        }
    }
}
