/*
 * Shows a scrolling list of mod menu chunks, each drawn as a panel with an optional title and a
 * grid of setting rows, and builds those panels lazily. setChunks swaps in a new chunk list and
 * reuses or creates panels for about one and a half viewports. A per-frame callback builds more as
 * a placeholder box, which stands in for the unbuilt rest, scrolls into reach; while a search is
 * active, building is time sliced. Panels are pooled by ChunkKey in an access-ordered cache, and
 * detached cached panels stay hidden in the tree until trimCache removes them. Module state,
 * section visibility and blocked modules arrive together from the ModuleManager and
 * refreshBindings writes them into built rows, while user edits go back through pushValue.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.floats.FloatConsumer;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.selvotro.feather.UniqueNames.ModMenuChunk;
import net.selvotro.feather.ModVisibilityUtil.ModState;

import org.jetbrains.annotations.Nullable;

/**
 * After a build, the scroll content holds the built chunk panels in list order, then the unbuilt
 * placeholder, then any hidden detached panels; emptyNotice is a direct child of the view, outside
 * the scroll content.
 */
@ProfileClass
final class ControlListView extends ScrollView {

  /**
   * Cap on cachedCost while a search is active; outside a search setChunks sets the cap to zero,
   * so every evicted panel becomes eligible for trimming.
   */
  static final int SEARCH_CHUNK_LIMIT = 160;

  /**
   * Estimated sizes used only by measureChunkHeight to budget building and to size the
   * placeholder; they are never applied to the panels themselves.
   */
  private static final float ICON_TITLE_HEIGHT = 64;
  private static final float TEXT_TITLE_HEIGHT = 22;
  private static final float ROW_HEIGHT = 32;
  private static final float BODY_PADDING = 48;
  private static final float SPACING = 8;
  private static final float CHUNK_GAP = 16;
  /**
   * Used in place of the viewport height when getViewportHeight is not yet positive, giving a
   * first build budget of 1.5 * 900 = 1350.
   */
  private static final float DEFAULT_VIEWPORT = 900;
  /**
   * Building keeps going until content reaches this many viewports below the current scroll
   * position.
   */
  private static final float PREFETCH_FACTOR = 1.5f;
  /**
   * Per-pass time budget of 2 ms for search builds and cache trims; each pass still makes at least
   * one unit of progress before checking it.
   */
  private static final long DEFAULT_SLICE_NANOS = 2_000_000L;

  private final ModuleManager dataSource;
  /**
   * Gives all forms of a module, which refreshBindings passes to the visibility rules together
   * with the row's own form.
   */
  private final Function<ModuleType, List<ConfigOption3>> formsProvider;

  /**
   * When null, clicks on selectable titles and gear buttons do nothing.
   */
  @Nullable private final ChunkSelectListener selectListener;

  /**
   * Panels for chunks[0 .. size-1], in list order; a size below chunks.size() means part of the
   * list is still unbuilt.
   */
  private final List<ChunkBinding> bindings = new ArrayList<>();
  // Access-ordered so that trimming drops the least recently used chunks first.
  private final LinkedHashMap<ChunkKey, ChunkBinding> bindingCache =
      new LinkedHashMap<>(16, 0.75f, true);
  /**
   * Shown only when a search produced no chunks.
   */
  private final Box emptyNotice;
  /**
   * Placeholder whose height is the estimated height of all unbuilt chunks, so the scroll range
   * roughly matches the full list; its top is what onListFrame watches.
   */
  private final Box unbuiltNotice;
  /**
   * Kept in a field so the exact same callback instance can be removed when the registration is
   * disposed.
   */
  private final RenderScene.FrameCallback frameListener = this::onListFrame;

  /**
   * The list currently shown; bindings is always a prefix of it.
   */
  private List<ModMenuChunk> chunks = Collections.emptyList();
  private boolean oneColumn;
  private boolean searchActive;
  private long sliceNanos = DEFAULT_SLICE_NANOS;
  private boolean prefetchPending;
  private boolean trimPending;
  // Number of nodes (chunk plus its rows) kept alive by cached but detached chunks.
  private int cachedCost;
  /**
   * Stays at Integer.MAX_VALUE until the first setChunks, so nothing is trimmed before that.
   */
  private int cacheLimit = Integer.MAX_VALUE;
  /**
   * True when the last binding stopped creating rows because its time slice ran out; the next
   * buildRows finishes that binding before starting a new one.
   */
  private boolean resumePending;
  /**
   * Scene layout revision recorded at the end of the last buildRows, or -1 when there was no
   * scene.
   */
  private long builtRevision = -1L;

  /**
   * Latest values from the three ModuleManager streams, each replaced wholesale on every emission.
   */
  private Map<ModuleType, ModState> moduleStates = Collections.emptyMap();
  private Map<String, Boolean> sectionVisibility = Collections.emptyMap();
  private Set<ModuleType> blockedModules = Collections.emptySet();

  ControlListView(
      ModuleManager data,
      Function<ModuleType, List<ConfigOption3>> formsOf,
      @Nullable ChunkSelectListener onSelect) {
    super("Control List");
    this.dataSource = data;
    this.formsProvider = formsOf;
    this.selectListener = onSelect;

    getStyleSet().addName("control-list");
    getScrollContent().getStyleSet().addName("control-list-content");

    this.emptyNotice = new Box("No Results");
    this.emptyNotice.getStyleSet().addName("control-list-empty");
    TextElement emptyText =
        new TextElement(FlowTranslator.translateComponent("modList.noSearchResults"));
    emptyText.getStyleSet().addName("control-list-empty-text");
    this.emptyNotice.addChild(emptyText);
    this.emptyNotice.setShown(false);
    addChild(this.emptyNotice);

    this.unbuiltNotice = new Box("Unbuilt Chunks");
    this.unbuiltNotice.setFlexShrink(0);
    this.unbuiltNotice.setShown(false);
    getScrollContent().addChild(this.unbuiltNotice);

    // Runs when the view is registered with a scene; whatever is added to d is disposed together,
    // which removes the frame callback and ends the subscription.
    register(
        d -> {
          RenderScene scene = getScene();
          if (scene != null) {
            scene.addFrameCallback(this.frameListener);
            d.add(
                Disposable.fromAction(
                    () -> scene.removeFrameCallback(this.frameListener)));
          }
          // combineLatest emits only after all three streams have produced a value, then again on
          // any change, always carrying the latest of each.
          Disposables.track(
              Observable.combineLatest(
                      data.observeModuleStates(),
                      data.observeVisibility(),
                      data.observeHiddenTypes(),
                      (states, sections, blocked) -> new Object[] {states, sections, blocked})
                  .observeOn(UiFactory.getPropertyScheduler(this))
                  .subscribe(
                      value -> {
                        // Unpacks the Object[] built by the combiner above; the casts rely on the
                        // element order states, sections, blocked.
                        Map<ModuleType, ModState> s = (Map<ModuleType, ModState>) value[0];
                        Map<String, Boolean> v = (Map<String, Boolean>) value[1];
                        Set<ModuleType> b = (Set<ModuleType>) value[2];
                        this.moduleStates = s;
                        this.sectionVisibility = v;
                        this.blockedModules = b;
                        refreshBindings();
                      }),
              d);
        });
  }

