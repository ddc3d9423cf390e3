/*
 * Builds the account-manager panel from an XML template and fills it with one row per stored
 * profile from WishAccountSyncManager. The constructor looks up template nodes by id, overrides
 * their texts, binds the close and add actions, then calls refreshAccountList. Every change
 * (switch, delete, add) goes through accountMgr and is followed by refreshAccountList, which
 * clears the container and rebuilds all rows. Avatars start as a fallback icon and are swapped for
 * a cached or downloaded head image.
 */
package wish.client.ui.page;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.ImageElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.MouseClickEvent;
import net.selvotro.feather.Button;
import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.account.WishAccountSyncManager;
import wish.client.cache.WishDiskCache;
import wish.client.net.WishHttpClient;
import wish.client.ui.WishNavigation;

public class WishAccountSelectorPage extends RoutedPanel {

    private final class_310 client;
    private final WishAccountSyncManager accountMgr;

    private Box accountsContainer;
    private TextInput newAccountInput;
    private Box addAccountBtn;
    private Box closeBtn;
    private TextElement sectionCountText;

    private final class_437 screen;
    private final class_437 parentScreen;

    public WishAccountSelectorPage(class_437 screen, class_437 parentScreen) {
        super("AccountManager");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();
        this.accountMgr = WishAccountSyncManager.getInstance();

        // Each node looked up below may come back null if the template lacks that id; every later
        // use checks for null first.
        UiRoot result = UiLoader.loadTemplate("wish:ui/menu/account-manager.xml").instantiate(this);

        this.accountsContainer = result.getNode("accountsContainer", Box.class);
        this.newAccountInput = result.getNode("newAccountInput", TextInput.class);
        this.addAccountBtn = result.getNode("addAccountBtn", Box.class);
        this.closeBtn = result.getNode("closeBtn", Box.class);

        this.sectionCountText = result.getNode("amSectionCount", TextElement.class);
        
        // Override texts from the template
        setText(result, "amTitle", "Zarządzanie Kontami");
        setText(result, "amSubtitle", "Wybierz aktywny profil gry lub dodaj nowe konto");
        setText(result, "closeBtnIcon", "✕");
        setText(result, "amSectionTitle", "ZAPISANE PROFILE");
        setText(result, "amAddTitle", "DODAJ NOWY PROFIL");
        setText(result, "addAccountBtnText", "+ Dodaj");

        bindClickable(closeBtn, this::closeScreen);
        bindClickable(addAccountBtn, this::onAddAccount);

        refreshAccountList();
    }

    /**
     * Missing nodes or null text are skipped silently, so a template without one of these ids
     * still loads.
     */
    private void setText(UiRoot result, String id, String text) {
        TextElement el = result.getNode(id, TextElement.class);
        if (el != null && text != null) {
            el.setContent(TextSequence.of(text));
        }
    }

    /**
     * Buttons of type Button use their own click binding, and other boxes are made interactive and
     * subscribed. Any failure while binding is swallowed and leaves the element inert.
     */
    private void bindClickable(Box box, Runnable action) {
        if (box == null || action == null) return;
        try {
            if (box instanceof Button) {
                ((Button) box).setAction(action);
                return;
            }
            box.setInteractive(true);
            box.observePointerPressed().subscribe(event -> {
                MouseClickEvent clickEvent = event;
                // Events already handled elsewhere are ignored, and only a left-button press runs
                // the action; releases and other buttons do nothing.
                if (clickEvent.isHandled()) return;
                if (clickEvent.isLeftButton() && clickEvent.isPress()) {
                    action.run();
                }
            });
        } catch (Throwable ignored) {}
    }

    public void refreshAccountList() {
        if (accountsContainer == null) return;

        try {
            // Rows are rebuilt from scratch on every call, so this method can be called repeatedly
            // without duplicating entries.
            accountsContainer.removeAllChildren();

            List<WishAccountSyncManager.AccountProfile> accounts = accountMgr.getAllAccounts();
            String active = accountMgr.getUsername();

            if (sectionCountText != null) {
                int c = accounts.size();
                // Chooses the Polish plural ending from the count: 1 gives "1 profil", 3 gives "3
                // profile", and 0 or 12 give "profili". Every count of 5 or more takes the last
                // form.
                String profText = (c == 1) ? " profil" : (c >= 2 && c <= 4 ? " profile" : " profili");
                sectionCountText.setContent(TextSequence.of(c + profText));
            }

            for (WishAccountSyncManager.AccountProfile prof : accounts) {
                // The active row is found by a case-insensitive match against
                // accountMgr.getUsername(), so "Steve" and "steve" mark the same row.
                boolean isActive = prof.username.equalsIgnoreCase(active);
                Box accRow = createAccountRow(prof, isActive);
                accountsContainer.addChild(accRow);
            }
        } catch (Throwable t) {
            // Any failure while building rows is logged, and the container is left with whatever
            // rows were added before the failure.
            System.err.println("[WishAccountSelectorPage] Error populating accounts: " + t);
        }
    }

