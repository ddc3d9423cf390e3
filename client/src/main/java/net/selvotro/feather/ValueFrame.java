/*
 * A layer of property values keyed by int id, each stored as an Optional. A key mapped to an empty
 * Optional differs from an absent key, which getValue reports as unset. A frame built from a
 * shared map copies it on the first write through ensureWritable, so writes never reach the source
 * map. A frame belongs to at most one PropertyFrameStack at a time, and putValue and removeValue
 * tell that owner which id changed.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public abstract class ValueFrame {

	private final CascadeOrigin priority;
	private Int2ObjectMap<Optional<?>> entries;
	private boolean copyOnWrite;
	@Nullable
	private PropertyFrameStack owner;

	protected ValueFrame(CascadeOrigin priority, Int2ObjectMap<Optional<?>> sharedEntries) {
		// Only frame-based origins are accepted; any other origin throws IllegalArgumentException.
		this.priority = requireFrameBased(priority);
		this.entries = sharedEntries;
		this.copyOnWrite = true;
	}

	protected ValueFrame(CascadeOrigin priority) {
		this.priority = requireFrameBased(priority);
		this.entries = new Int2ObjectArrayMap<>();
	}

	private static CascadeOrigin requireFrameBased(CascadeOrigin priority) {
		if (!priority.isFrameBased()) {
			throw new IllegalArgumentException(
					"ValueFrame only supports frame-based priorities, got: %s".formatted(priority));
		}
		return priority;
	}

	public abstract boolean isActive();

	public CascadeOrigin getPriority() {
		return this.priority;
	}

	public int getSortOrder() {
		return 0;
	}

	public long getExpiryNanos() {
		return Long.MAX_VALUE;
	}

	@Nullable
	public PropertyFrameStack getOwner() {
		return this.owner;
	}

	public void setOwner(@Nullable PropertyFrameStack owner) {
		// Replacing one owner with another is refused, so the owner must be cleared with null
		// first. If Assertions.fail returns, the current owner is kept.
		if (this.owner != null && owner != null) {
			Assertions.fail("ValueFrame already has an owner.");
			return;
		}
		this.owner = owner;
	}

	private Int2ObjectMap<Optional<?>> ensureWritable() {
		if (this.copyOnWrite) {
			this.entries = new Int2ObjectArrayMap<>(this.entries);
			this.copyOnWrite = false;
		}
		return this.entries;
	}

	/**
	 * Unlike putValue, this write does not notify the owner.
	 */
	protected <T> void setProperty(PropertyKey<T> property, Optional<T> value) {
		this.ensureWritable().put(property.getId(), value);
	}

	protected void putValue(int propertyId, Optional<?> value) {
		this.ensureWritable().put(propertyId, value);
		this.notifyOwner(propertyId);
	}

	protected void removeValue(int propertyId) {
		if (this.entries.containsKey(propertyId)) {
			this.ensureWritable().remove(propertyId);
		}
		// The owner is notified even when the id was absent and nothing changed.
		this.notifyOwner(propertyId);
	}

	private void notifyOwner(int propertyId) {
		if (this.owner != null) {
			this.owner.markChanged(propertyId);
		}
	}

	public boolean hasProperty(int propertyId) {
		return this.entries.containsKey(propertyId);
	}

	@SuppressWarnings("unchecked")
	public <T> OptionalState<T> getValue(int propertyId) {
		Optional<?> value = this.entries.get(propertyId);
		if (value == null) {
			return OptionalState.unset();
		}
		return OptionalState.of((Optional<T>) value);
	}

	public IntSet getPropertyIds() {
		return this.entries.keySet();
	}

	public int size() {
		return this.entries.size();
	}

	public void dispose() {}
}
