package net.selvotro.feather;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for GUI elements that support styling.
 *
 * <p>The element provides:
 * <ul>
 *   <li>styleSet — user-assigned style classes</li>
 *   <li>a StyleTracker — tracks the styles applied to this element while it is attached</li>
 *   <li>a SelectorIndex — compiled index of the local styles used for style matching</li>
 * </ul>
 *
 * @see StyleNode
 * @see StyleTracker
 */
public abstract class ConfigElement extends Element2 {

	/**
	 * User-facing style classes applied to this element.
	 */
	private final ObservableNameSet styleSet = new ObservableNameSet();

	/**
	 * Styles assigned locally to this element, in order.
	 */
	private final List<StyleNode> styles = new ArrayList<>();

	/**
	 * Optional name for debugging and identification.
	 * Can be null for unnamed elements.
	 */
	@Nullable
	private String name;

	/**
	 * Tracks the styles applied to this element.
	 */
	private final StyleTracker styleTracker = new StyleTracker(this);

	/**
	 * True after onAttach() has been called, false before attachment or after detachment.
	 */
	private boolean attached;

	/**
	 * The compiled style index for fast matching.
	 * Rebuilt lazily after the local styles change.
	 */
	@Nullable
	private SelectorIndex styleIndex;

	/**
	 * Origin of this element from markup parsing, if available.
	 */
	@Nullable
	private StyleOrigin markupOrigin;

	/**
	 * Returns the user-facing style set for this element.
	 * This set contains the style classes explicitly assigned to this element.
	 */
	public ObservableNameSet getStyleSet() {
		return this.styleSet;
	}

	/**
	 * Returns the style set as a {@link ProgressListener2} view.
	 */
	public ProgressListener2 getStylesView() {
		return this.styleSet;
	}

	/**
	 * Returns the name of this element, if set.
	 */
	@Nullable
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name of this element for identification and debugging.
	 */
	public void setName(@Nullable String name) {
		this.name = name;
	}

	public StyleTracker getStyleTracker() {
		return this.styleTracker;
	}

	@Nullable
	public StyleOrigin getMarkupOrigin() {
		return this.markupOrigin;
	}

	public void setMarkupOrigin(@Nullable StyleOrigin markupOrigin) {
		this.markupOrigin = markupOrigin;
	}

	public void addStyle(StyleNode style) {
		this.styles.add(style);
		// Any change to the local list drops the compiled index, so getStyleIndex rebuilds it on
		// next use.
		this.styleIndex = null;
		// A detached element only records the style. Trackers are updated only while attached.
		if (this.attached) {
			applyStyleToTree(style);
		}
	}

	/**
	 * Each descendant's tracker gets the style as well, since getAllStyles on a child includes its
	 * ancestors' styles.
	 */
	private void applyStyleToTree(StyleNode style) {
		this.styleTracker.registerStyle(style);
		for (ConfigElement child : getChildren()) {
			child.applyStyleToTree(style);
		}
	}

	public void removeStyle(StyleNode style) {
		this.styles.remove(style);
		this.styleIndex = null;
		if (this.attached) {
			removeStyleFromTree(style);
		}
	}

	private void removeStyleFromTree(StyleNode style) {
		this.styleTracker.removeStyle(style);
		for (ConfigElement child : getChildren()) {
			child.removeStyleFromTree(style);
		}
	}

	public void clearStyles() {
		// An empty list returns early, which skips a full detach/attach rebuild.
		if (this.styles.isEmpty()) {
			return;
		}
		this.styles.clear();
		this.styleIndex = null;
		// Full rebuild after clearing
		if (this.attached) {
			rebuildTree();
		}
	}

	/**
	 * Each element detaches and reattaches before its children do, so parents are restyled first.
	 */
	private void rebuildTree() {
		onDetach();
		onAttach();
		for (ConfigElement child : getChildren()) {
			child.rebuildTree();
		}
	}

	/**
	 * Replaces the contiguous local-style run in place.
	 *
	 * @return false if called off the scene's render thread; the edit is then not applied
	 */
	public boolean replaceStyles(List<StyleNode> previous, List<StyleNode> next) {
		final RenderScene scene = this.getScene();
		// With no scene there is no thread check, and the edit is applied.
		if (scene != null && !scene.isOnRenderThread()) {
			return false;
		}

		// An empty previous appends next at the end. Otherwise the first contiguous match is
		// replaced. For example, [A, B, C] with previous [B, C] and next [D] gives [A, D].
		final int at = previous.isEmpty() ? this.styles.size() : Collections.indexOfSubList(this.styles, previous);
		// Returns true even though nothing changed; false means only that the call was off the
		// render thread.
		if (at < 0) {
			// The run is no longer present; there is nothing to replace.
			return true;
		}
		// The subList is a view, so clear and addAll edit styles in place at that position.
		final List<StyleNode> run = this.styles.subList(at, at + previous.size());
		run.clear();
		run.addAll(next);
		this.styleIndex = null;
		updateStyleTree();
		return true;
	}

	private void updateStyleTree() {
		if (!this.attached) {
			return;
		}
		this.styleTracker.applyAll();
		for (ConfigElement child : getChildren()) {
			child.updateStyleTree();
		}
	}

	public SelectorIndex getStyleIndex() {
		// An empty list returns the shared EMPTY index and caches nothing.
		if (this.styles.isEmpty()) {
			return SelectorIndex.EMPTY;
		}

		var index = this.styleIndex;

		if (index == null) {
			index = new SelectorIndex(this.styles);
			this.styleIndex = index;
		}

		return index;
	}

	public Iterable<StyleNode> getAllStyles() {
		if (this.getParent2().isEmpty()) {
			return this.styles::iterator;
		}
		// The element's own styles come first, then its ancestors' styles, nearest first. A fresh
		// iterator is built on each call.
		return () -> Iterables.concat(this.styles, this.getParent2().get().getAllStyles()).iterator();
	}

	public abstract Optional<? extends Node2> getParent2();

	public abstract ValueObservable<? extends Optional<? extends Node2>> parentObservable();

	public abstract Iterable<? extends Node2> getChildren();

	protected void onAttach() {
		this.attached = true;
		this.styleTracker.applyAll();
		this.clearCache();
	}

	@Override
	protected boolean shouldUpdate() {
		// Updates happen only while attached.
		return this.attached;
	}

	protected void onDetach() {
		// Persistent elements destroy their tracker on detach. Others only clear it.
		if (isPersistent()) {
			this.styleTracker.destroy();
		} else {
			this.styleTracker.clearAll();
		}
		this.attached = false;
	}

	protected boolean isPersistent() {
		return false;
	}

}