  /**
   * Every old binding is first marked detached so buildRows can pick any of them up again by key;
   * those not reused by the build are released afterwards, which is why releasing must come after
   * building.
   */
  void setChunks(List<ModMenuChunk> chunks, boolean oneColumn, boolean search) {
    List<ChunkBinding> previous = new ArrayList<>(this.bindings);
    for (ChunkBinding binding : previous) {
      binding.attached = false;
    }
    this.bindings.clear();
    this.resumePending = false;

    this.chunks = chunks;
    this.oneColumn = oneColumn;
    this.searchActive = search;
    this.emptyNotice.setShown(search && chunks.isEmpty());

    // Scrolls to the top so the initial budget, measured from position zero, covers what the user
    // will see.
    scrollTo(0, false);
    float viewport = getViewportHeight();
    buildRows(PREFETCH_FACTOR * (viewport > 0 ? viewport : DEFAULT_VIEWPORT));

    for (ChunkBinding binding : previous) {
      if (!binding.attached) {
        releaseBinding(binding);
      }
    }
    // Set after the release loop; the frame callback compares it with cachedCost and schedules a
    // trim.
    this.cacheLimit = search ? SEARCH_CHUNK_LIMIT : 0;
    refreshBindings();
  }

  /**
   * Time budget per build or trim pass; only build passes during a search check it, while trims
   * always do.
   */
  void setSliceNanos(long sliceNanos) {
    this.sliceNanos = sliceNanos;
  }

  int getBindingCount() {
    return this.bindings.size();
  }

  int getCachedCount() {
    return this.bindingCache.size();
  }

