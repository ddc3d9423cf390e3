/*
 * Screenshot browser page: shows screenshots as a virtualised grid, opens one in a large preview
 * with neighbouring thumbnails, and hosts an editor that takes the preview's place. On
 * registration it subscribes to the screenshot service on a UI scheduler, and each emitted list
 * goes through setScreenshots, which re-resolves the selection by filename and calls rebuildList.
 * rebuildList flattens the list into GridRow headers and tile rows and precomputes each row's top
 * offset. Only rows within the viewport plus a one-row margin exist as absolutely positioned
 * nodes, kept in rowCache and updated on scroll. UI changes run through STRUCTURE schedulers,
 * while service calls complete asynchronously and report failures through handleActionError.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Scheduler;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import net.selvotro.feather.ScreenshotManager.ScreenshotEntry;

import lombok.Value;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

@ProfileClass
class ScreenshotsPage extends WishPage {
  
  private static final Logger LOG = LoggerFactory2.createAllLevelLogger("ScreenshotsPage");

  static final String SCREENSHOTS_XML = "dawn:ui/editors/screenshots.xml";
  static final String TILE_XML = "dawn:ui/editors/screenshot-tile.xml";
  static final String GROUP_TITLE_XML = "dawn:ui/editors/screenshot-group-title.xml";
  static final String SIDE_ITEM_XML = "dawn:ui/editors/screenshot-side-item.xml";
  static final String SCREENSHOTS_CSS = "dawn:ui/editors/screenshots.css";

  /**
   * Number of screenshot tiles per row.
   */
  private static final int TILES_PER_ROW = 3;
  /**
   * Height of a row of tiles, in pt.
   */
  private static final float TILE_ROW_HEIGHT = 214f;
  /**
   * Height of a group-title row, in pt; GridRow.getHeight returns it for rows that have a title.
   */
  private static final float TITLE_HEIGHT = 22f;
  /**
   * Vertical gap between rows, in pt; added after every row when offsets are computed, then
   * removed once for the last row.
   */
  private static final float ROW_GAP2 = 12f;
  /**
   * Space above the first row, in pt; the same amount is added below the last row in the content
   * height.
   */
  private static final float TOP_PADDING = 24f;
  /**
   * Left and right inset given to every absolutely positioned row.
   */
  private static final float SIDE_PADDING = 20f;
  /**
   * 214 + 12 = 226 pt added above and below the viewport when choosing rows to create, so the row
   * next to either edge already exists before it scrolls in.
   */
  private static final float PRELOAD_MARGIN = TILE_ROW_HEIGHT + ROW_GAP2;
  /**
   * Maximum consecutive layout-retry schedules while the viewport reports zero height.
   */
  private static final int MAX_LAYOUT_RETRIES = 3;
  /**
   * Number of side-panel thumbnails shown around the currently selected screenshot.
   */
  private static final int SIDE_ITEM_COUNT = 7;

  /**
   * Toggled on the list favorite button while the favorites filter is on, and on the preview
   * favorite button when the selected screenshot is a favorite.
   */
  private static final String FAVORITE_LIST_CLASS = "favorite-list";
  /**
   * Put on a tile whose screenshot is a favorite.
   */
  private static final String FAVORITE_TILE_CLASS = "favorite-screenshot";
  /**
   * Marks the side thumbnail of the screenshot shown in the preview.
   */
  private static final String SELECTED_CLASS = "selected";

  private final ScreenshotManager2 screenshotService;
  private final UiActionsService navigator;
  private final Button backButton;
  private final Button favoriteToggle;
  private final ScrollView screenshotList;
  private final Box listContent;
  private final Box noResultsView;
  private final Box previewView;
  /**
   * The large-preview image element of the selected screenshot.
   */
  private final ImageElement previewImage = new ImageElement();
  private final Box sideItemsView;
  private final Button previewFavoriteToggle;
  /**
   * Holds the editor view while it is open; hidden otherwise.
   */
  private final Box editorSlot;

  /**
   * The screenshots currently being displayed, as listed by {@link #screenshotService}.
   */
  private List<ScreenshotEntry> screenshots = Collections.emptyList();
  /**
   * Whether the list has been initially loaded.
   */
  private boolean loaded;
  /**
   * Whether {@link #screenshotList} shows the favorites filter.
   *
   * @see #setFavoriteMode(boolean)
   */
  private boolean favoriteMode;
  /**
   * Screenshot in the preview; non-null while the preview or editor is up, and swapped for the
   * matching entry of each new list.
   */
  @Nullable
  private ScreenshotEntry selectedEntry;
  /**
   * Open editor or null; while set, back and close actions close it first.
   */
  @Nullable
  private ScreenshotEditorView editorView;

  // list view

  private final List<GridRow> rows = new ArrayList<>();
  /**
   * POST_LAYOUT retries scheduled in a row while the viewport height was zero; reset once a
   * positive height is seen.
   */
  private int layoutRetries;

  /**
   * {@link #rows} indices to offset positions, in pt.
   */
  private float[] rowOffsets = new float[0];
  /**
   * Initialised and alive rows, keyed by {@link #rows} index.
   * <p>
   * Rows outside the visible range are removed from the view.
   */
  private final Int2ObjectMap<SceneNode> rowCache = new Int2ObjectOpenHashMap<>();
  /**
   * Start of the half-open range of rows wanted on screen, -1 when unset; scheduled showRowRange
   * calls compare against it to see whether a newer range replaced theirs.
   */
  private int firstVisibleRow = -1;
  /**
   * Exclusive end of that range, -1 when unset.
   */
  private int lastVisibleRow = -1;

  /**
   * Thumbnail loads per filename in progress.
   * <p>
   * Used to reuse fetch requests across the tile and side-panel views of the same screenshot.
   */
  private final Map<String, CompletableFuture<String>> thumbnailFutures = new HashMap<>();
  /**
   * Scheduler captured when the page registers; asynchronous callbacks post UI updates through it
   * and skip their work while it is still null.
   */
  @Nullable
  private Scheduler uiScheduler;

  /**
   * Builds the page from the screenshots template, wires button actions and starts on the browse
   * list; loading begins only in the register callback.
   */
  ScreenshotsPage() {
    super("Screenshots", "screenshots-window", "wish:ui/editors/screenshots.css");

    this.screenshotService = GuiceServices.getInstance(ScreenshotManager2.class);
    this.navigator = GuiceServices.getInstance(UiActionsService.class);

    var box = new Box("Screenshots");
    var screenshotsUi = UiLoader.loadTemplate("wish:ui/editors/screenshots.xml").instantiate(box);

    this.getContentPanel().addChild(box);

    // Capture required components.
    this.backButton = screenshotsUi.getNode("back", Button.class);
    this.favoriteToggle = screenshotsUi.getNode("favoriteToggle", Button.class);
    this.screenshotList = screenshotsUi.getNode("list", ScrollView.class);
    this.listContent = screenshotList.getScrollContent();
    this.noResultsView = screenshotsUi.getNode("noResults", Box.class);
    this.previewView = screenshotsUi.getNode("preview", Box.class);
    this.sideItemsView = screenshotsUi.getNode("sideItems", Box.class);
    this.previewFavoriteToggle = screenshotsUi.getNode("previewFavorite", Button.class);
    this.editorSlot = screenshotsUi.getNode("editorSlot", Box.class);

    // Set the back and favorite icons.
    UiFactory.applyIconGlyph(screenshotsUi.getNode("backIcon", TextElement.class), '\uf104');
    UiFactory.applyIconGlyph(screenshotsUi.getNode("favoriteToggleIcon", TextElement.class), '\uf004');
    UiFactory.applyIconGlyph(screenshotsUi.getNode("previewFavoriteIcon", TextElement.class), '\uf004');

    // Set up the large preview image and add it to its slot in the preview view.
    previewImage.setObjectFit(ImageElement.ObjectFit.CONTAIN);
    previewImage.setWidth(LayoutValue.ofPercent(100));
    previewImage.setHeight(LayoutValue.ofPercent(100));
    screenshotsUi.getNode("previewImageSlot", Box.class).addChild(previewImage);

    // Register events: back, favorite toggle, preview actions.
    this.backButton.setAction(() -> this.scheduleAsap(this::closeEditorOrDeselect));
    this.favoriteToggle.setAction(() -> this.scheduleAsap(() -> this.setFavoriteMode(!this.favoriteMode)));

    screenshotsUi.getNode("edit", Button.class).setAction(() -> this.scheduleAsap(this::openEditor));
    // The return to the list is scheduled but the deletion starts at once; the entry passed in by
    // withSelected stays usable after clearSelection nulls the field.
    screenshotsUi.getNode("delete", Button.class).setAction(() -> this.withSelected(ss -> {
      scheduleAsap(this::clearSelection);
      deleteScreenshot(ss);
    }));
    screenshotsUi.getNode("copy", Button.class).setAction(() -> this.withSelected(this::copyScreenshot));
    screenshotsUi.getNode("upload", Button.class).setAction(() -> this.withSelected(this::uploadScreenshot));
    this.previewFavoriteToggle.setAction(() -> this.withSelected(this::toggleFavorite));

    // Scroll changes drive the virtualised row range through onScroll.
    this.screenshotList.setScrollListener(this::onScroll);
    this.setTitle(FlowTranslator.translate("screenshot.title"));
    this.editorSlot.setShown(false);
    // With loaded still false, the no-results view and favorite toggle start hidden.
    this.clearSelection();

    this.register(d -> {
      // Stored for loadThumbnail and onEditorSaved, which do nothing before this runs.
      final var scheduler = this.uiScheduler = this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);

      // Every list the service emits is applied on the UI scheduler; the subscription is tied to d
      // through Disposables.track.
      Disposables.track(this.screenshotService
          .observeScreenshots()
          .observeOn(scheduler)
          .subscribe(this::setScreenshots), d);

      // loaded is set even when the refresh fails, so the page leaves its initial state and can
      // show the no-results view.
      this.screenshotService
          .refresh()
          .whenComplete((s, e) -> {
            if (e != null)
              LOG.error("Failed to list screenshots", e);
            scheduler.scheduleDirect(() -> {
              this.loaded = true;
              this.rebuildList();
            });
          });
    });
  }

  /**
   * Entries are matched by filename because a new list holds new entry objects; after a favorite
   * toggle, for example, the selection becomes the updated entry and the preview toggle is
   * restyled.
   */
  private void setScreenshots(List<ScreenshotEntry> screenshots) {
    this.screenshots = screenshots;
    var selection = this.selectedEntry;
    // If the selected file vanished while the editor is open, selectedEntry becomes null but the
    // view stays; closeEditor later sees the null and calls clearSelection.
    if (selection != null) {
      this.selectedEntry = findByFilename(screenshots, selection.fileName);
      if (this.selectedEntry != null) {
        this.updateFavoriteToggle();
      } else if (this.editorView == null) {
        // only return to the browse page when the editor is no longer occupying the preview
        this.clearSelection();
      }
    }
    this.rebuildList();
  }

  /**
   * Consumes the navigation-back action when a screenshot is selected or the editor is open.
   */
  @Override
  protected boolean handleBack() {
    // Returning true consumes the back action; the close itself runs later on the scheduler.
    if (this.selectedEntry != null || this.editorView != null) {
      this.scheduleAsap(this::closeEditorOrDeselect);
      return true;
    }
    return false;
  }

  @Override
  protected void onClose() {
    // Closes the editor, if open.
    if (this.editorView != null)
      this.editorView.close();
  }

  /**
   * Closes the editor if it is open, otherwise returns to the browse page.
   */
  private void closeEditorOrDeselect() {
    if (this.editorView != null)
      this.closeEditor();
    else
      this.clearSelection();
  }

  /**
   * Returns early when the mode is unchanged, avoiding a scroll reset and a full rebuild.
   */
  private void setFavoriteMode(boolean favoriteMode) {
    if (this.favoriteMode == favoriteMode)
      return;
    this.favoriteMode = favoriteMode;
    ScreenshotsPage.setStyleClass(this.favoriteToggle, FAVORITE_LIST_CLASS, favoriteMode);
    // Scroll back to the top
    this.screenshotList.scrollTo(0f, false);
    this.rebuildList();
  }

  /**
   * Runs an action with the screenshot currently open or selected in its preview, if any.
   */
  private void withSelected(Consumer<ScreenshotEntry> action) {
    var selection = this.selectedEntry;
    if (selection != null)
      action.accept(selection);
  }

  // list view

  private void rebuildList() {
    // Before the first load completes no rows are built, so the list stays empty.
    this.rows.clear();
    if (this.loaded) {
      // Favorites mode shows one untitled grid in list order; otherwise screenshots are split into
      // titled date groups.
      if (this.favoriteMode) {
        List<ScreenshotEntry> favourites = new ArrayList<>();
        for (ScreenshotEntry ss : this.screenshots)
          if (ss.favorite)
            favourites.add(ss);
        this.addTileRows(favourites);
      } else {
        this.buildDateGroups();
      }
    }

    // Example: a title row then two tile rows get tops 24, 58 (24 + 22 + 12) and 284 (58 + 214 +
    // 12), leaving offset at 510.
    this.rowOffsets = new float[this.rows.size()];
    float offset = TOP_PADDING;
    for (int r = 0; r < this.rows.size(); r++) {
      this.rowOffsets[r] = offset;
      offset += this.rows.get(r).getHeight() + ROW_GAP2;
    }

    // Continuing the example, 510 - 12 + 24 = 522: the trailing gap is dropped and bottom padding
    // equal to TOP_PADDING added; no rows gives 0.
    float contentHeight = this.rows.isEmpty() ? 0f : offset - ROW_GAP2 + TOP_PADDING;
    this.listContent.setHeight(LayoutValue.ofPoints(contentHeight));

    // Every existing row node is discarded because row indices now refer to different content;
    // resetting the range to -1 makes the refresh below recreate every visible row.
    for (SceneNode row : this.rowCache.values())
      this.listContent.removeChild(row);
    this.rowCache.clear();
    this.firstVisibleRow = -1;
    this.lastVisibleRow = -1;
    this.refreshVisibleRange(this.screenshotList.getScrollY(), this.screenshotList.getViewportHeight());

    // No-results shows only after loading with no rows and nothing selected; the favorite toggle
    // is hidden while a screenshot is previewed.
    this.noResultsView.setShown(this.loaded && this.rows.isEmpty() && this.selectedEntry == null);
    this.favoriteToggle.setShown(this.loaded && this.selectedEntry == null);
  }

  /**
   * Splits screenshots by ss.time into today, this week and per-year buckets, keeping list order
   * inside each bucket.
   */
  private void buildDateGroups() {
    var startToday = LocalDate.now().atStartOfDay();
    // One week back, then back to a Sunday: on a Wednesday this starts ten days ago, on a Sunday
    // exactly seven, so thisWeek runs from that midnight up to today's midnight.
    var startThisWeek = LocalDate.now()
        .minusWeeks(1)
        .with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
        .atStartOfDay();

    List<ScreenshotEntry> today = new ArrayList<>();
    List<ScreenshotEntry> thisWeek = new ArrayList<>();
    // group subsequent years in descending order
    var years = new TreeMap<Integer, List<ScreenshotEntry>>(Collections.reverseOrder());

    for (ScreenshotEntry ss : this.screenshots) {
      // Boundaries are inclusive: a screenshot taken exactly at today's midnight counts as today.
      if (!ss.time.isBefore(startToday)) {
        today.add(ss);
      } else if (!ss.time.isBefore(startThisWeek)) {
        thisWeek.add(ss);
      } else {
        // Older screenshots, including earlier ones from the current year, are bucketed by
        // calendar year.
        years.computeIfAbsent(ss.time.getYear(), y -> new ArrayList<>()).add(ss);
      }
    }

    // Empty buckets add no title because addGroup returns early for them.
    this.addGroup(FlowTranslator.translate("screenshot.dateRange.today"), today);
    this.addGroup(FlowTranslator.translate("screenshot.dateRange.thisWeek"), thisWeek);
    for (Map.Entry<Integer, List<ScreenshotEntry>> entry : years.entrySet())
      this.addGroup(Integer.toString(entry.getKey()), entry.getValue());
  }

  private void addGroup(String title, List<ScreenshotEntry> screenshots) {
    if (screenshots.isEmpty())
      return;
    // A header row carries the title and an empty tile list.
    this.rows.add(new GridRow(title, Collections.emptyList()));
    this.addTileRows(screenshots);
  }

  private void addTileRows(List<ScreenshotEntry> screenshots) {
    // Chunks of TILES_PER_ROW: 7 screenshots become rows of 3, 3 and 1, each copied into its own
    // ArrayList instead of holding a view of the input list.
    for (int i = 0; i < screenshots.size(); i += TILES_PER_ROW)
      this.rows.add(new GridRow(null, new ArrayList<>(screenshots.subList(i, Math.min(screenshots.size(), i + TILES_PER_ROW)))));
  }

  /**
   * An unchanged range schedules nothing; otherwise the range is recorded at once and row creation
   * deferred to BEFORE_SUBMIT, where showRowRange drops the task if a later scroll moved the range
   * again.
   */
  private void onScroll(float scrollTop, float viewHeight, float scrollMax) {
    int first = this.firstRowAtOffset(scrollTop - PRELOAD_MARGIN);
    int last = this.lastRowAtOffset(scrollTop + viewHeight + PRELOAD_MARGIN);

    if (first == this.firstVisibleRow && last == this.lastVisibleRow)
      return;

    this.firstVisibleRow = first;
    this.lastVisibleRow = last;
    // Update the shown rows before the next submit
    this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.BEFORE_SUBMIT)
        .scheduleDirect(() -> this.showRowRange(first, last));
  }

  /**
   * Shows rows currently on-screen.
   */
  private void refreshVisibleRange(float scrollTop, float viewHeight) {
    // Applies the range right away instead of scheduling it; the fields are set first because
    // showRowRange checks its arguments against them.
    int first = this.firstRowAtOffset(scrollTop - PRELOAD_MARGIN);
    int last = this.lastRowAtOffset(scrollTop + viewHeight + PRELOAD_MARGIN);
    this.firstVisibleRow = first;
    this.lastVisibleRow = last;
    this.showRowRange(first, last);

    if (viewHeight > 0f)
      this.layoutRetries = 0;
    // The viewport may not have its height yet on the first pass,
    // in which case no rows appear as visible until after layout.
    if (viewHeight <= 0f && !this.rows.isEmpty() && this.layoutRetries < MAX_LAYOUT_RETRIES) {
      this.layoutRetries++;
      this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.POST_LAYOUT)
          .scheduleDirect(this::retryLayout);
    }
  }

  /**
   * Re-reads scroll position and viewport height after layout and repeats the range computation,
   * which may schedule another retry.
   */
  private void retryLayout() {
    this.refreshVisibleRange(this.screenshotList.getScrollY(), this.screenshotList.getViewportHeight());
  }

  /**
   * Returns the index of the first row whose bottom is at or after the specified y-coordinate.
   * Returns the number of rows if the input position is after the end of the list.
   */
  private int firstRowAtOffset(float y) {
    // Binary search over row bottoms, which rise with the index because offsets only grow. With
    // bottoms 46, 272 and 498, y = 74 skips row 0 (46 < 74) and returns 1; a negative y returns 0.
    int l = 0;
    int r = this.rowOffsets.length;
    while (l < r) {
      int m = (l + r) >>> 1;
      if (this.rowOffsets[m] + this.rows.get(m).getHeight() < y) {
        l = m + 1;
      } else {
        r = m;
      }
    }
    return l;
  }

  /**
   * Returns the index of the first row starting at or after the specified y-coordinate,
   * used as the exclusive end of the visible range.
   * Returns the number of rows if the input position is after the last row's start.
   */
  private int lastRowAtOffset(float y) {
    // Same search over row tops. With tops 24, 58 and 284, y = 226 returns 2 and y = 726 returns
    // 3, the row count.
    int l = 0;
    int r = this.rowOffsets.length;
    while (l < r) {
      int m = (l + r) >>> 1;
      if (this.rowOffsets[m] < y) {
        l = m + 1;
      } else {
        r = m;
      }
    }
    return l;
  }

  /**
   * Compares cached row nodes with the half-open range [first, last): nodes outside it are
   * removed, missing rows created, cached ones kept; the size check drops a range that no longer
   * fits the current rows.
   */
  private void showRowRange(int first, int last) {
    // Ignore if the visible range changed since this was scheduled
    if (first != this.firstVisibleRow || last != this.lastVisibleRow || last > this.rows.size())
      return;

    // Indices to drop are collected first, so rowCache is not modified while its entries are being
    // iterated.
    var ids = new IntArrayList();
    for (var e : this.rowCache.int2ObjectEntrySet())
      if (e.getIntKey() < first || e.getIntKey() >= last)
        ids.add(e.getIntKey());
    for (int i = 0; i < ids.size(); i++)
      this.listContent.removeChild(this.rowCache.remove(ids.getInt(i)));

    for (int i = first; i < last; i++) {
      if (this.rowCache.containsKey(i))
        continue;

      // Each row is placed absolutely at its precomputed top with a fixed height and SIDE_PADDING
      // insets, so rows without nodes do not shift the others.
      var row = this.createRowView(this.rows.get(i));
      row.setPositionType(YogaPositionType.ABSOLUTE);
      row.setPosition(YogaEdge.TOP, LayoutValue.ofPoints(this.rowOffsets[i]));
      row.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(SIDE_PADDING));
      row.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(SIDE_PADDING));
      row.setHeight(LayoutValue.ofPoints(this.rows.get(i).getHeight()));
      this.rowCache.put(i, row);
      this.listContent.addChild(row);
    }
  }

  // list: view construction

  private SceneNode createRowView(GridRow row) {
    // A non-null title marks a header row; its tile list is not used.
    if (row.getTitle() != null)
      return this.createGroupTitle(row.getTitle());
    return this.createTileRow(row.getTiles());
  }

  private SceneNode createGroupTitle(String title) {
    var ui = IconSetter.loadTemplate("wish:ui/editors/screenshot-group-title.xml");
    UiFactory.applyIconGlyph(ui.getNode("icon", TextElement.class), '\uf054');
    TextElement text = ui.getNode("title", TextElement.class);
    text.setContent(TextSequence.of(title));
    return ui.getRoot();
  }

  /**
   * A short final row is padded with spacer boxes up to TILES_PER_ROW, so one tile gets two
   * spacers.
   */
  private SceneNode createTileRow(List<ScreenshotEntry> screenshots) {
    Box container = new Box("Tile Row");
    container.getStyleSet().addName("tile-row");
    for (ScreenshotEntry ss : screenshots)
      container.addChild(this.createTileView(ss));

    for (int i = screenshots.size(); i < TILES_PER_ROW; i++) {
      Box spacer = new Box("Tile Spacer");
      spacer.getStyleSet().addName("tile-spacer");
      container.addChild(spacer);
    }
    return container;
  }

  /**
   * Each tile builds its own image element and starts a thumbnail load; the favorite button calls
   * toggleFavorite directly since it only starts a service call.
   */
  private SceneNode createTileView(ScreenshotEntry ss) {
    var ui = IconSetter.loadTemplate("wish:ui/editors/screenshot-tile.xml");
    SceneNode root = ui.getRoot();
    ScreenshotsPage.setStyleClass(root, FAVORITE_TILE_CLASS, ss.favorite);

    ImageElement image = new ImageElement();
    image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
    image.setWidth(LayoutValue.ofPercent(100));
    image.setHeight(LayoutValue.ofPercent(100));
    ui.getNode("imageSlot", Box.class).addChild(image);
    this.loadThumbnail(ss.fileName, image);

    UiFactory.applyIconGlyph(ui.getNode("favoriteIcon", TextElement.class), '\uf004');
    ui.getNode("favorite", Button.class).setAction(() -> this.toggleFavorite(ss));

    TextElement name = ui.getNode("name", TextElement.class);
    name.setContent(TextSequence.of(ss.fileName));

    // The cast requires the tile template's root to be a Box.
    Box hit = (Box) root;
    // Disposables.track ties the pointer subscription to the d passed to the tile's own register
    // callback.
    hit.register(d -> Disposables.track(hit.observePointerPressed().subscribe(
        e -> this.handleTileEvent(ss, e)), d));

    return root;
  }

  /**
   * Tile hit-box events: left-click opens preview, right-click context menu.
   */
  private void handleTileEvent(ScreenshotEntry ss, MouseClickEvent e) {
    // Release events are ignored; left-click schedules the preview, right-click opens the menu at
    // once at the pointer position.
    if (!e.isPress())
      return;
    if (e.isLeftButton()) {
      e.setHandled(true);
      this.scheduleAsap(() -> this.openScreenshot(ss));
    } else if (e.isRightButton()) {
      e.setHandled(true);
      // The absolute position of the event source plus the pointer's offset inside it.
      float atX = FlowEventProcessor.getAbsoluteX(e.getSource()) + e.getLocalX();
      float atY = FlowEventProcessor.getAbsoluteY(e.getSource()) + e.getLocalY();
      this.showContextMenu(ss, atX, atY);
    }
  }

  private void showContextMenu(ScreenshotEntry ss, float atX, float atY) {
    // Without a source router no menu is shown.
    var router = this.getSource();
    if (router == null)
      return;
    var menu = new ContextMenu(atX, atY)
        .addOption(FlowTranslator.translateComponent("screenshot.control.edit"), () -> this.scheduleAsap(() -> {
          this.openScreenshot(ss);
          this.openEditor();
        }))
        .addOption(FlowTranslator.translateComponent("screenshot.control.copy"), () -> this.copyScreenshot(ss))
        .addOption(FlowTranslator.translateComponent("screenshot.control.delete"), () -> this.deleteScreenshot(ss))
        .addOption(FlowTranslator.translateComponent("screenshot.control.upload"), () -> this.uploadScreenshot(ss))
        .addOption(FlowTranslator.translateComponent("screenshot.control.favorite"), () -> this.toggleFavorite(ss));
    router.pushModal(menu);
  }

  // preview

  private void openScreenshot(ScreenshotEntry ss) {
    // Switches to the preview: list, no-results view and favorite toggle hide, preview and back
    // button show; a file the service cannot locate gets a null image source.
    this.selectedEntry = ss;
    this.setTitle(ss.fileName);

    Path path = this.screenshotService.findPath(ss.fileName);
    this.previewImage.setSource(path != null ? path.toUri().toString() : null);

    this.updateFavoriteToggle();
    this.updateSideItems(ss);

    this.screenshotList.setShown(false);
    this.noResultsView.setShown(false);
    this.favoriteToggle.setShown(false);
    this.previewView.setShown(true);
    this.backButton.setShown(true);
  }

  private void clearSelection() {
    // Reverse of openScreenshot: drops the preview image and side thumbnails and shows the list;
    // no-results and the toggle follow loaded as in rebuildList.
    this.selectedEntry = null;
    this.setTitle(FlowTranslator.translate("screenshot.title"));
    this.previewView.setShown(false);
    this.backButton.setShown(false);
    this.sideItemsView.clearChildren();
    this.previewImage.setSource(null);
    this.screenshotList.setShown(true);
    this.noResultsView.setShown(this.loaded && this.rows.isEmpty());
    this.favoriteToggle.setShown(this.loaded);
  }

  private void updateFavoriteToggle() {
    var ss = this.selectedEntry;
    // Reflects the selected entry's favorite flag; unstyled when nothing is selected.
    ScreenshotsPage.setStyleClass(this.previewFavoriteToggle,
        FAVORITE_LIST_CLASS, ss != null && ss.favorite);
  }

  private void updateSideItems(ScreenshotEntry selected) {
    this.sideItemsView.clearChildren();

    List<ScreenshotEntry> all = this.screenshots;
    // Window of up to SIDE_ITEM_COUNT entries centred on the selection and clamped to the list
    // ends. With 20 screenshots, index 10 gives start 7 (indices 7 to 13), index 18 exceeds 16 so
    // start is 13, index 2 is below 4 so start stays 0; a missing filename yields -1 and start 0.
    int selectedIndex = indexOfFilename(all, selected.fileName);
    int start = 0;
    if (all.size() > SIDE_ITEM_COUNT && selectedIndex >= SIDE_ITEM_COUNT / 2 + 1) {
      if (selectedIndex > all.size() - SIDE_ITEM_COUNT / 2 - 1) {
        start = all.size() - SIDE_ITEM_COUNT;
      } else {
        start = selectedIndex - SIDE_ITEM_COUNT / 2;
      }
    }
    int end = Math.min(all.size(), start + SIDE_ITEM_COUNT);
    for (int i = start; i < end; i++) {
      // Selection is decided by filename, not by identity.
      this.sideItemsView.addChild(this.createSideItem(all.get(i), all.get(i).fileName.equals(selected.fileName)));
    }
  }

  private SceneNode createSideItem(ScreenshotEntry ss, boolean isSelected) {
    var ui = IconSetter.loadTemplate("wish:ui/editors/screenshot-side-item.xml");
    Box root = (Box) ui.getRoot();
    ScreenshotsPage.setStyleClass(root, SELECTED_CLASS, isSelected);

    ImageElement image = new ImageElement();
    image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
    image.setWidth(LayoutValue.ofPercent(100));
    image.setHeight(LayoutValue.ofPercent(100));
    ui.getNode("imageSlot", Box.class).addChild(image);
    this.loadThumbnail(ss.fileName, image);

    // The selected thumbnail gets no click handler; the others schedule opening their screenshot
    // on a left press.
    if (!isSelected)
      root.register(d -> Disposables.track(root.observePointerPressed().subscribe(e -> {
        MouseClickEvent event = e;
        if (!event.isLeftButton() || !event.isPress())
          return;
        event.setHandled(true);
        this.scheduleAsap(() -> this.openScreenshot(ss));
      }), d));

    return root;
  }

  // editor

  private void openEditor() {
    // Does nothing without a selection, when an editor is already open, or when the service cannot
    // find the file; the editor reports saves through onEditorSaved.
    var ss = this.selectedEntry;
    if (ss == null || this.editorView != null)
      return;
    Path path = this.screenshotService.findPath(ss.fileName);
    if (path == null)
      return;
    var view = new ScreenshotEditorView(ss.fileName, path, this::onEditorSaved);
    this.editorView = view;
    this.editorSlot.addChild(view);
    this.editorSlot.setShown(true);
    this.previewView.setShown(false);
  }

  private void closeEditor() {
    var view = this.editorView;
    if (view == null)
      return;
    // The field is cleared before the view is detached and closed.
    this.editorView = null;
    this.editorSlot.removeChild(view);
    view.close();
    this.editorSlot.setShown(false);
    // If the selection disappeared while editing, the page falls back to the list instead of an
    // empty preview.
    if (this.selectedEntry != null)
      this.previewView.setShown(true);
    else
      this.clearSelection();
  }

  /**
   * Reloads the list after the editor saved a changed copy, then returns to the preview.
   */
  private void onEditorSaved(String savedFilename) {
    // The refreshed list is searched for the saved filename, which may differ from the edited one;
    // if it is absent, closeEditor alone decides what shows. Without a UI scheduler the result is
    // dropped.
    this.screenshotService.refresh().thenAccept(screenshots -> {
      var scheduler = this.uiScheduler;
      if (scheduler == null)
        return;
      scheduler.scheduleDirect(() -> {
        this.closeEditor();
        var saved = findByFilename(screenshots, savedFilename);
        if (saved != null)
          this.openScreenshot(saved);
      });
    });
  }

  // actions

  private void toggleFavorite(ScreenshotEntry ss) {
    // Requests the inverse of the entry's current flag; no local state changes here, and failures
    // reach handleActionError.
    this.handleFuture(this.screenshotService.setFavorite(ss.fileName, !ss.favorite));
  }

  private void deleteScreenshot(ScreenshotEntry ss) {
    // Dropping the cached thumbnail load makes a later file with this name fetch a fresh
    // thumbnail.
    this.thumbnailFutures.remove(ss.fileName);
    this.screenshotService.delete(ss.fileName)
        .whenComplete((r, e) -> {
          if (e != null)
            this.handleActionError(e);
        });
  }

  private void copyScreenshot(ScreenshotEntry ss) {
    // Success shows the copied notice; failures go to handleActionError.
    this.screenshotService.open(ss.fileName)
        .whenComplete((r, e) -> {
          if (e != null) {
            this.handleActionError(e);
          } else {
            UiFactory.notifyInfo(FlowTranslator.translate("copyToBuffer.copiedMessage"));
          }
        });
  }

  private void uploadScreenshot(ScreenshotEntry ss) {
    // The returned link is not used here; success only shows a notice.
    this.screenshotService.copyLink(ss.fileName)
        .whenComplete((link, e) -> {
          if (e != null) {
            this.handleActionError(e);
          } else {
            UiFactory.notifyInfo(FlowTranslator.translate("screenshot.uploadSuccessMessage"));
          }
        });
  }

  private void handleActionError(Throwable e) {
    // Futures can deliver failures wrapped in CompletionException, so the cause is unwrapped for
    // the log and notice; a null message falls back to the exception's simple class name.
    Throwable actual = (e instanceof CompletionException && e.getCause() != null) ? e.getCause() : e;
    LOG.error("Screenshot action failed", actual);
    UiFactory.notifyError(actual.getMessage() != null ? actual.getMessage() : actual.getClass().getSimpleName());
  }

  private void loadThumbnail(String filename, ImageElement imageElement) {
    // Before the page has registered there is no scheduler, and the image stays empty.
    var scheduler = this.uiScheduler;
    if (scheduler == null)
      return;

    // Share one load per filename; failed loads are dropped so they can be retried.
    final var future = this.thumbnailFutures.computeIfAbsent(filename,
        f -> this.screenshotService.getThumbnailPath(f).thenApply(p -> p.toUri().toString()));
    // Completion may arrive off the UI thread, so both the map removal and setSource go through
    // the scheduler; remove(filename, future) drops only this exact future, leaving a newer load
    // for the same name in place.
    future.whenComplete((uri, ex) -> {
      if (ex != null) {
        LOG.warn("No thumbnail for {}: {}", filename, ex.toString());
        scheduler.scheduleDirect(() -> this.thumbnailFutures.remove(filename, future));
        return;
      }
      scheduler.scheduleDirect(() -> imageElement.setSource(uri));
    });
  }

  // utility

  private void scheduleAsap(Runnable action) {
    // Fetches the scheduler on each call instead of using uiScheduler.
    this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(action);
  }

  private void handleFuture(CompletableFuture<Void> future) {
    // Only failures are acted on; a successful result is ignored.
    future.whenComplete((r, e) -> {
      if (e != null)
        this.handleActionError(e);
    });
  }

  // object helpers

  static void setStyleClass(SceneNode root, String styleClass, boolean active) {
    if (active)
      root.getStyleSet().addName(styleClass);
    else
      root.getStyleSet().removeName(styleClass);
  }

  @Nullable
  private static ScreenshotEntry findByFilename(List<ScreenshotEntry> screenshots, String filename) {
    // Returns the first entry with this filename, or null.
    int index = indexOfFilename(screenshots, filename);
    return index < 0 ? null : screenshots.get(index);
  }

  private static int indexOfFilename(List<ScreenshotEntry> screenshots, String filename) {
    // Linear scan; -1 when no entry matches.
    for (int i = 0; i < screenshots.size(); i++)
      if (screenshots.get(i).fileName.equals(filename))
        return i;
    return -1;
  }

  @Value
  static class GridRow {
    /**
     * Used when this is a header row. {@code null} for tile rows, in which case only
     * {@link #tiles} should be used.
     */
    @Nullable
    String title;
    /**
     * Tile screenshots on this row.
     * This may have a number of items less than {@link #TILES_PER_ROW}, and the exact number should
     * be used for drawing elements.
     * <p>
     * Only valid if {@link #title} is null.
     */
    List<ScreenshotEntry> tiles;

    /**
     * 22 pt for a header, 214 pt for a tile row; rebuildList and both offset searches rely on it.
     */
    float getHeight() {
      return this.title != null ? TITLE_HEIGHT : TILE_ROW_HEIGHT;
    }
  }
}
