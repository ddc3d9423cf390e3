/*
 * Keeps an ordered list of slots, one per registered UI element. Each element either sits in the
 * shared layout returned by getState or has been lifted out into its own ManagedPanel. keyIndex
 * maps an element to its list position. getSprite detaches an element into a panel and registers
 * the panel with the manager, and addSprite undoes that, putting the element back into the layout
 * at a position that follows slot order. attachedCount tracks how many slots currently have a
 * panel.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class PanelContainer extends ConfigurableElement implements AtlasManager2 {

    private final List<Slot> slots = new ArrayList<>();
    private final Map<UiElement, Integer> keyIndex = new HashMap<>();
    private int attachedCount = 0;

    @Override
    public abstract SpacedLinearLayout getState();

    public abstract PanelManager getManager();

    /**
     * Registers key as a new detached slot at the end of the list without touching the layout.
     * Registering the same key again points keyIndex at the new slot and leaves the old one in the
     * list.
     */
    @Override
    public void removeSprite(UiElement key) {
        this.keyIndex.put(key, this.slots.size());
        this.slots.add(new Slot(key, null));
    }

    @Override
    public void reset() {
        this.getManager().reset();
        this.attachedCount = 0;
        this.slots.clear();
        this.keyIndex.clear();
    }

    /**
     * Returns null for unknown keys. The element leaves the shared layout before the new panel
     * adopts it into the panel's own layout.
     */
    @Override
    public PanelSprite getSprite(UiElement key) {
        Integer idx0 = this.keyIndex.get(key);
        if (idx0 == null) {
            return null;
        }
        Slot slot = this.slots.get(idx0);
        PanelManager manager = this.getManager();
        SpacedLinearLayout flow = this.getState();
        flow.removeChild(slot.getKey());
        ManagedPanel panel = new ManagedPanel(this.getContainer(), this, key);
        slot.setNode(panel);
        this.attachedCount++;
        manager.add(panel);
        return panel;
    }

    @Override
    protected void render(OverlayType ctx) {
    }

    protected abstract void dispatch(OverlayType ctx);

    public void dispatchAll(OverlayType ctx) {
        this.dispatch(ctx);
        for (Slot slot : this.slots) {
            ManagedPanel node = slot.getNode();
            if (node == null) {
                continue;
            }
            node.setScale(this.scale);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        this.clearAll();
    }

    public List<Slot> getSlots() {
        return this.slots;
    }

    @Override
    public void clearAll() {
        for (Slot slot : this.slots) {
            ManagedPanel node = slot.getNode();
            if (node == null) {
                continue;
            }
            node.refresh();
        }
    }

    @Override
    public void addSprite(PanelSprite sprite) {
        UiElement key = sprite.getKey();
        Integer idx0 = this.keyIndex.get(key);
        if (idx0 == null) {
            return;
        }
        Slot slot = this.slots.get(idx0);
        PanelManager manager = this.getManager();
        this.attachedCount--;
        manager.remove(slot.getNode());
        slot.setNode(null);
        // Position among the detached slots, where the key goes back into the layout
        int skip = 0;
        // Example: in slots A, B and C, A and C are detached and B is being returned. A adds 1 to
        // skip; B now has no node and matches, so B's key goes in at index 1, between A and C.
        for (int i = 0; i < this.slots.size(); i++) {
            Slot s = this.slots.get(i);
            if (s.getNode() != null) {
                continue;
            }
            if (s == slot) {
                break;
            }
            skip++;
        }
        SpacedLinearLayout stack = this.getState();
        stack.insertChild(skip, slot.getKey());
    }

    @Override
    public @Nullable PanelSprite findSprite(UiElement key) {
        Integer idx = this.keyIndex.get(key);
        if (idx == null) {
            return null;
        }
        Slot slot = this.slots.get(idx);
        return slot.getNode();
    }

    @Override
    public boolean isEmpty() {
        // True when every slot has a panel, including the case of no slots at all (0 == 0).
        return this.attachedCount == this.slots.size();
    }

    public static class Slot {
        private final UiElement key;
        private @Nullable ManagedPanel node;

        public Slot(UiElement key, @Nullable ManagedPanel node) {
            this.key = key;
            this.node = node;
        }

        public UiElement getKey() {
            return this.key;
        }

        public @Nullable ManagedPanel getNode() {
            return this.node;
        }

        public void setNode(@Nullable ManagedPanel node) {
            this.node = node;
        }
    }
}
