/*
 * Lists the chat tabs published by TabService as cards and edits one tab at a time in a separate
 * editor view. The constructor loads the template, looks up its named nodes and wires their
 * actions. It then calls resetEditor so the panel starts in list mode, and on register subscribes
 * to observeTabs so that setTabs rebuilds the cards on every emission. Card buttons reorder,
 * toggle or delete a tab by saving through the service. Edit opens the editor, where editingTab,
 * inclusive, matchAll and checkForms hold the draft until saveTab validates it, saves it and
 * returns to the list.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class ChatTabOptions extends Box {
	private static final Logger logger = LoggerFactory2.createAllLevelLogger("ChatTabsView");
	static final String CHAT_TABS_LAYOUT = "dawn:ui/editors/chat-tabs.xml";
	static final String CHAT_TAB_ITEM_LAYOUT = "dawn:ui/editors/chat-tab-item.xml";
	static final String CHAT_TAB_CHECK_LAYOUT = "dawn:ui/editors/chat-tab-check.xml";
	public static final String CHAT_TABS_STYLE = "dawn:ui/editors/chat-tabs.css";

	private final TabService chatTabService;
	private final Button newTabButton;
	private final Button newCheckButton;
	private final SceneNode backButton;
	private final Box listView;
	private final Box editorView;
	private final Box tabItems;
	private final SceneNode tabList;
	private final Box noResultsLabel;
	private final Box chunkContainer;
	private final TextInput nameField;
	private final Button inclusiveButton;
	private final Button exclusiveButton;
	private final Button matchAllButton;
	private final Button matchAnyButton;
	/**
	 * Last list received from the service; card buttons index into it when clicked, so it must be
	 * the same list the cards were built from.
	 */
	private List<ChatTab> tabs = new ArrayList<>();
	@Nullable
	private ChatTab editingTab;
	/**
	 * Editor selections copied into the saved payload; they are changed only through setInclusive
	 * and setMatchAll, which keep the paired button variants in step.
	 */
	private boolean inclusive;
	private boolean matchAll;
	/**
	 * Kept in the same order as the forms appended to chunkContainer, so a form's position gives
	 * its check number.
	 */
	private final List<ChatTabCheckForm> checkForms = new ArrayList<>();

	public ChatTabOptions(boolean applyStyles) {
		super("Chat Tabs");
		this.chatTabService = GuiceServices.getInstance(TabService.class);
		// applyStyles chooses between loading the template together with its stylesheet, or the
		// template alone.
		UiRoot names = applyStyles ? IconSetter.loadWithStyle(this, "wish:ui/editors/chat-tabs.xml", "wish:ui/editors/chat-tabs.css") : UiLoader.loadTemplate("wish:ui/editors/chat-tabs.xml").instantiate(this);
		this.setWidth(LayoutValue.ofPercent(100.0F));
		this.setHeight(LayoutValue.ofPercent(100.0F));
		this.newTabButton = names.getNode("newTab", Button.class);
		this.newCheckButton = names.getNode("newCheck", Button.class);
		this.backButton = names.getNode("back", SceneNode.class);
		this.listView = names.getNode("listView", Box.class);
		this.editorView = names.getNode("editorView", Box.class);
		this.tabItems = names.getNode("items", Box.class);
		this.tabList = names.getNode("list", SceneNode.class);
		this.noResultsLabel = names.getNode("noResults", Box.class);
		this.chunkContainer = names.getNode("chunks", Box.class);
		this.nameField = names.getNode("nameInput", TextInput.class);
		this.inclusiveButton = names.getNode("inclusive", Button.class);
		this.exclusiveButton = names.getNode("exclusive", Button.class);
		this.matchAllButton = names.getNode("matchAll", Button.class);
		this.matchAnyButton = names.getNode("matchAny", Button.class);
		UiFactory.applyIconGlyph(names.getNode("backIcon", TextElement.class), '\uf104');
		this.newTabButton.setAction(this::addNewTab);
		// A new check starts as plain, case-insensitive and empty, and is added through the
		// scheduler like the other view changes.
		this.newCheckButton.setAction(() -> this.scheduleChange(() -> this.addCheck(new ChatTab.Check(false, false, ""))));
		names.getNode("back", Button.class).setAction(() -> this.scheduleChange(this::resetEditor));
		names.getNode("save", Button.class).setAction(this::saveTab);
		this.inclusiveButton.setAction(() -> this.setInclusive(true));
		this.exclusiveButton.setAction(() -> this.setInclusive(false));
		this.matchAllButton.setAction(() -> this.setMatchAll(true));
		this.matchAnyButton.setAction(() -> this.setMatchAll(false));
		// Must run before the first emission arrives, so the list view is shown and the editor is
		// hidden from the start.
		this.resetEditor();
		// Both subscriptions are tracked against d, which ties their lifetime to this
		// registration.
		this.register(d -> {
			Disposables.track(
					this.chatTabService
							.observeTabs()
							.observeOn(this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
							.subscribe(value -> this.setTabs(value)),
					d
			);
			// Enter (key code 10) in the name field saves the tab being edited
			Disposables.track(
					this.nameField.observeRouted(InputEventNode.keyDownEvent, RouteMode.Tunnel, false).filter(event -> event.getKeycode() == 10).subscribe(event -> this.onEnterPressed(event)), d
			);
		});
	}

	/**
	 * Rebuilds every card from scratch. For example, three tabs give one row with cards 0 and 1,
	 * then a row with card 2 and a spacer.
	 */
	private void setTabs(List<ChatTab> tabs) {
		this.tabs = tabs;
		this.tabItems.clearChildren();

		// Two cards per row, padded with a spacer when the count is odd
		for (int i = 0; i < tabs.size(); i += 2) {
			Box row = new Box("Chat Tab Row");
			row.getStyleSet().addName("tab-row");
			row.addChild(this.createTabCard(i));
			if (i + 1 < tabs.size()) {
				row.addChild(this.createTabCard(i + 1));
			} else {
				row.addChild(new Box("Chat Tab Spacer"));
			}

			this.tabItems.addChild(row);
		}

		// An empty list shows the no-results label and hides the list node instead.
		this.noResultsLabel.setShown(tabs.isEmpty());
		this.tabList.setShown(!tabs.isEmpty());
	}

	/**
	 * Builds one card for the tab at index. The up button is disabled on the first card and the
	 * down button on the last, so index - 1 and index + 1 always stay inside the list the card was
	 * built from.
	 */
	private SceneNode createTabCard(int index) {
		ChatTab tab = this.tabs.get(index);
		UiRoot card = IconSetter.loadTemplate("wish:ui/editors/chat-tab-item.xml");
		TextElement name = card.getNode("name", TextElement.class);
		name.setContent(TextSequence.of(tab.getName()));
		IconSetter.setFontWeight(name, 800);
		IconSetter.clipOverflow(name);
		UiFactory.applyIconGlyph(card.getNode("upIcon", TextElement.class), '\uf062');
		UiFactory.applyIconGlyph(card.getNode("downIcon", TextElement.class), '\uf063');
		UiFactory.applyIconGlyph(card.getNode("editIcon", TextElement.class), '\uf303');
		// The glyph is chosen once, when the card is built, from the tab's toggled state at that
		// moment.
		UiFactory.applyIconGlyph(card.getNode("toggleIcon", TextElement.class), tab.isToggled() ? '\uf06e' : '\uf070');
		UiFactory.applyIconGlyph(card.getNode("deleteIcon", TextElement.class), '\uf1f8');
		Button up = card.getNode("up", Button.class);
		Button down = card.getNode("down", Button.class);
		up.setEnabled(index != 0);
		down.setEnabled(index != this.tabs.size() - 1);
		// The clicked tab is passed as the one moving up and its neighbour as the one moving down;
		// the down button passes the pair the other way round.
		up.setAction(() -> this.swapTabs(tab, this.tabs.get(index - 1)));
		down.setAction(() -> this.swapTabs(this.tabs.get(index + 1), tab));
		card.getNode("edit", Button.class).setAction(() -> this.scheduleChange(() -> this.editTab(tab)));
		// Flips the state on the shared tab object in place, then saves it under its own name.
		card.getNode("toggle", Button.class).setAction(() -> {
			tab.setToggled(!tab.isToggled());
			this.reportFailure(this.chatTabService.saveTab(tab.getName(), tab));
		});
		card.getNode("delete", Button.class).setAction(() -> this.reportFailure(this.chatTabService.removeTab(tab.getName())));
		return card.getRoot();
	}

	/**
	 * Moves the two orderings one step in opposite directions; for example, orderings 2 and 1
	 * become 1 and 2. Each save is reported on its own, and the second save does not wait for the
	 * first.
	 */
	private void swapTabs(ChatTab movesUp, ChatTab movesDown) {
		movesDown.setOrdering(movesDown.getOrdering() + 1);
		movesUp.setOrdering(movesUp.getOrdering() - 1);
		this.reportFailure(this.chatTabService.saveTab(movesDown.getName(), movesDown));
		this.reportFailure(this.chatTabService.saveTab(movesUp.getName(), movesUp));
	}

	/**
	 * Clears the editor state and shows the list. Forms are appended after the first child, so
	 * removing from the end strips every form without shifting the earlier children.
	 */
	private void resetEditor() {
		this.editingTab = null;
		this.checkForms.clear();

		// Keep only the first child of the check container
		while (this.chunkContainer.getChildCount() > 1) {
			this.chunkContainer.removeChildAt(this.chunkContainer.getChildCount() - 1);
		}

		this.listView.setShown(true);
		this.editorView.setShown(false);
		this.backButton.setShown(false);
		this.newTabButton.setShown(true);
		this.newCheckButton.setShown(false);
	}

	private void addNewTab() {
		// The empty name marks the tab as new; saveTab then uses the typed name as its key.
		ChatTab stub = new ChatTab("", true, false, new ArrayList());
		stub.setToggled(true);
		// Places the new tab after the existing ones; with four tabs its ordering is 5.
		stub.setOrdering(this.tabs.size() + 1);
		this.scheduleChange(() -> this.editTab(stub));
	}

	/**
	 * Resets first so that forms from a previous edit are gone. The tab itself is only read here,
	 * because saveTab builds a new payload.
	 */
	private void editTab(ChatTab tab) {
		this.resetEditor();
		this.editingTab = tab;
		this.nameField.setContent(TextSequence.of(tab.getName()));
		this.setInclusive(tab.isInclusive());
		this.setMatchAll(tab.isMatchAll());

		for (ChatTab.Check check : tab.getChecks()) {
			this.addCheck(check);
		}

		this.listView.setShown(false);
		this.editorView.setShown(true);
		this.backButton.setShown(true);
		this.newTabButton.setShown(false);
		this.newCheckButton.setShown(true);
	}

	private void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
		setToggleSelection(this.inclusiveButton, this.exclusiveButton, inclusive);
	}

	private void setMatchAll(boolean matchAll) {
		this.matchAll = matchAll;
		setToggleSelection(this.matchAllButton, this.matchAnyButton, matchAll);
	}

	/**
	 * The selected button of a pair gets PRIMARY and the other gets SECONDARY.
	 */
	static void setToggleSelection(Button first, Button second, boolean firstSelected) {
		first.setVariant(firstSelected ? Button.ButtonVariant.PRIMARY : Button.ButtonVariant.SECONDARY);
		second.setVariant(firstSelected ? Button.ButtonVariant.SECONDARY : Button.ButtonVariant.PRIMARY);
	}

	private void addCheck(ChatTab.Check check) {
		ChatTabCheckForm form = new ChatTabCheckForm(check);
		this.checkForms.add(form);
		this.chunkContainer.addChild(form.root);
		this.updateCheckTitles();
	}

	/**
	 * Called from a form's delete button through scheduleChange; the remaining checks are
	 * renumbered afterwards.
	 */
	void removeCheck(ChatTabCheckForm form) {
		this.checkForms.remove(form);
		this.chunkContainer.removeChild(form.root);
		this.updateCheckTitles();
	}

	/**
	 * Replaces $1 in the translated title with the 1-based position. After the second of three
	 * checks is removed, the former third check becomes check 2.
	 */
	private void updateCheckTitles() {
		for (int i = 0; i < this.checkForms.size(); i++) {
			this.checkForms.get(i).titleLabel.setContent(TextSequence.of(FlowTranslator.translate("chatTab.checkTitle").replace("$1", Integer.toString(i + 1))));
		}
	}

	/**
	 * Shared by the name field and every check value field.
	 */
	private void onEnterPressed(KeyPressedEvent event) {
		if (this.editingTab != null) {
			this.saveTab();
		}
	}

	/**
	 * Returns silently, leaving the editor open, when the name is rejected or any check value is
	 * empty. Otherwise it saves a fresh ChatTab that keeps the draft's toggled state and ordering.
	 */
	private void saveTab() {
		ChatTab stub = this.editingTab;
		if (stub == null) {
			return;
		}

		String name = IconSetter.getText(this.nameField);
		if (!this.isNameAvailable(name, stub)) {
			return;
		}

		List<ChatTab.Check> payloadChecks = new ArrayList<>(this.checkForms.size());

		for (ChatTabCheckForm form : this.checkForms) {
			String value = IconSetter.getText(form.valueInput);
			if (value.isEmpty()) {
				return;
			}

			payloadChecks.add(new ChatTab.Check(form.regex, form.caseSensitive, value));
		}

		ChatTab payload = new ChatTab(name, this.inclusive, this.matchAll, payloadChecks);
		payload.setToggled(stub.isToggled());
		payload.setOrdering(stub.getOrdering());
		// An existing tab is saved under its original name even when renamed: editing "Trades"
		// into "Shops" saves a payload named "Shops" under the key "Trades".
		String tabName = stub.getName().isEmpty() ? name : stub.getName();
		// The callback can run on whichever thread completes the future, so the return to the list
		// goes through the scheduler. On failure the editor stays open and the error is logged.
		this.chatTabService.saveTab(tabName, payload).whenComplete((ignored, failure) -> {
			if (failure != null) {
				logger.error("Couldn't save chat tab {}", tabName, failure);
			} else {
				this.scheduleChange(this::resetEditor);
			}
		});
	}

	/**
	 * Rejects an empty name and any name used by another tab. Keeping the edited tab's own name is
	 * allowed, but a new tab, whose name is empty, cannot take an existing name.
	 */
	private boolean isNameAvailable(String name, ChatTab stub) {
		if (name.isEmpty()) {
			return false;
		} else {
			for (ChatTab tab : this.tabs) {
				if (tab.getName().equals(name) && !name.equals(stub.getName())) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Defers the change to the structure scheduler, where the view changes made by button actions
	 * run.
	 */
	void scheduleChange(Runnable change) {
		this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(change);
	}

	/**
	 * Logs an exceptional completion without waiting for the future; the future returned by
	 * exceptionally is discarded.
	 */
	private void reportFailure(CompletableFuture<Void> future) {
		future.exceptionally(failure -> {
			logger.error("Chat tab action failed", failure);
			return null;
		});
	}

	/**
	 * Editor for a single check. saveTab reads regex and caseSensitive from the form and reads the
	 * value from valueInput at save time.
	 */
	final class ChatTabCheckForm {
		final SceneNode root;
		final TextElement titleLabel;
		final TextInput valueInput;
		private final Button plainButton;
		private final Button regexButton;
		private final Button caseSensitiveButton;
		private final Button caseInsensitiveButton;
		boolean regex;
		boolean caseSensitive;

		ChatTabCheckForm(ChatTab.Check check) {
			UiRoot form = IconSetter.loadTemplate("wish:ui/editors/chat-tab-check.xml");
			this.root = form.getRoot();
			this.titleLabel = form.getNode("title", TextElement.class);
			this.valueInput = form.getNode("valueInput", TextInput.class);
			this.plainButton = form.getNode("plain", Button.class);
			this.regexButton = form.getNode("regex", Button.class);
			this.caseSensitiveButton = form.getNode("caseYes", Button.class);
			this.caseInsensitiveButton = form.getNode("caseNo", Button.class);
			UiFactory.applyIconGlyph(form.getNode("deleteIcon", TextElement.class), '\uf1f8');
			// A null value is shown as an empty field.
			this.valueInput.setContent(TextSequence.of(check.getValue() == null ? "" : check.getValue()));
			this.setRegex(check.isRegex());
			this.setCaseSensitive(check.isCaseSensitive());
			this.plainButton.setAction(() -> this.setRegex(false));
			this.regexButton.setAction(() -> this.setRegex(true));
			this.caseSensitiveButton.setAction(() -> this.setCaseSensitive(true));
			this.caseInsensitiveButton.setAction(() -> this.setCaseSensitive(false));
			form.getNode("delete", Button.class).setAction(() -> ChatTabOptions.this.scheduleChange(() -> ChatTabOptions.this.removeCheck(this)));
			// Enter in a value field saves the whole tab, through the same handler as the name
			// field.
			this.root.register(
					d -> {
						Observable keyDownEvents = this.valueInput.observeRouted(InputEventNode.keyDownEvent, RouteMode.Tunnel, false).filter(event -> event.getKeycode() == 10);
						Disposables.track(keyDownEvents.subscribe(event -> ChatTabOptions.this.onEnterPressed((KeyPressedEvent) event)), d);
					}
			);
		}

		private void setRegex(boolean regex) {
			this.regex = regex;
			// Plain is the first button of the pair, so regex = false selects it.
			ChatTabOptions.setToggleSelection(this.plainButton, this.regexButton, !regex);
		}

		private void setCaseSensitive(boolean caseSensitive) {
			this.caseSensitive = caseSensitive;
			ChatTabOptions.setToggleSelection(this.caseSensitiveButton, this.caseInsensitiveButton, caseSensitive);
		}
	}
}