  // Trims the cache when over its limit and builds further chunks once the placeholder nears the viewport.
  private boolean onListFrame(long frameTimeNanos) {
    RenderScene scene = getScene();
    if (scene == null) {
      return false;
    }
    // trimPending keeps a second trim from being queued while one is waiting; if a sliced trim
    // stops early, a later frame queues another.
    if (!this.trimPending && this.cachedCost > this.cacheLimit) {
      this.trimPending = true;
      getScheduler(ChangeKind.STRUCTURE, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(() -> {
        this.trimPending = false;
        trimCache();
      });
    }
    // Skips when a build is already queued, when everything is built and nothing is resuming, or
    // when layout has not advanced past the revision stored by the last build, so the
    // placeholder's position is not read before the new rows are laid out.
    if (this.prefetchPending
        || (this.bindings.size() >= this.chunks.size() && !this.resumePending)
        || scene.getLayoutRevision() <= this.builtRevision) {
      return false;
    }
    float placeholderTop = this.unbuiltNotice.getTop();
    float viewport = getViewportHeight();
    float reach = getScrollY() + PREFETCH_FACTOR * viewport;
    // For example, with scrollY 400 and a viewport of 800 the reach is 1600; a placeholder top of
    // 1500 triggers a build, while a top of 0 or below means the placeholder is not placed yet and
    // nothing happens.
    if (!this.resumePending && !(placeholderTop > 0 && placeholderTop < reach)) {
      return false;
    }
    this.prefetchPending = true;
    getScheduler(ChangeKind.STRUCTURE, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(() -> {
      this.prefetchPending = false;
      // Rechecked because another build may have run between scheduling and execution.
      if (scene.getLayoutRevision() <= this.builtRevision) {
        return;
      }
      // Continuing the example, the budget is (1600 - 1500) + 400 = 500 points of estimated chunk
      // height.
      buildRows(Math.max(0, reach - placeholderTop) + viewport / 2);
      refreshBindings();
    });
    return false;
  }

  // Builds chunks until the height budget is used up; during a search the work is also limited by time.
  private void buildRows(float budget) {
    // height sums estimated heights of newly attached chunks, not measured layout.
    float height = 0;
    long start = System.nanoTime();
    boolean progressed = false;
    // Finishing a resumed chunk counts as progress, so the loop below may stop at once if the
    // slice is already spent.
    if (this.resumePending) {
      int last = this.bindings.size() - 1;
      ChunkBinding binding = this.bindings.get(last);
      this.resumePending = !updateBinding(binding, binding.chunk, last == this.chunks.size() - 1, start);
      progressed = true;
    }
    // The progress check lets the first chunk of a pass through even after the slice expires, so
    // every pass advances by at least one chunk.
    while (!this.resumePending
        && this.bindings.size() < this.chunks.size()
        && height < budget
        && !(progressed && isSliceExpired(start))) {
      progressed = true;
      int index = this.bindings.size();
      ModMenuChunk chunk = this.chunks.get(index);
      ChunkKey key = ChunkKey.fromChunk(chunk);
      ChunkBinding binding = this.bindingCache.get(key);
      // A cached panel that is detached is moved into place; an attached one means the same key
      // appears twice in the list, so a second, uncached panel is created instead.
      if (binding != null && !binding.attached) {
        // Only evicted panels were counted in cachedCost; a panel freed by setChunks but not yet
        // released was never added, so nothing is subtracted for it.
        if (binding.evicted) {
          binding.evicted = false;
          this.cachedCost -= binding.rows.size() + 1;
        }
        getScrollContent().moveChild(binding.rootPanel, index);
      } else {
        // Only the first panel for a key goes into the cache; duplicates are removed outright when
        // released.
        boolean cache = binding == null;
        binding = createBinding(chunk);
        binding.cached = cache;
        if (cache) {
          this.bindingCache.put(key, binding);
        }
        getScrollContent().insertChild(index, binding.rootPanel);
      }
      this.bindings.add(binding);
      // An incomplete row pass leaves resumePending set, which also ends this loop.
      this.resumePending = !updateBinding(binding, chunk, index == this.chunks.size() - 1, start);
      height += measureChunkHeight(chunk, this.oneColumn) + CHUNK_GAP;
    }
    // Estimates the unbuilt rest, e.g. three chunks of 232, 80 and 30 give 232+16 + 80+16 + 30+16
    // = 390, and the placeholder is 390 - 16 = 374 points tall.
    float rest = 0;
    for (int ind = this.bindings.size(); ind < this.chunks.size(); ind++) {
      rest += measureChunkHeight(this.chunks.get(ind), this.oneColumn) + CHUNK_GAP;
    }
    // Moving the placeholder to index bindings.size() keeps it directly after the last built
    // panel.
    getScrollContent().moveChild(this.unbuiltNotice, this.bindings.size());
    this.unbuiltNotice.setShown(rest > 0);
    this.unbuiltNotice.setHeight(LayoutValue.ofPoints(Math.max(0, rest - CHUNK_GAP)));
    RenderScene scene = getScene();
    this.builtRevision = (scene != null) ? scene.getLayoutRevision() : -1L;
  }

  private boolean isSliceExpired(long start) {
    return this.searchActive && System.nanoTime() - start > this.sliceNanos;
  }

  /**
   * Returns false when the row pass was cut short by the time slice; rows already created stay in
   * the pool, and because rowList is then shorter than the control list the next call rebuilds the
   * order and reuses them.
   */
  private boolean updateBinding(ChunkBinding binding, ModMenuChunk chunk, boolean lastChunk, long start) {
    binding.chunk = chunk;
    binding.attached = true;
    List<ConfigOption3> controls = chunk.getControls();
    boolean complete = true;
    // Controls are compared by identity and order, so the same form objects in the same order skip
    // all row work.
    if (!binding.sameControls(controls)) {
      // Unmarking every row makes the whole pool available to findFreeRow for this pass.
      for (RowBinding row : binding.rows) {
        row.attached = false;
      }
      List<RowBinding> rows = new ArrayList<>(controls.size());
      int created = 0;
      for (int ind = 0; ind < controls.size(); ind++) {
        ConfigOption3 form = controls.get(ind);
        RowBinding row = binding.findFreeRow(form);
        // At least one row is created before the slice is checked, and reusing an existing row
        // never triggers the stop.
        if (row == null && created > 0 && isSliceExpired(start)) {
          complete = false;
          break;
        }
        if (row == null) {
          created++;
          row = createRow(chunk, form);
          binding.rows.add(row);
          // Inserting or moving to index ind keeps the grid's child order equal to the controls
          // order for the rows handled so far.
          binding.gridPanel.insertChild(ind, row.root);
        } else {
          binding.gridPanel.moveChild(row.root, ind);
        }
        row.attached = true;
        rows.add(row);
      }
      // Pool rows not used by this chunk are hidden, not removed, so a later chunk with those
      // forms can reuse them.
      for (RowBinding row : binding.rows) {
        if (!row.attached) {
          row.root.setShown(false);
        }
      }
      binding.rowList = rows;
      // Forces refreshBindings to reapply values and visibility to the new row list.
      binding.layoutDirty = true;
    }
    // Only the last two rows of the last chunk get "reverse": with 5 rows, indices 3 and 4 give 2
    // and 1, which are below 3.
    for (int ind = 0; ind < binding.rowList.size(); ind++) {
      Box info = binding.rowList.get(ind).infoHost;
      if (info != null) {
        UiFactory.setClassEnabled(
            info, "reverse", lastChunk && binding.rowList.size() - ind < 3);
      }
    }
    // Matches the one-column case in measureChunkHeight.
    UiFactory.setClassEnabled(binding.rootPanel, "single-column", this.oneColumn || controls.size() == 1);
    return complete;
  }

  /**
   * Uncached panels are removed immediately; cached ones stay in the tree hidden and count toward
   * cachedCost until trimmed or reused.
   */
  private void releaseBinding(ChunkBinding binding) {
    binding.rootPanel.setShown(false);
    if (!binding.cached) {
      getScrollContent().removeChild(binding.rootPanel);
      return;
    }
    binding.evicted = true;
    // The cost is the panel plus all pooled rows, including hidden ones, and buildRows subtracts
    // the same amount on reuse.
    this.cachedCost += binding.rows.size() + 1;

      RenderScene scene = getScene();
    InputEventNode focused = scene != null ? scene.getInputTree().getFocusedElement() : null;
    // Walks from the focused element up through its parents; if the hidden panel contains it,
    // focus is cleared so input does not land in an invisible control.
    for (SceneNode node = focused; node != null; node = node.getParent().orElse(null)) {
      if (node == binding.rootPanel) {
        scene.getInputTree().clearFocus();
        return;
      }
    }
  }

  /**
   * Walks the cache from least to most recently used, removing only evicted panels; attached
   * panels are skipped. After the first removal, it stops once the time slice is spent and leaves
   * the rest to a later frame.
   */
  private void trimCache() {
    long start = System.nanoTime();
    Iterator<ChunkBinding> iterator = this.bindingCache.values().iterator();
    boolean dropped = false;
    while (this.cachedCost > this.cacheLimit && iterator.hasNext()) {
      if (dropped && System.nanoTime() - start > this.sliceNanos) {
        return;
      }
      ChunkBinding binding = iterator.next();
      if (!binding.evicted) {
        continue;
      }
      // Removing through the iterator keeps the access-ordered map consistent during the walk.
      iterator.remove();
      getScrollContent().removeChild(binding.rootPanel);
      this.cachedCost -= binding.rows.size() + 1;
      dropped = true;
    }
  }

  /**
   * For a chunk with an icon title and 5 controls in two columns: 64 + 8 = 72 for the title, then
   * lines = (5 + 1) / 2 = 3 and 48 + 3*32 + 2*8 = 160 for the body, so 232 in total. A chunk with
   * no title and no controls gives 0.
   */
  static float measureChunkHeight(ModMenuChunk chunk, boolean oneColumn) {
    float height = 0;
    if (!chunk.getTitle().isEmpty()) {
      height += (chunk.getIcon() != null ? ICON_TITLE_HEIGHT : TEXT_TITLE_HEIGHT) + SPACING;
    }
    int rows = chunk.getControls().size();
    if (rows > 0) {
      int lines = oneColumn || rows == 1 ? rows : (rows + 1) / 2;
      height += BODY_PADDING + lines * ROW_HEIGHT + (lines - 1) * SPACING;
    }
    return height;
  }

  /**
   * Which title is built depends on the chunk: none for an empty title, a module header when an
   * icon is present, otherwise a collapsible section header.
   */
  private ChunkBinding createBinding(ModMenuChunk chunk) {
    UiRoot names = UiFactory.loadModMenuView("control-chunk");
    Box root = (Box) names.getRoot();
    ChunkBinding binding =
        new ChunkBinding(
            chunk, root, names.getNode("body", Box.class), names.getNode("grid", Box.class));
    Box titleHost = names.getNode("titleHost", Box.class);
    if (chunk.getTitle().isEmpty()) {
      titleHost.setShown(false);
    } else if (chunk.getIcon() != null) {
      buildModuleTitle(binding, titleHost);
    } else {
      buildCollapseTitle(binding, titleHost);
    }
    return binding;
  }

  private void buildCollapseTitle(ChunkBinding binding, Box host) {
    UiRoot names = UiFactory.loadModMenuView("control-title");
    Box button = (Box) names.getRoot();
    binding.chevron = names.getNode("chevron", TextElement.class);
    UiFactory.applyIconGlyph(binding.chevron, '\uF107');
    names.getNode("text", TextElement.class).setContent(
        UiFactory.toText(binding.chunk.getTitle()));
    String slug = binding.chunk.getTitleSlug();
    // slug is captured once at build time; the click flips the section's stored visibility to the
    // opposite of what isChunkExpanded reports now.
    UiFactory.bindAction(button, () -> {
      if (slug != null) {
        this.dataSource.setProfileVisible(slug, !isChunkExpanded(binding.chunk));
      }
    });
    host.addChild(button);
  }

  private void buildModuleTitle(ChunkBinding binding, Box host) {
    ModMenuChunk chunk = binding.chunk;
    UiRoot names = UiFactory.loadModMenuView("control-module-title");
    Box block = (Box) names.getRoot();
    // Non-selectable headers get a readonly style and no click action.
    if (!chunk.isSelectable()) {
      block.getStyleSet().addName("readonly");
    } else {
      UiFactory.bindAction(block, () -> select(chunk));
    }
    binding.titleBlock = block;
    names.getNode("iconHost", Box.class).addChild(
        UiFactory.createImage(chunk.getIcon(), "control-module-title-icon-image", "mod-icon-image"));
    names.getNode("text", TextElement.class).setContent(UiFactory.toText(chunk.getTitle()));
    Box controls = names.getNode("controls", Box.class);
    // Enable and favorite buttons exist only for MOD chunks; their text and styles are filled in
    // later by applyModuleState.
    boolean moduleControls = chunk.getKind() == UniqueNames.ModMenuEntryKind.MOD;
    if (moduleControls) {
      Button enable = new Button(UiFactory.toText(""));
      enable.setSize(Button.ButtonSize.MEDIUM);
      enable.setAction(
          () -> {
            // The state is read at click time, and a missing state counts as disabled, so the
            // click asks to enable.
            ModState state = this.moduleStates.get(chunk.getModule());
            this.dataSource
                .setEnabled(chunk.getModule(), state == null || !state.isEnabled())
                .exceptionally(this::logError);
          });
      controls.addChild(enable);
      binding.enableToggle = enable;
    }
    if (chunk.isSelectable()) {
      Button gear = UiFactory.createIconButton('\uF013', Button.ButtonVariant.SECONDARY, Button.ButtonSize.MEDIUM);
      gear.getStyleSet().addName("title-square");
      gear.setAction(() -> select(chunk));
      controls.addChild(gear);
    }
    if (moduleControls) {
      Button favorite =
          UiFactory.createIconButton('\uF004', Button.ButtonVariant.SECONDARY, Button.ButtonSize.MEDIUM);
      favorite.getStyleSet().addName("title-square");
      favorite.setAction(
          () -> {
            ModState state = this.moduleStates.get(chunk.getModule());
            this.dataSource
                .setFavorite(chunk.getModule(), state == null || !state.isFavorite())
                .exceptionally(this::logError);
          });
      controls.addChild(favorite);
      binding.favoriteButton = favorite;
    }
    host.addChild(block);
  }

  private void select(ModMenuChunk chunk) {
    if (this.selectListener != null) {
      this.selectListener.select(chunk);
    }
  }

  interface ChunkSelectListener {
    void select(ModMenuChunk chunk);
  }

  /**
   * Builds one setting row: a left side with name and optional info tooltip, and a right side
   * holding the control for the form's type.
   */
  private RowBinding createRow(ModMenuChunk chunk, ConfigOption3 form) {
    UiRoot names = UiFactory.loadModMenuView("control-row");
    Box root = (Box) names.getRoot();
    RowBinding row = new RowBinding(chunk, form, root);
    String name = UniqueNames.stripOverlap(form.getName());
    // Overlap rows keep a tooltip showing their stripped name even without a description.
    boolean overlap = form.getName() != null && form.getName().startsWith("{overlap}");
    // The item counter row hides its left side entirely and uses the full width for its panel.
    boolean itemCounter = form.getType() == ConfigOption3.OptionType.CUSTOM_FORM && "itemCounter".equals(form.getSlug());
    Box left = names.getNode("left", Box.class);
    if (itemCounter) {
      left.setShown(false);
    } else {
      names.getNode("name", TextElement.class).setContent(UiFactory.toText(name));
      Box info = names.getNode("info", Box.class);
      String description = form.getDescription();
      if (description == null || description.isEmpty()) {
        if (overlap) {
          UiFactory.applyIconGlyph(names.getNode("infoIcon", TextElement.class), '\uF05A');
          names.getNode("tooltip", TextElement.class).setContent(UiFactory.toText(name));
          row.infoHost = info;
        } else {
          info.setShown(false);
        }
      } else {
        UiFactory.applyIconGlyph(names.getNode("infoIcon", TextElement.class), '\uF05A');
        // Descriptions longer than 100 characters are cut to 100 and get "...", so a 150-character
        // text becomes 103 characters.
        String tooltip = description.length() > 100 ? description.substring(0, 100) + "..." : description;
        names.getNode("tooltip", TextElement.class).setContent(UiFactory.toText(tooltip));
        row.infoHost = info;
      }
    }
    Box right = names.getNode("right", Box.class);
    // For example, a DROPDOWN form yields the class "control-wrapper-dropdown".
    right.getStyleSet().addName("control-wrapper-" + form.getType().name().toLowerCase(Locale.ROOT));
    buildControl(row, right);
    // Runs after buildControl so the unavailable marking can wrap the value setter the control
    // just installed.
    if (form.getSlug() != null
        && !ModFallbacks.isSettingSupported(chunk.getModule(), form.getSlug())) {
      markRowUnavailable(row, names, right);
    }
    return row;
  }

  private static void markRowUnavailable(RowBinding row, UiRoot names, Box right) {
    row.unavailable = true;
    disableVisuals(right);
    // A boolean toggle for an unsupported setting always shows false, whatever the stored value
    // is.
    if (row.form.getType() == ConfigOption3.OptionType.BOOLEAN && row.valueSetter != null) {
      Consumer<JsonElement> apply = row.valueSetter;
      row.valueSetter = value -> apply.accept(new JsonPrimitive(false));
    }
    // Replaces any description tooltip and makes the info box visible even if it was hidden above,
    // and sets infoHost so the "reverse" rule applies to it.
    Box info = names.getNode("info", Box.class);
    UiFactory.applyIconGlyph(names.getNode("infoIcon", TextElement.class), '\uF05A');
    names.getNode("tooltip", TextElement.class).setContent(
        UiFactory.toText(UiFactory.translate("controlList.unavailableWithVulkanMod")));
    info.setShown(true);
    row.infoHost = info;
  }

  /**
   * Disables every pressable widget in the subtree, depth first.
   */
  private static void disableVisuals(SceneNode visual) {
    if (visual instanceof PressableWidget) {
      ((PressableWidget) visual).setEnabled(false);
    }
    for (SceneNode child : visual.getChildCollection()) {
      disableVisuals(child);
    }
  }

  /**
   * Each case installs the widget and sets row.valueSetter, which maps a stored JSON value onto
   * the widget; a form without a slug gets no control and no setter, so refreshBindings never
   * writes to it.
   */
  private void buildControl(RowBinding row, Box right) {
    ConfigOption3 form = row.form;
    String slug = form.getSlug();
    if (slug == null) {
      return;
    }
    switch (form.getType()) {
      case BOOLEAN -> {
        ToggleWidget toggle = new ToggleWidget();
        toggle.setOnChange(
            (BooleanConsumer) checked -> pushValue(row, new JsonPrimitive(checked)));
        // Anything that is not a JSON primitive, including null for a missing setting, shows as
        // unchecked.
        row.valueSetter = value -> toggle.setChecked(value != null && value.isJsonPrimitive() && value.getAsBoolean());
        right.addChild(toggle);
      }
      case RADIO -> buildRadioControl(row, right);
      case DROPDOWN -> {
        right.getStyleSet().addName("wide");
        List<SlugName2> choices = choicesOf(form);
        Select<SlugName2> select =
            new Select<>(choices, choice -> UiFactory.toText(choice.getName()));
        select.setOnChange(
            (IntConsumer) index -> {
              // Out-of-range indexes, such as -1 for no selection, are not sent.
              if (index >= 0 && index < choices.size()) {
                pushValue(row, new JsonPrimitive(choices.get(index).getSlug()));
              }
            });
        // indexOfChoice gives -1 when the stored slug matches no choice.
        row.valueSetter = value -> select.setSelectedIndex(indexOfChoice(choices, asString(value)));
        right.addChild(select);
      }
      case COLOR_PICKER -> {
        ColorPickerButton button = new ColorPickerButton();
        button.setTitle(UiFactory.toText(form.getName()));
        button.setChromaAvailable(Boolean.TRUE.equals(form.getChroma()));
        button.setOpacity(Boolean.TRUE.equals(form.getOpacity()));
        button.setOnChange(
            result -> {
              // A null result is ignored and nothing is sent.
              if (result == null) {
                return;
              }
              // Sent as an object such as {"color": ..., "chroma": true}, the same shape the
              // setter below reads back.
              JsonObject color = new JsonObject();
              color.addProperty("color", result.getColor());
              color.addProperty("chroma", result.isChroma());
              pushValue(row, color);
            });
        row.valueSetter = value -> {
          if (value != null && value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            button.setColor(asString(object.get("color")));
            button.setChroma(
                object.has("chroma") && object.get("chroma").getAsBoolean());
          }
        };
        right.addChild(button);
      }
      case SLIDER -> buildSliderControl(row, right);
      case TEXT -> {
        right.getStyleSet().addName("wide");
        TextInput input = new TextInput(true);
        input.getStyleSet().addName("control-text");
        input.setValue(TextInput.PLACEHOLDER, UiFactory.toText(form.getName()));
        input.register(
            d ->
                Disposables.track(
                    input
                        .observeElementUnfocused()
                        .subscribe(value -> pushValue(row, new JsonPrimitive(textOf(input)))),
                    d));
        row.valueSetter = value -> {
          // Skips while focused so incoming updates do not overwrite text the user is editing.
          if (!input.isFocused()) {
            input.setContent(UiFactory.toText(asString(value)));
          }
        };
        right.addChild(input);
      }
      case KEY_PICKER -> {
        right.getStyleSet().addName("wide");
        KeyPicker picker = new KeyPicker();
        if (form.getValue() instanceof ConflictSettings) {
          picker.setIgnoreConflicts(((ConflictSettings) form.getValue()).isIgnoreConflicts());
        }
        picker.setOnChange(
            response -> {
              JsonObject keys = new JsonObject();
              JsonArray array = new JsonArray();
              // Sent as {"keys": [codes...], "display": ...}, matching what the setter reads.
              for (int key : response.getKeys()) {
                array.add(key);
              }
              keys.add("keys", array);
              keys.addProperty("display", response.getDisplay());
              pushValue(row, keys);
            });
        row.valueSetter = value -> {
          // Ignored while the picker is recording so an update cannot interrupt a capture in
          // progress; a missing or non-array "keys" becomes an empty binding.
          if (value != null && value.isJsonObject() && !picker.isRecording()) {
            JsonObject object = value.getAsJsonObject();
            JsonArray array =
                object.has("keys") && object.get("keys").isJsonArray()
                    ? object.getAsJsonArray("keys")
                    : new JsonArray();
            int[] keys = new int[array.size()];
            for (int i = 0; i < keys.length; i++) {
              keys[i] = array.get(i).getAsInt();
            }
            picker.setBinding(keys, asString(object.get("display")));
          }
        };
        right.addChild(picker);
      }
      case BUTTON -> {
        Button button =
            new Button(UiFactory.toText(form.getName()), Button.ButtonVariant.SECONDARY);
        button.setSize(Button.ButtonSize.SMALL);
        button.getStyleSet().addName("control-button");
        button.setAction(
            () -> {
              // Only MOD chunks act on the button; other kinds ignore clicks.
              if (row.chunk.getKind() == UniqueNames.ModMenuEntryKind.MOD) {
                this.dataSource
                    .setModuleSlug(row.chunk.getModule(), slug)
                    .exceptionally(this::logError);
              }
            });
        right.addChild(button);
      }
      case CUSTOM_FORM -> {
        // Other custom forms get no control.
        if ("itemCounter".equals(slug)) {
          right.getStyleSet().addName("wide-full");
          right.addChild(new ItemCounterPanel());
        }
      }
    }
  }

  private void buildRadioControl(RowBinding row, Box right) {
    Box radio = new Box("Radio");
    radio.getStyleSet().addName("control-radio");
    List<SlugName2> choices = choicesOf(row.form);
    List<Button> buttons = new ArrayList<>(choices.size());
    for (SlugName2 choice : choices) {
      Button button =
          new Button(UiFactory.toText(choice.getName()), Button.ButtonVariant.SECONDARY);
      button.setSize(Button.ButtonSize.MEDIUM);
      button.setAction(
          () -> {
            // Clicking the already selected, PRIMARY button sends nothing.
            if (button.getVariant() != Button.ButtonVariant.PRIMARY) {
              pushValue(row, new JsonPrimitive(choice.getSlug()));
            }
          });
      buttons.add(button);
      radio.addChild(button);
    }
    // Exactly the button whose slug equals the stored value becomes PRIMARY; with no match all
    // stay SECONDARY.
    row.valueSetter = value -> {
      String selected = asString(value);
      for (int i = 0; i < choices.size(); i++) {
        buttons
            .get(i)
            .setVariant(
                choices.get(i).getSlug().equals(selected)
                    ? Button.ButtonVariant.PRIMARY
                    : Button.ButtonVariant.SECONDARY);
      }
    };
    right.addChild(radio);
  }

  private void buildSliderControl(RowBinding row, Box right) {
    float floor = 0;
    float ceil = 0;
    float step = 1f;
    Object value = row.form.getValue();
    // Forms whose value is neither range type keep a 0..0 range with step 1; a null or zero step
    // also falls back to 1.
    if (value instanceof IntRangeSetting setting) {
      floor = setting.getRange()[0];
      ceil = setting.getRange()[1];
      step = setting.getStep() == null || setting.getStep() == 0 ? 1f : setting.getStep();
    } else if (value instanceof DecimalRange setting) {
      floor = (float) setting.getRange()[0];
      ceil = (float) setting.getRange()[1];
      step = setting.getStep() == null || setting.getStep().doubleValue() == 0 ? 1f : setting.getStep().floatValue();
    }
    // Copied into effectively final locals so the lambdas below can capture them.
    float min = floor;
    float max = ceil;
    float stepSize = step;

    Box host = new Box("Range");
    host.getStyleSet().addName("control-range");

    TextInput box = new TextInput(true);
    box.getStyleSet().addName("range-value");

    SliderWidget slider = new SliderWidget(min, max, stepSize, min);
    // Dragging only updates the text box; the value is sent on commit.
    slider.setOnChange((FloatConsumer) v -> box.setContent(UiFactory.toText(formatNumber(v, stepSize))));
    slider.setOnCommit((FloatConsumer) v -> applyRangeValue(row, v, min, max, stepSize));

    box.register(
        d ->
            Disposables.track(
                box
                    .observeElementUnfocused()
                    .subscribe(
                        event -> {
                          String text = textOf(box);
                          // An empty box sends nothing, while unparsable text becomes NaN so
                          // applyRangeValue reports it as out of range.
                          if (text.isEmpty()) {
                            return;
                          }
                          double parsed;
                          try {
                            parsed = Double.parseDouble(text);
                          } catch (NumberFormatException ignored) {
                            parsed = Double.NaN;
                          }
                          applyRangeValue(row, parsed, min, max, stepSize);
                        }),
                d));

    row.valueSetter = v -> {
      // A missing or non-primitive value puts the slider at its minimum.
      float number = v != null && v.isJsonPrimitive() ? v.getAsFloat() : min;
      slider.setValue(number);
      if (!box.isFocused()) {
        box.setContent(UiFactory.toText(formatNumber(number, stepSize)));
      }
    };

    host.addChild(box);
    host.addChild(slider);

    right.addChild(host);
  }

  /**
   * Chunks without a title slug are always expanded, and unknown slugs default to expanded.
   */
  private boolean isChunkExpanded(ModMenuChunk chunk) {
    String slug = chunk.getTitleSlug();
    return slug == null || this.sectionVisibility.getOrDefault(slug, true);
  }

  /**
   * Runs after each state emission and after each build, over attached bindings only.
   */
  private void refreshBindings() {
    for (ChunkBinding binding : this.bindings) {
      ModMenuChunk chunk = binding.chunk;
      ModState state = this.moduleStates.get(chunk.getModule());
      // With no state for the module, every setting reads as missing.
      Map<String, JsonElement> settings = state != null ? state.getSettings() : Collections.emptyMap();
      List<ConfigOption3> forms = this.formsProvider.apply(chunk.getModule());
      // Row values and visibility are recomputed only when the state object changed by identity or
      // the row list was rebuilt; otherwise the anyRowVisible saved last time is reused.
      if (state != binding.appliedState || binding.layoutDirty) {
        binding.appliedState = state;
        binding.layoutDirty = false;
        binding.anyRowVisible = false;
        int column = 0;
        for (RowBinding row : binding.rowList) {
          // A value is written once per state object, so a row reused from the pool or a new
          // emission gets the value again.
          if (row.valueSetter != null
              && row.form.getSlug() != null
              && (!row.valueApplied || row.appliedState != state)) {
            row.valueSetter.accept(settings.get(row.form.getSlug()));
            row.valueApplied = true;
            row.appliedState = state;
          }
          boolean visible = ModVisibilityUtil.isFormVisible(row.form, forms, settings);
          row.root.setShown(visible);
          binding.anyRowVisible |= visible;
          // Columns count only visible rows: with A visible, B hidden and C visible, A gets
          // column-left and C column-right.
          if (visible) {
            UiFactory.setClassEnabled(row.root, "column-left", column % 2 == 0);
            UiFactory.setClassEnabled(row.root, "column-right", column % 2 == 1);
            column++;
          }
        }
      }
      boolean anyVisible = binding.anyRowVisible;
      ConfigOption3 titleForm = chunk.getTitleForm();
      // The title form, when present, decides whether the whole panel is shown.
      binding.rootPanel.setShown(titleForm == null || ModVisibilityUtil.isFormVisible(titleForm, forms, settings));
      boolean expanded = isChunkExpanded(chunk);
      // The body is hidden when the chunk has no controls, is collapsed, or all its rows are
      // hidden; the chevron follows the same collapsed-or-empty test.
      binding.bodyPanel.setShown(!chunk.getControls().isEmpty() && expanded && anyVisible);
      if (binding.chevron != null) {
        UiFactory.applyIconGlyph(binding.chevron, expanded && anyVisible ? '\uF107' : '\uF105');
      }
      applyModuleState(binding, state);
    }
  }

  /**
   * A null state is treated as disabled and not a favorite.
   */
  private void applyModuleState(ChunkBinding binding, @Nullable ModState state) {
    boolean enabled = state != null && state.isEnabled();
    boolean blockedModule = this.blockedModules.contains(binding.chunk.getModule());
    if (binding.titleBlock != null) {
      UiFactory.setClassEnabled(binding.titleBlock, "enabled", enabled);
    }
    if (binding.enableToggle != null) {
      Button enable = binding.enableToggle;
      // Blocked modules hide the enable button but keep the header.
      enable.setShown(!blockedModule);
      enable.setText(FlowTranslator.translateComponent(enabled ? "modItem.enabled" : "modItem.disabled"));
      enable.setVariant(
          enabled ? Button.ButtonVariant.PRIMARY : Button.ButtonVariant.SECONDARY);
      UiFactory.setClassEnabled(enable, "success-primary", enabled);
    }
    if (binding.favoriteButton != null) {
      UiFactory.setClassEnabled(
          binding.favoriteButton, "added", state != null && state.isFavorite());
    }
  }

  /**
   * Sends a single setting as a one-entry map; unavailable rows and forms without a slug send
   * nothing.
   */
  private void pushValue(RowBinding row, JsonElement value) {
    if (row.unavailable) {
      return;
    }
    ModMenuChunk chunk = row.chunk;
    String slug = row.form.getSlug();
    if (slug == null) {
      return;
    }
    Map<String, JsonElement> settings = new HashMap<>();
    settings.put(slug, value);
    ModState state = this.moduleStates.get(chunk.getModule());
    // Changing a setting on a disabled MOD chunk also sends TRUE to enable it; otherwise null is
    // passed for that argument.
    Boolean enable =
        chunk.getKind() == UniqueNames.ModMenuEntryKind.MOD && state != null && !state.isEnabled()
            ? Boolean.TRUE
            : null;
    this.dataSource.updateModule(chunk.getModule(), enable, null, settings).exceptionally(this::logError);
  }

  private void applyRangeValue(RowBinding row, double value, float min, float max, float step) {
    // An out-of-range value is reported and not sent; NaN is dropped as well.
    if (!UniqueNames.isInRange(value, min, max)) {
      UiFactory.notifyError(
          UiFactory.translate(
              "controlList.range.valueOutOfRange",
              toPlainString(value),
              toPlainString(min),
              toPlainString(max),
              toPlainString(step)));
      return;
    }
    if (Double.isNaN(value)) {
      return;
    }
    pushValue(row, new JsonPrimitive(value));
  }

  /**
   * Generic so it fits exceptionally for any future type; it always returns null.
   */
  private <T> T logError(Throwable throwable) {
    UiFactory.handleActionFailure(throwable);
    return null;
  }

  /**
   * Forms whose value is not a ChoiceList have no choices, giving an empty dropdown or radio
   * group.
   */
  private static List<SlugName2> choicesOf(ConfigOption3 form) {
    return form.getValue() instanceof ChoiceList ? ((ChoiceList) form.getValue()).getChoices() : Collections.emptyList();
  }

  private static int indexOfChoice(List<SlugName2> choices, String slug) {
    for (int i = 0; i < choices.size(); i++) {
      if (choices.get(i).getSlug().equals(slug)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Null, objects and arrays all read as the empty string.
   */
  static String asString(@Nullable JsonElement value) {
    return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
  }

  static String textOf(TextInput input) {
    return input.getContent().map(Object::toString).orElse("");
  }

  /**
   * Rounds to the step's decimal places with HALF_UP on the exact binary value: with step 0.25 and
   * value 0.375 this gives 0.38, shown as "0.38".
   */
  static String formatNumber(double value, float step) {
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return toPlainString(value);
    }
    int places = decimalPlaces(step);
    return toPlainString(
        new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue());
  }

  /**
   * Float.toString keeps the short decimal form, so 0.1f gives scale 1; step 10 strips to scale -1
   * and returns 0, and the result is capped at 6. Zero, negative, NaN and infinite steps give 0.
   */
  static int decimalPlaces(float step) {
    if (!(step > 0) || Float.isInfinite(step)) {
      return 0;
    }
    int scale = new BigDecimal(Float.toString(step)).stripTrailingZeros().scale();
    return Math.max(0, Math.min(6, scale));
  }

  /**
   * Whole finite numbers print without a fraction, so 3.0 gives "3"; others use Double.toString.
   */
  static String toPlainString(double value) {
    if (Double.isNaN(value)) {
      return "NaN";
    }
    if (value == Math.rint(value) && !Double.isInfinite(value)) {
      return Long.toString((long) value);
    }
    return Double.toString(value);
  }

  /**
   * Key for the panel cache built from a chunk's header attributes; controls are not part of the
   * key, so a reused panel may get a different control list, which updateBinding reconciles.
   */
  static final class ChunkKey {
    private final String title;
    @Nullable private final String icon;
    private final ModuleType module;
    private final UniqueNames.ModMenuEntryKind kind;
    @Nullable private final String titleSlug;
    @Nullable private final ConfigOption3 titleForm;
    private final boolean collapsable;
    private final boolean selectable;

    static ChunkKey fromChunk(ModMenuChunk chunk) {
      return new ChunkKey(
          chunk.getTitle(),
          chunk.getIcon(),
          chunk.getModule(),
          chunk.getKind(),
          chunk.getTitleSlug(),
          chunk.getTitleForm(),
          chunk.isCollapsable(),
          chunk.isSelectable());
    }

    public ChunkKey(
        String title,
        @Nullable String icon,
        ModuleType module,
        UniqueNames.ModMenuEntryKind kind,
        @Nullable String titleSlug,
        @Nullable ConfigOption3 titleForm,
        boolean collapsable,
        boolean selectable) {
      this.title = title;
      this.icon = icon;
      this.module = module;
      this.kind = kind;
      this.titleSlug = titleSlug;
      this.titleForm = titleForm;
      this.collapsable = collapsable;
      this.selectable = selectable;
    }

    public String getTitle() {
      return this.title;
    }

    @Nullable
    public String getIcon() {
      return this.icon;
    }

    public ModuleType getModule() {
      return this.module;
    }

    public UniqueNames.ModMenuEntryKind getKind() {
      return this.kind;
    }

    @Nullable
    public String getTitleSlug() {
      return this.titleSlug;
    }

    @Nullable
    public ConfigOption3 getTitleForm() {
      return this.titleForm;
    }

    public boolean isCollapsable() {
      return this.collapsable;
    }

    public boolean isSelectable() {
      return this.selectable;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof ChunkKey)) {
        return false;
      }
      ChunkKey other = (ChunkKey) o;
      if (this.isCollapsable() != other.isCollapsable()) {
        return false;
      }
      if (this.isSelectable() != other.isSelectable()) {
        return false;
      }
      Object this$title = this.getTitle();
      Object other$title = other.getTitle();
      if (this$title == null ? other$title != null : !this$title.equals(other$title)) {
        return false;
      }
      Object this$icon = this.getIcon();
      Object other$icon = other.getIcon();
      if (this$icon == null ? other$icon != null : !this$icon.equals(other$icon)) {
        return false;
      }
      Object this$module = this.getModule();
      Object other$module = other.getModule();
      if (this$module == null ? other$module != null : !this$module.equals(other$module)) {
        return false;
      }
      Object this$kind = this.getKind();
      Object other$kind = other.getKind();
      if (this$kind == null ? other$kind != null : !this$kind.equals(other$kind)) {
        return false;
      }
      Object this$titleSlug = this.getTitleSlug();
      Object other$titleSlug = other.getTitleSlug();
      if (this$titleSlug == null ? other$titleSlug != null : !this$titleSlug.equals(other$titleSlug)) {
        return false;
      }
      Object this$titleForm = this.getTitleForm();
      Object other$titleForm = other.getTitleForm();
      if (this$titleForm == null ? other$titleForm != null : !this$titleForm.equals(other$titleForm)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int PRIME = 59;
      int result = 1;
      result = result * PRIME + (this.isCollapsable() ? 79 : 97);
      result = result * PRIME + (this.isSelectable() ? 79 : 97);
      Object $title = this.getTitle();
      result = result * PRIME + ($title == null ? 43 : $title.hashCode());
      Object $icon = this.getIcon();
      result = result * PRIME + ($icon == null ? 43 : $icon.hashCode());
      Object $module = this.getModule();
      result = result * PRIME + ($module == null ? 43 : $module.hashCode());
      Object $kind = this.getKind();
      result = result * PRIME + ($kind == null ? 43 : $kind.hashCode());
      Object $titleSlug = this.getTitleSlug();
      result = result * PRIME + ($titleSlug == null ? 43 : $titleSlug.hashCode());
      Object $titleForm = this.getTitleForm();
      result = result * PRIME + ($titleForm == null ? 43 : $titleForm.hashCode());
      return result;
    }

    @Override
    public String toString() {
      return "ControlListView.ChunkKey(title="
          + this.getTitle()
          + ", icon="
          + this.getIcon()
          + ", module="
          + this.getModule()
          + ", kind="
          + this.getKind()
          + ", titleSlug="
          + this.getTitleSlug()
          + ", titleForm="
          + this.getTitleForm()
          + ", collapsable="
          + this.isCollapsable()
          + ", selectable="
          + this.isSelectable()
          + ")";
    }
  }

  /**
   * State of one chunk panel, shared between buildRows, updateBinding, refreshBindings and the
   * cache.
   */
  static final class ChunkBinding {
    final Box rootPanel;
    final Box bodyPanel;
    final Box gridPanel;
    /**
     * Pool of every row ever created for this panel, including hidden ones; its size is what
     * cachedCost counts.
     */
    final List<RowBinding> rows = new ArrayList<>();
    ModMenuChunk chunk;
    /**
     * The rows currently shown for the chunk's controls, in order; it can be shorter when a row
     * pass was cut short.
     */
    List<RowBinding> rowList = Collections.emptyList();
    @Nullable TextElement chevron;
    @Nullable Button enableToggle;
    @Nullable Button favoriteButton;
    @Nullable Box titleBlock;
    /**
     * State object last applied, compared by identity to skip unchanged refreshes.
     */
    @Nullable ModState appliedState;
    boolean layoutDirty = true;
    boolean anyRowVisible;
    /**
     * attached means the panel is in bindings, cached means it is stored in bindingCache, and
     * evicted means it is detached while cached and counted in cachedCost.
     */
    boolean attached;
    boolean cached;
    boolean evicted;

    ChunkBinding(
        ModMenuChunk chunk, Box root, Box body, Box grid) {
      this.chunk = chunk;
      this.rootPanel = root;
      this.bodyPanel = body;
      this.gridPanel = grid;
    }

    /**
     * Identity comparison, in order, against the current row list.
     */
    boolean sameControls(List<ConfigOption3> controls) {
      if (this.rowList.size() != controls.size()) {
        return false;
      }
      for (int ind = 0; ind < controls.size(); ind++) {
        if (this.rowList.get(ind).form != controls.get(ind)) {
          return false;
        }
      }
      return true;
    }

    @Nullable
    RowBinding findFreeRow(ConfigOption3 form) {
      for (RowBinding row : this.rows) {
        if (row.form == form && !row.attached) {
          return row;
        }
      }
      return null;
    }
  }

  /**
   * One setting row; it keeps its chunk and form for life, so it is reused only for the identical
   * form object.
   */
  static final class RowBinding {
    final ModMenuChunk chunk;
    final ConfigOption3 form;
    final SceneNode root;
    /**
     * Writes a stored JSON value into the row's widget; null for rows without a control.
     */
    @Nullable Consumer<JsonElement> valueSetter;
    @Nullable Box infoHost;
    boolean attached;
    /**
     * With appliedState, records which state object's value the widget currently shows.
     */
    boolean valueApplied;
    boolean unavailable;
    @Nullable ModState appliedState;

    RowBinding(ModMenuChunk chunk, ConfigOption3 form, SceneNode root) {
      this.chunk = chunk;
      this.form = form;
      this.root = root;
    }
  }
}