    private Box createAccountRow(WishAccountSyncManager.AccountProfile prof, boolean isActive) {
        Box row = new Box("AccountRow");
        row.getStyleSet().addName("am-account-row");
        if (isActive) {
            row.getStyleSet().addName("active");
        }

        // Left group
        Box leftGroup = new Box("RowLeft");
        leftGroup.getStyleSet().addName("am-row-left");

        // Avatar box
        Box avatarBox = new Box("AvatarBox");
        avatarBox.getStyleSet().addName("am-avatar-box");

        // The row starts with a local fallback icon and the "is-fallback" style.
        // loadSkinAvatarAsync removes both only when a real image file is available.
        ImageElement avatarImg = new ImageElement("resource:/assets/wishclient/textures/gui/icon/fa/user.svg");
        avatarImg.getStyleSet().addName("am-avatar-img");
        avatarImg.getStyleSet().addName("is-fallback");
        avatarBox.addChild(avatarImg);

        loadSkinAvatarAsync(prof.username, avatarImg);
        leftGroup.addChild(avatarBox);

        // Name & type
        Box infoBox = new Box("NameBox");
        infoBox.getStyleSet().addName("am-name-box");

        TextElement nameText = new TextElement(TextSequence.of(prof.username));
        nameText.getStyleSet().addName("am-username");
        infoBox.addChild(nameText);

        Box subRow = new Box("SubRow");
        subRow.getStyleSet().addName("am-sub-row");

        // The subtitle depends only on whether this is the active profile, not on any account type
        // stored in the profile.
        if (isActive) {
            TextElement activeTag = new TextElement(TextSequence.of("Aktywny profil"));
            activeTag.getStyleSet().addName("am-account-type");
            subRow.addChild(activeTag);
        } else {
            TextElement inactiveTag = new TextElement(TextSequence.of("Konto offline"));
            inactiveTag.getStyleSet().addName("am-account-type");
            subRow.addChild(inactiveTag);
        }
        infoBox.addChild(subRow);
        leftGroup.addChild(infoBox);
        row.addChild(leftGroup);

        // Right actions (switch & delete)
        if (isActive) {
            Box activeBadge = new Box("ActiveBadge");
            activeBadge.getStyleSet().addName("am-active-badge");
            TextElement badgeText = new TextElement(TextSequence.of("✓ Aktywne"));
            badgeText.getStyleSet().addName("am-active-text");
            activeBadge.addChild(badgeText);
            row.addChild(activeBadge);
        } else {
            Box rowActions = new Box("RowActions");
            rowActions.getStyleSet().addName("am-row-actions");

            // Switch button
            Box switchBtn = new Box("SwitchBtn");
            switchBtn.getStyleSet().addName("am-switch-btn");
            TextElement switchText = new TextElement(TextSequence.of("Wybierz"));
            switchText.getStyleSet().addName("am-switch-text");
            switchBtn.addChild(switchText);
            // Each action captures this row's profile, calls accountMgr, and then rebuilds the
            // whole list so the active marker and row set match the manager.
            bindClickable(switchBtn, () -> {
                System.out.println("[WishAccountSelectorPage] Switching to: " + prof.username);
                accountMgr.switchAccount(prof.username, prof.uuid);
                refreshAccountList();
            });
            rowActions.addChild(switchBtn);

            // Delete button
            Box deleteBtn = new Box("DeleteBtn");
            deleteBtn.getStyleSet().addName("am-delete-btn");
            TextElement deleteText = new TextElement(TextSequence.of("✕"));
            deleteText.getStyleSet().addName("am-delete-icon");
            deleteBtn.addChild(deleteText);
            bindClickable(deleteBtn, () -> {
                System.out.println("[WishAccountSelectorPage] Deleting account profile: " + prof.username);
                accountMgr.deleteAccount(prof.username, prof.uuid);
                refreshAccountList();
            });
            rowActions.addChild(deleteBtn);

            row.addChild(rowActions);
        }

        return row;
    }
    /**
     * Reads the input value; if it arrives wrapped as "TextInput: Optional[...]", only the text
     * between the prefix and the closing bracket is kept.
     */
    private void onAddAccount() {
        if (newAccountInput == null) return;

        String val = WishPageHelper.getInputValue(newAccountInput);
        if (val != null && val.startsWith("TextInput: Optional[") && val.endsWith("]")) {
            val = val.substring("TextInput: Optional[".length(), val.length() - 1);
        }

        // Null, empty and whitespace-only names are ignored; otherwise the name is trimmed, so "
        // Steve " becomes "Steve".
        if (val == null || val.trim().isEmpty()) return;
        String newUsername = val.trim();

        System.out.println("[WishAccountSelectorPage] Adding & switching to new account: " + newUsername);
        // A new name is handed to switchAccount with a null uuid; the log line above treats this
        // call as both adding and switching.
        accountMgr.switchAccount(newUsername, null);

        try {
            // Errors from insertText are swallowed, so the list refresh after it still runs.
            newAccountInput.insertText("");
        } catch (Throwable ignored) {}

        refreshAccountList();
    }

