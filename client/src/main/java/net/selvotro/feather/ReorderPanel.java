package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * Panneau de cellules réorganisables par glisser-déposer.
 *
 * <h3>Comportement</h3>
 * Le clic sur une cellule et son glissement vers une autre réorganisent la liste
 * en temps réel : l'élément pris suit le pointeur dans un aperçu détaché tandis
 * que les cellules se réordonnent.
 *
 * <h3>Utilisation</h3>
 * Les {@link #setItems items} et le {@link #setOnReorder callback} portent sur la
 * liste du panneau. Relire {@link #getItems()} pour persister son état.
 */
@ProfileClass
public class ReorderPanel<T> extends Box implements FlowEventProcessor.PointerTracker {

	public static final String REORDER_PANEL_TYPE = "reorder-panel";
	public static final String REORDER_CELL_TYPE = "reorder-cell";
	public static final String REORDER_PREVIEW_TYPE = "reorder-preview";

	private static final float DRAG_THRESHOLD_PX = 5f;

	private final List<T> items = new ArrayList<>();
	private final List<ReorderCell<T>> cells = new ArrayList<>();

	@Nullable private Function<T, SceneNode> cellFactory;
	/** Ré-applique un T sur une SceneNode existante. */
	@Nullable private BiPredicate<SceneNode, T> rebinder;
	private Predicate<T> canDrag = item -> true;
	private Predicate<T> canDropOn = item -> true;
	@Nullable private Consumer<List<T>> onReorder;
	@Nullable private String lastOrderKey;

	@Nullable private ReorderCell<T> pressedCell;
	@Nullable private FlowEventProcessor dragProcessor;
	private float pressX;
	private float pressY;
	private float grabOffsetX;
	private float grabOffsetY;
	private boolean dragging;
	@Nullable private ReorderPreview dragPreview;

	@Nullable private ScrollView scrollView;
	private int initialCount;
	private int firstIndex;
	private int endIndex;
	@Nullable private Box topSpacer;
	@Nullable private Box bottomSpacer;
	private float lastOffset = Float.NaN;
	private float lastViewport = Float.NaN;
	private float lastWidth2 = Float.NaN;
	private float lastCellWidth = Float.NaN;
	private float lastCellHeight = Float.NaN;
	private int lastCount = -1;
	private boolean layoutPending;
	private long createdCount;

	/** Item mémorisé de l'élément avant de perdre le focus. */
	@Nullable private T focusedItem;
	/** Chemin mémorisé de l'élément avant de perdre le focus. */
	private int @Nullable [] focusPath;
	/** Indique si le {@code :focus-visible} a été capté sur l'élément avant de perdre le focus. */
	private boolean focusVisible;

	private final RenderScene.FrameCallback scrollListener = this::onFrame;
	private boolean pendingRebuild;
	private int generation;

	/**
	 * Crée un panneau vide sans factory.
	 */
	public ReorderPanel() {
		super("Reorder Panel");

		this.getStyleSet().addName(REORDER_PANEL_TYPE);
	}

	public ReorderPanel(Function<T, SceneNode> itemFactory) {
		this();

		this.cellFactory = itemFactory;
	}

	public void setCellFactory(Function<T, SceneNode> itemFactory) {
		this.cellFactory = itemFactory;
		this.rebuildCells();
	}

    public void setItems(List<T> newItems) {
		// The list is copied, so later changes to the caller's list are not seen.
		this.items.clear();
		this.items.addAll(newItems);
		this.lastOrderKey = null;
		this.rebuildCells();
    }

	public List<T> getItems() {
		// This is a read-only view of the live list, so it reflects later reorders.
		return Collections.unmodifiableList(this.items);
	}

	/** Restriction de drag : seuls les items qui matchent sont draggables. Défaut : tous. */
	public void setCanDrag(Predicate<T> predicate) {
		this.canDrag = predicate;
	}

	/** Restriction de drop : seules les cellules dont l'item matche servent de cible. Défaut : toutes. */
	public void setCanDropOn(Predicate<T> predicate) {
		this.canDropOn = predicate;
	}

	public void setOnReorder(@Nullable Consumer<List<T>> listener) {
		this.onReorder = listener;
	}

	public boolean isDragging() {
		return this.dragging;
	}

	/**
	 * Rend la liste virtuelle : seules les cellules visibles plus un buffer sont
	 * construites, le reste étant représenté par des espaceurs de hauteur.
	 * {@code initialCount} borne la fenêtre avant le premier layout, qui la
	 * réajuste ensuite.
	 */
	public void attach(ScrollView view, int count) {
		this.scrollView = view;
		// At least one cell is built, so the first frame has a sample to measure.
		this.initialCount = Math.max(1, count);

		this.register(d -> {
			RenderScene scene = this.getScene();
			if (scene != null) {
				scene.addFrameCallback(this.scrollListener);
				d.add(Disposable.fromAction(() -> scene.removeFrameCallback(this.scrollListener)));
			}
		});

		this.rebuildCells();
	}

	/**
	 * Déclare comment ré-appliquer un T existant sur une cellule avant de la rattacher.
	 * Optionnel : si absent, le windowing détache/reconstruit normalement les cellules.
	 */
	public void setRebinder(@Nullable BiPredicate<SceneNode, T> binder) {
		this.rebinder = binder;
	}

	/** Items portés par les cellules construites, dans l'ordre affiché. */
	public List<T> getDisplayedItems() {
		List<T> built = new ArrayList<>(this.cells.size());
		for (ReorderCell<T> cell : this.cells) {
			built.add(cell.item);
		}
		return built;
	}

	/** Nombre de cellules créées via la factory par le windowing, hors cellules recyclées. */
	public long getCreatedCount() {
		return this.createdCount;
	}

	public int getCellCount() {
		return this.cells.size();
	}

	@Override
	protected void onAttach() {
		super.onAttach();

		if (this.pendingRebuild) {
			this.pendingRebuild = false;
			this.rebuildCells();
		}
	}

	/**
	 * Cells are built on the STRUCTURE scheduler. Each call bumps generation, and a scheduled
	 * rebuild whose token no longer matches is skipped, so only the most recent call runs.
	 */
	private void rebuildCells() {
		// A virtual list needs a scene for its frame callback and layout. Without one, the rebuild
		// waits for onAttach, and the bump cancels any rebuild already queued.
		if (this.scrollView != null && this.getScene() == null) {
			this.pendingRebuild = true;
			this.generation++;
			return;
		}

		int token = ++this.generation;

		this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(() -> {
			if (token != this.generation) {
				return;
			}

			this.endDrag();
			this.clearChildren();
			this.cells.clear();

			Function<T, SceneNode> factory = this.cellFactory;
			if (factory == null) {
				return;
			}

			if (this.scrollView != null) {
				this.topSpacer = createSpacer();
				this.bottomSpacer = createSpacer();
				this.addChild(this.topSpacer);
				this.addChild(this.bottomSpacer);
				this.lastCount = -1;
				this.updateWindow(0, Math.min(this.initialCount, this.items.size()), 0f, 0f);
				return;
			}

			for (T item : this.items) {
				ReorderCell<T> cell = new ReorderCell<>(this, item);
				cell.addChild(factory.apply(item));
				this.cells.add(cell);
				this.addChild(cell);
			}
		});
	}

	/** Nouvel ordre quand l'élément pris survole sa cible. */
	static <T> List<T> computeReordered(List<T> displayed, T target, T dragged) {
		List<T> result = new ArrayList<>(displayed.size());
		boolean seenDragged = false;
		for (int i = 0; i < displayed.size(); i++) {
			T item = displayed.get(i);
			if (Objects.equals(item, dragged)) {
				seenDragged = true;
				continue;
			}
			if (Objects.equals(item, target)) {
				boolean last = i == displayed.size() - 1;
				// L'élément pris précédait la cible, ou la cible est la dernière :
				// il passe derrière elle. Sinon : devant.
				boolean followsDragged = seenDragged;
				if (last || followsDragged) {
					result.add(item);
					result.add(dragged);
				} else {
					result.add(dragged);
					result.add(item);
				}
			} else {
				result.add(item);
			}
		}
		return result;
	}

	private void applyOrder(List<T> order) {
		this.items.clear();
		this.items.addAll(order);

		if (this.scrollView != null) {
			// La fenêtre se reconstruit depuis la liste source qui vient de changer.
			this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)
				.scheduleDirect(() -> this.updateWindow(this.firstIndex, this.endIndex, Float.NaN, Float.NaN));
			return;
		}

		// Réordonne les cellules existantes sans les reconstruire via la factory.
		this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(() -> {
			List<ReorderCell<T>> reordered = new ArrayList<>(this.cells.size());

			// Prend les cellules existantes dans l'ordre cible.
			for (T item : order) {
				for (ReorderCell<T> cell : this.cells) {
					// The contains check hands each cell out once, even when several items are
					// equal.
					if (Objects.equals(cell.item, item) && !reordered.contains(cell)) {
						reordered.add(cell);
						break;
					}
				}
			}

			// Détache toutes puis rattache dans l'ordre voulu.
			for (ReorderCell<T> cell : reordered) {
				this.removeChild(cell);
			}
			for (ReorderCell<T> cell : reordered) {
				this.addChild(cell);
			}

			this.cells.clear();
			this.cells.addAll(reordered);
		});
	}

	private static Box createSpacer() {
		Box spacer = new Box("Reorder Spacer");
		spacer.setWidth(LayoutValue.ofPercent(100));
		spacer.setFlexShrink(0f);
		spacer.setShown(false);

		return spacer;
	}

	/** Recalcule la fenêtre visible quand le défilement ou la mise en page change. */
	private boolean onFrame(long frameTimeNanos) {
		ScrollView view = this.scrollView;
		// The window stays put during a drag, so cells under the pointer are not swapped out. The
		// first cell is measured and stands for every cell's size.
		if (view == null || this.dragging || this.layoutPending || this.cells.isEmpty()) {
			return false;
		}

		ReorderCell<T> sample = this.cells.get(0);
		float cellWidth = sample.getLayoutWidth();
		float cellHeight = sample.getLayoutHeight();
		if (cellWidth <= 0f || cellHeight <= 0f) {
			return false;
		}

		float offset = view.getScrollY();
		float viewport = view.getViewportHeight();
		float width = this.getLayoutWidth();
		int count = this.items.size();

		// The NaN and -1 starting values never compare equal, so the first frame and the first
		// frame after a rebuild always compute.
		if (offset == this.lastOffset && viewport == this.lastViewport && width == this.lastWidth2
			&& cellWidth == this.lastCellWidth && cellHeight == this.lastCellHeight && count == this.lastCount) {
			return false;
		}

		this.lastOffset = offset;
		this.lastViewport = viewport;
		this.lastWidth2 = width;
		this.lastCellWidth = cellWidth;
		this.lastCellHeight = cellHeight;
		this.lastCount = count;

		float fontSize = this.getFontSize();
		// An unset gap (the properties' UNDEFINED default) is none, as the layout takes it.
		float gapX = this.getOptional(COLUMN_GAP).filter(gap -> gap.getUnit() != LayoutValue.Unit.UNDEFINED).map(gap -> gap.resolvePixels(fontSize)).orElse(0f);
		float gapY = this.getOptional(ROW_GAP).filter(gap -> gap.getUnit() != LayoutValue.Unit.UNDEFINED).map(gap -> gap.resolvePixels(fontSize)).orElse(0f);

		float inner = width - this.getLayoutNode().getLayoutPadding(YogaEdge.LEFT)
			- this.getLayoutNode().getLayoutPadding(YogaEdge.RIGHT);
		// The +0.001 keeps float rounding from losing a column. Example: inner 300, cell 90 and
		// gap 15 give 315/105 = 3 columns.
		int columns = Math.max(1, (int) Math.floor((inner + gapX) / (cellWidth + gapX) + 0.001f));
		float pitch = cellHeight + gapY;
		int rows = (count + columns - 1) / columns;

		float top = this.getTop() + this.getLayoutNode().getLayoutPadding(YogaEdge.TOP);
		float visibleTop = offset - top;

		// The window covers the visible rows plus three: the row before the first visible one, and
		// the rest after it. Example: viewport 400 and pitch 100 give 7 rows.
		int windowRows = (int) Math.ceil(viewport / pitch) + 3;
		// firstRow is clamped so the window never runs past the last row. Example: with 20 rows
		// and visibleTop 950, floor(9.5)-1 gives row 8, within the limit of 13.
		int firstRow = clamp((int) Math.floor(visibleTop / pitch) - 1, 0, Math.max(0, rows - windowRows));
		int lastRow = Math.min(rows, firstRow + windowRows);

		int from = firstRow * columns;
		int to = Math.min(count, lastRow * columns);
		// One gap is subtracted because the row gap after the spacer restores it. Example: 8 rows
		// at pitch 100 with gap 10 give 790.
		float topHeight = firstRow > 0 ? firstRow * pitch - gapY : 0f;
		float bottomHeight = lastRow < rows ? (rows - lastRow) * pitch - gapY : 0f;

		// Only one window update is queued at a time. Frames before it runs are skipped.
		this.layoutPending = true;
		this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(() -> {
			this.layoutPending = false;
			this.updateWindow(from, to, topHeight, bottomHeight);
		});

		return false;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** Ajuste la fenêtre, recycle le reste, réordonne si besoin et fixe les espaceurs. */
	private void updateWindow(int from, int to, float topHeight, float bottomHeight) {
		Function<T, SceneNode> factory = this.cellFactory;
		Box top = this.topSpacer;
		Box bottom = this.bottomSpacer;
		if (factory == null || top == null || bottom == null) {
			return;
		}

		// Bounds are clamped because items may have shrunk since the update was scheduled.
		from = clamp(from, 0, this.items.size());
		to = clamp(to, from, this.items.size());

		List<T> wanted = this.items.subList(from, to);

		List<ReorderCell<T>> spare = new ArrayList<>();

		// The loop runs backwards so that removing by index skips no cell.
		for (int ind = this.cells.size() - 1; ind >= 0; ind--) {
			ReorderCell<T> cell = this.cells.get(ind);
			if (!wanted.contains(cell.item)) {
				this.saveFocus(cell);
				this.cells.remove(ind);
				// Cells are kept for rebinding only when a rebinder exists. Otherwise they leave
				// at once.
				if (this.rebinder != null) {
					spare.add(cell);
				} else {
					this.removeChild(cell);
				}
			}
		}

		// Kept cells must appear at increasing positions in wanted. Otherwise they are all
		// reinserted after the top spacer.
		if (!this.isInOrder(wanted)) {
			// L'ordre a changé : détache les cellules restantes et les rattache
			// dans l'ordre voulu, juste après l'espaceur du haut.
			for (ReorderCell<T> cell : this.cells) {
				this.removeChild(cell);
			}
			List<ReorderCell<T>> sorted = new ArrayList<>(this.cells.size());
			for (T item : wanted) {
				for (ReorderCell<T> cell : this.cells) {
					if (Objects.equals(cell.item, item)) {
						sorted.add(cell);
						break;
					}
				}
			}
			this.cells.clear();
			this.cells.addAll(sorted);
			for (int ind = 0; ind < sorted.size(); ind++) {
				SceneNode previous = ind == 0 ? top : sorted.get(ind - 1);
				this.insertChild(this.indexOfChild(previous) + 1, sorted.get(ind));
			}
		}

		for (int ind = 0; ind < wanted.size(); ind++) {
			T item = wanted.get(ind);
			if (ind < this.cells.size() && Objects.equals(this.cells.get(ind).item, item)) {
				continue;
			}

			SceneNode previous = ind == 0 ? top : this.cells.get(ind - 1);
			ReorderCell<T> cell = this.takeSpare(spare, item);
			if (cell != null) {
				int previousIndex = this.indexOfChild(previous);
				int current = this.indexOfChild(cell);
				// When the cell sits before the anchor, its removal shifts the anchor down by one,
				// hence previousIndex rather than previousIndex + 1.
				this.moveChild(cell, current < previousIndex ? previousIndex : previousIndex + 1);
				this.cells.add(ind, cell);
			} else {
				cell = new ReorderCell<>(this, item);
				cell.addChild(factory.apply(item));
				this.createdCount++;
				this.insertChild(this.indexOfChild(previous) + 1, cell);
				this.cells.add(ind, cell);
			}

			// This only acts on the cell whose item matches the stored focus.
			this.restoreFocus(cell);
		}

		for (ReorderCell<T> unused : spare) {
			this.removeChild(unused);
		}

		this.firstIndex = from;
		this.endIndex = to;

		// NaN heights, as passed by applyOrder, leave the spacers unchanged.
		if (!Float.isNaN(topHeight)) {
			setSpacerHeight(top, topHeight);
		}
		if (!Float.isNaN(bottomHeight)) {
			setSpacerHeight(bottom, bottomHeight);
		}
	}

	/** Position directe parmi les enfants du panneau (cellules et espaceurs). */
	private int indexOfChild(SceneNode child) {
		for (int ind = 0; ind < this.getChildCount(); ind++) {
			if (this.getChild(ind) == child) {
				return ind;
			}
		}
		return -1;
	}

	/** Une cellule du pool rebindée sur {@code item}, ou {@code null} si aucune ne l'accepte. */
	@Nullable
	private ReorderCell<T> takeSpare(List<ReorderCell<T>> spare, T item) {
		BiPredicate<SceneNode, T> binder = this.rebinder;
		while (binder != null && !spare.isEmpty()) {
			ReorderCell<T> cell = spare.remove(spare.size() - 1);
			// Only a cell holding exactly one node, the factory's, can be rebound.
			if (cell.getChildCount() == 1 && binder.test(cell.getChild(0), item)) {
				cell.item = item;
				return cell;
			}
			// Rebind refusé : la cellule est jetée.
			this.removeChild(cell);
		}
		return null;
	}

	/** Mémorise le focus s'il est dans {@code cell}, et le lui retire. */
	private void saveFocus(ReorderCell<T> cell) {
		RenderScene scene = this.getScene();
		if (scene == null) {
			return;
		}

		FlowEventProcessor processor = scene.getInputTree();
		InputEventNode focused = processor.getFocusedElement();
		if (!(focused instanceof SceneNode)) {
			return;
		}

		int[] path = pathBetween(cell, (SceneNode) focused);
		if (path == null) {
			// focus hors de la cellule : rien à préserver
			return;
		}

		this.focusedItem = cell.item;
		this.focusPath = path;
		this.focusVisible = focused.getStyleSet().containsName(":focus-visible");
		// Focus is cleared before the cell is detached or recycled. The path lets the same node
		// take it back when its item returns.
		processor.clearFocus();
	}

	/** Rend le focus mémorisé au nœud correspondant, si l'item vient de se réattacher. */
	private void restoreFocus(ReorderCell<T> cell) {
		int[] path = this.focusPath;
		if (path == null || !Objects.equals(cell.item, this.focusedItem)) {
			return;
		}
		this.focusedItem = null;
		this.focusPath = null;

		RenderScene scene = this.getScene();
		SceneNode target = cell;
		for (int index : path) {
			if (index >= target.getChildCount()) {
				return; // le sous-arbre ne suit plus le chemin mémorisé
			}
			target = target.getChild(index);
		}

		// Ne vole pas un focus déjà repris ailleurs.
		if (scene != null && target instanceof InputEventNode
			&& scene.getInputTree().getFocusedElement() == null) {
			scene.getInputTree().setFocus((InputEventNode) target, this.focusVisible);
		}
	}

	/** Indices successifs de {@code ancestor} exclu jusqu'à {@code node}, ou {@code null} si hors sous-arbre. */
	private static int @Nullable [] pathBetween(SceneNode ancestor, SceneNode node) {
		List<Integer> reversed = new ArrayList<>();
		SceneNode current = node;
		while (current != ancestor) {
			SceneNode parent = current.getParent().orElse(null);
			if (parent == null) {
				return null;
			}
			int index = -1;
			for (int ind = 0; ind < parent.getChildCount(); ind++) {
				if (parent.getChild(ind) == current) {
					index = ind;
					break;
				}
			}
			reversed.add(index);
			current = parent;
		}

		int[] path = new int[reversed.size()];
		for (int ind = 0; ind < path.length; ind++) {
			path[ind] = reversed.get(reversed.size() - 1 - ind);
		}
		return path;
	}

	private boolean isInOrder(List<T> wanted) {
		int next = 0;
		for (ReorderCell<T> cell : this.cells) {
			int index = wanted.indexOf(cell.item);
			if (index < next) {
				return false;
			}
			next = index + 1;
		}
		return true;
	}

	private static void setSpacerHeight(Box spacer, float height) {
		// A zero-height spacer is hidden so it adds no gap.
		spacer.setShown(height > 0f);
		spacer.setHeight(LayoutValue.ofPoints(Math.max(0f, height)));
	}

	void onCellPress(ReorderCell<T> cell, MouseClickEvent e) {
		// Only a left press starts tracking, and none while a tracker is already registered.
		if (!(e.isPress() && e.isLeftButton()) || this.dragProcessor != null || !this.canDrag.test(cell.item)) {
			return;
		}

		RenderScene scene = this.getScene();
		if (scene == null) {
			return;
		}

		FlowEventProcessor processor = scene.getInputTree();
		this.pressedCell = cell;
		this.pressX = processor.getMouseX();
		this.pressY = processor.getMouseY();
		// The grab offset keeps the pointer at the same spot in the preview as in the cell.
		this.grabOffsetX = this.pressX - FlowEventProcessor.getAbsoluteX(cell);
		this.grabOffsetY = this.pressY - FlowEventProcessor.getAbsoluteY(cell);
		this.dragProcessor = processor;
		processor.addTracker(this);
	}

	@Override
	public void onPointerMove(float x, float y) {
		ReorderCell<T> cell = this.pressedCell;
		FlowEventProcessor processor = this.dragProcessor;
		if (cell == null || processor == null) {
			return;
		}

		if (!this.dragging) {
			// The threshold is in screen pixels, so it is divided by the UI scale, which is
			// floored at 0.01 to avoid a division by zero. Example: at scale 2 it becomes 2.5.
			// Squared distances spare a square root.
			float threshold = DRAG_THRESHOLD_PX / Math.max(0.01f, UiScale.getUiScale());
			float dx = x - this.pressX;
			float dy = y - this.pressY;
			if (dx * dx + dy * dy < threshold * threshold) {
				return;
			}
			this.beginDrag(cell, processor);
		}

		ReorderPreview current = this.dragPreview;
		if (current != null) {
			current.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(x - this.grabOffsetX));
			current.setPosition(YogaEdge.TOP, LayoutValue.ofPoints(y - this.grabOffsetY));
		}

		this.updateDragTarget(cell.item, x, y);
	}

	@Override
	public void onPointerRelease(float x, float y) {
		boolean wasDragging = this.dragging;
		this.endDrag();

		if (wasDragging) {
			this.notifyReorder();
		}
	}

	private void beginDrag(ReorderCell<T> cell, FlowEventProcessor processor) {
		this.dragging = true;
		// Capture l'input pour recevoir les moves/release hors du panel ;
		// le panel lui-même sert de source du drag.
		processor.setCapturedElement(this.asDragSource());
		cell.getStylesView().onStart(":dragging");

		Function<T, SceneNode> factory = this.cellFactory;
		ScreenStack router = this.getOverlayRouter();
		// Without a factory or an overlay router, the drag still reorders, just without a preview.
		if (factory == null || router == null) {
			return;
		}

		ReorderPreview created = new ReorderPreview();
		created.setWidth(LayoutValue.ofPoints(cell.getLayoutWidth()));
		created.setHeight(LayoutValue.ofPoints(cell.getLayoutHeight()));
		created.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(this.pressX - this.grabOffsetX));
		created.setPosition(YogaEdge.TOP, LayoutValue.ofPoints(this.pressY - this.grabOffsetY));
		// The preview holds a second node built from the same item. The cell itself stays in the
		// list.
		created.addChild(factory.apply(cell.item));
		this.dragPreview = created;

		// La preview passe par la couche tooltip.
		SceneNode layer = router.getTooltipLayer();
		layer.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)
			.scheduleDirect(() -> layer.addChild(created));
	}

	private void updateDragTarget(T dragged, float x, float y) {
		// The first cell under the pointer wins. The dragged item's own cell is never a target.
		for (ReorderCell<T> cell : this.cells) {
			if (Objects.equals(cell.item, dragged)) {
				continue;
			}

			float left = FlowEventProcessor.getAbsoluteX(cell);
			float top = FlowEventProcessor.getAbsoluteY(cell);
			boolean inside = x >= left && x <= left + cell.getLayoutWidth()
				&& y >= top && y <= top + cell.getLayoutHeight();

			if (!inside || !this.canDropOn.test(cell.item)) {
				continue;
			}

			List<T> order = computeReordered(this.items, cell.item, dragged);
			// The order is only applied when it changes, so moves over the same target queue no
			// work.
			if (!order.equals(this.items)) {
				this.applyOrder(order);
			}
			return;
		}
	}

	private void notifyReorder() {
		StringBuilder joined = new StringBuilder();
		for (T item : this.items) {
			joined.append(item).append(',');
		}
		String key = joined.toString();

		// The key joins the items' toString, so orders that print alike are treated as unchanged
		// and the listener is not called.
		if (key.equals(this.lastOrderKey)) {
			return;
		}
		this.lastOrderKey = key;

		if (this.onReorder != null) {
			// The listener gets a copy, not the live list.
			this.onReorder.accept(new ArrayList<>(this.items));
		}
	}

	/**
	 * This can be called repeatedly and also runs from rebuild, release and detach.
	 */
	private void endDrag() {
		FlowEventProcessor processor = this.dragProcessor;
		if (processor != null) {
			processor.removeTracker(this);
		}

		this.dragProcessor = null;

		ReorderCell<T> cell = this.pressedCell;
		if (cell != null) {
			cell.getStylesView().removeName(":dragging");
		}

		this.pressedCell = null;
		this.dragging = false;

		ReorderPreview current = this.dragPreview;
		this.dragPreview = null;
		if (current != null) {
			current.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP)
				.scheduleDirect(() -> current.getParent().ifPresent(parent -> parent.removeChild(current)));
		}
	}

	@Override
	protected void onDetach() {
		this.endDrag();
		super.onDetach();
	}

	private InputEventNode asDragSource() { return this; }

	@Nullable
	private ScreenStack getOverlayRouter() {
		RenderScene scene = this.getScene();
		return scene instanceof ResourceSupplier ? ((ResourceSupplier) scene).getIdentifier() : null;
	}

	static final class ReorderCell<T> extends Box {

		T item;

		ReorderCell(ReorderPanel<T> panel, T value) {
			super("Reorder Cell");

			this.item = value;
			this.getStyleSet().addName(REORDER_CELL_TYPE);

			this.register(d -> {
				d.add(this.observeRouted(this.pointerPressedEvent, RouteMode.Tunnel, true)
					.subscribe(event -> panel.onCellPress(this, event)));
			});
		}
	}

	static final class ReorderPreview extends Box implements Tagged {

		ReorderPreview() {
			super("Reorder Preview");
			this.getStyleSet().addName(REORDER_PREVIEW_TYPE);
			// Retirée du flux et positionnée en coordonnées absolues.
			this.setPositionType(YogaPositionType.ABSOLUTE);
		}
	}
}