    // ── MC-HEADS.net skin loading & caching (skins bucket, 24h TTL) ──
    private void loadSkinAvatarAsync(String mcName, ImageElement avatarImg) {
        if (mcName == null || mcName.trim().isEmpty() || avatarImg == null) return;
        final String normalized = mcName.trim();
        // The cache key is the trimmed name with a "head_" prefix; downloads write under the same
        // key, so later rows can take the fast path.
        final String cacheKey = "head_" + normalized;
        
        // Fast path if cached
        byte[] cached = WishDiskCache.readBytes("skins", cacheKey, 86400000L);
        // A cache hit also needs the file on disk at bucket dir + sanitize(key) + ".bin". The
        // image is loaded from that file URI instead of from the returned bytes, so a hit with no
        // such file falls through to a fresh download.
        if (cached != null && cached.length > 0) {
            java.io.File f = new java.io.File(WishDiskCache.getBucketDir("skins"), WishDiskCache.sanitize(cacheKey) + ".bin");
            if (f.isFile()) {
                avatarImg.getStyleSet().removeName("is-fallback");
                avatarImg.setSource(f.toURI().toString());
                return;
            }
        }

        // The base URL can be overridden through the WISH_AVATAR_URL setting. The name is
        // URL-encoded, so "Steve Two" becomes "Steve+Two" before "/64" is appended.
        final String headUrl = net.selvotro.feather.DebugConfig.getString("WISH_AVATAR_URL", "https://mc-heads.net/avatar/") + URLEncoder.encode(normalized, StandardCharsets.UTF_8) + "/64";
        WishHttpClient.getBytesAsync(headUrl).thenAccept(bytes -> {
            // Empty or failed downloads leave the fallback icon in place. Successful bytes are
            // written to the cache first, and the element is then pointed at the written file.
            if (bytes == null || bytes.length == 0) return;
            WishDiskCache.writeBytes("skins", cacheKey, bytes);
            java.io.File skinFile = new java.io.File(WishDiskCache.getBucketDir("skins"), WishDiskCache.sanitize(cacheKey) + ".bin");
            if (!skinFile.isFile()) return;

            if (client == null) return;
            // The element update is handed to client.execute instead of being made from the
            // download callback; errors while updating are ignored.
            client.execute(() -> {
                try {
                    avatarImg.getStyleSet().removeName("is-fallback");
                    avatarImg.setSource(skinFile.toURI().toString());
                } catch (Throwable ignored) {}
            });
        });
    }

    /**
     * Does nothing when client is null. Otherwise it returns to parentScreen through method_1507
     * when a parent exists, or opens the title screen when it does not.
     */
    private void closeScreen() {
        if (client != null) {
            client.execute(() -> {
                if (parentScreen != null) {
                    client.method_1507(parentScreen);
                } else {
                    WishNavigation.openTitleScreen(client);
                }
            });
        }
    }
}
