package wish.client.ui.page;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.selvotro.feather.cv;
import net.selvotro.feather.gom;
import net.selvotro.feather.hh;
import net.selvotro.feather.no;
import net.selvotro.feather.ul;
import net.selvotro.feather.vg;
import net.selvotro.feather.wh;
import net.selvotro.feather.xvj;
import net.selvotro.feather.xx;
import net.selvotro.feather.ytr;
import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.account.WishAccountSyncManager;
import wish.client.cache.WishDiskCache;
import wish.client.net.WishHttpClient;
import wish.client.ui.WishNavigation;

/**
 * This page lists saved profiles, lets the user switch to, delete or add one by name, and loads
 * head avatars in the background.
 */
public class WishAccountSelectorPage extends xvj {

    private final class_310 client;
    private final WishAccountSyncManager accountMgr;

    private no accountsContainer;
    private vg newAccountInput;
    private no addAccountBtn;
    private no closeBtn;
    private cv sectionCountText;

    private final class_437 screen;
    private final class_437 parentScreen;

    public WishAccountSelectorPage(class_437 screen, class_437 parentScreen) {
        super("AccountManager");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();
        this.accountMgr = WishAccountSyncManager.getInstance();

        // Lookups may return null when the template lacks an id, and every later use checks for
        // null.
        wh result = ul.hv("wish:ui/menu/account-manager.xml").qs(this);

        this.accountsContainer = result.yp("accountsContainer", no.class);
        this.newAccountInput = result.yp("newAccountInput", vg.class);
        this.addAccountBtn = result.yp("addAccountBtn", no.class);
        this.closeBtn = result.yp("closeBtn", no.class);

        this.sectionCountText = result.yp("amSectionCount", cv.class);
        
        // Override texts from the template
        setText(result, "amTitle", "Zarządzanie Kontami");
        setText(result, "amSubtitle", "Wybierz aktywny profil gry lub dodaj nowe konto");
        setText(result, "closeBtnIcon", "✕");
        setText(result, "amSectionTitle", "ZAPISANE PROFILE");
        setText(result, "amAddTitle", "DODAJ NOWY PROFIL");
        setText(result, "addAccountBtnText", "+ Dodaj");

        bindClickable(closeBtn, this::closeScreen);
        bindClickable(addAccountBtn, this::onAddAccount);

        // Runs in the constructor so the list is filled before first display.
        refreshAccountList();
    }

    private void setText(wh result, String id, String text) {
        cv el = result.yp(id, cv.class);
        if (el != null && text != null) {
            el.ky(hh.kx(text));
        }
    }

    /**
     * Buttons of type ytr use their own click binding, and other boxes are made interactive and
     * subscribed. Any failure while binding is swallowed and leaves the element inert.
     */
    private void bindClickable(no box, Runnable action) {
        if (box == null || action == null) return;
        try {
            if (box instanceof ytr) {
                ((ytr) box).aq(action);
                return;
            }
            box.tk(true);
            box.rjo().subscribe(event -> {
                xx clickEvent = (xx) event;
                // Events with gkf() set are ignored, and the action runs only when otf() and hkb()
                // both hold.
                if (clickEvent.gkf()) return;
                if (clickEvent.otf() && clickEvent.hkb()) {
                    action.run();
                }
            });
        } catch (Throwable ignored) {}
    }

    public void refreshAccountList() {
        if (accountsContainer == null) return;

        try {
            // Existing rows are cleared first; otherwise each refresh would append duplicates.
            accountsContainer.utc();

            List<WishAccountSyncManager.AccountProfile> accounts = accountMgr.getAllAccounts();
            String active = accountMgr.getUsername();

            if (sectionCountText != null) {
                int c = accounts.size();
                // Only counts 1 to 4 get special forms: 1 gives "profil", 2 to 4 give "profile",
                // and 0, 5 or 22 give "profili".
                String profText = (c == 1) ? " profil" : (c >= 2 && c <= 4 ? " profile" : " profili");
                sectionCountText.ky(hh.kx(c + profText));
            }

            for (WishAccountSyncManager.AccountProfile prof : accounts) {
                // A null active name marks no row active.
                boolean isActive = prof.username.equalsIgnoreCase(active);
                no accRow = createAccountRow(prof, isActive);
                accountsContainer.ew(accRow);
            }
        } catch (Throwable t) {
            System.err.println("[WishAccountSelectorPage] Error populating accounts: " + t);
        }
    }

    private no createAccountRow(WishAccountSyncManager.AccountProfile prof, boolean isActive) {
        no row = new no("AccountRow");
        row.ecv().kj("am-account-row");
        if (isActive) {
            row.ecv().kj("active");
        }

        // Left group
        no leftGroup = new no("RowLeft");
        leftGroup.ecv().kj("am-row-left");

        // Avatar box
        no avatarBox = new no("AvatarBox");
        avatarBox.ecv().kj("am-avatar-box");

        // Rows start with the fallback icon; the avatar loader removes "is-fallback" and swaps the
        // image once a head is cached.
        gom avatarImg = new gom("resource:/assets/wishclient/textures/gui/icon/fa/user.svg");
        avatarImg.ecv().kj("am-avatar-img");
        avatarImg.ecv().kj("is-fallback");
        avatarBox.ew(avatarImg);

        loadSkinAvatarAsync(prof.username, avatarImg);
        leftGroup.ew(avatarBox);

        // Name & type
        no infoBox = new no("NameBox");
        infoBox.ecv().kj("am-name-box");

        cv nameText = new cv(hh.kx(prof.username));
        nameText.ecv().kj("am-username");
        infoBox.ew(nameText);

        no subRow = new no("SubRow");
        subRow.ecv().kj("am-sub-row");

        if (isActive) {
            cv activeTag = new cv(hh.kx("Aktywny profil"));
            activeTag.ecv().kj("am-account-type");
            subRow.ew(activeTag);
        } else {
            cv inactiveTag = new cv(hh.kx("Konto offline"));
            inactiveTag.ecv().kj("am-account-type");
            subRow.ew(inactiveTag);
        }
        infoBox.ew(subRow);
        leftGroup.ew(infoBox);
        row.ew(leftGroup);

        // Right actions (switch & delete)
        if (isActive) {
            no activeBadge = new no("ActiveBadge");
            activeBadge.ecv().kj("am-active-badge");
            cv badgeText = new cv(hh.kx("✓ Aktywne"));
            badgeText.ecv().kj("am-active-text");
            activeBadge.ew(badgeText);
            row.ew(activeBadge);
        } else {
            no rowActions = new no("RowActions");
            rowActions.ecv().kj("am-row-actions");

            // Switch button
            no switchBtn = new no("SwitchBtn");
            switchBtn.ecv().kj("am-switch-btn");
            cv switchText = new cv(hh.kx("Wybierz"));
            switchText.ecv().kj("am-switch-text");
            switchBtn.ew(switchText);
            // Switch and delete both rebuild the whole list, which recreates every row and its
            // handlers.
            bindClickable(switchBtn, () -> {
                System.out.println("[WishAccountSelectorPage] Switching to: " + prof.username);
                accountMgr.switchAccount(prof.username, prof.uuid);
                refreshAccountList();
            });
            rowActions.ew(switchBtn);

            // Delete button
            no deleteBtn = new no("DeleteBtn");
            deleteBtn.ecv().kj("am-delete-btn");
            cv deleteText = new cv(hh.kx("✕"));
            deleteText.ecv().kj("am-delete-icon");
            deleteBtn.ew(deleteText);
            bindClickable(deleteBtn, () -> {
                System.out.println("[WishAccountSelectorPage] Deleting account profile: " + prof.username);
                accountMgr.deleteAccount(prof.username, prof.uuid);
                refreshAccountList();
            });
            rowActions.ew(deleteBtn);

            row.ew(rowActions);
        }

        return row;
    }
    private void onAddAccount() {
        if (newAccountInput == null) return;

        String val = WishPageHelper.getInputValue(newAccountInput);
        // Strips a "TextInput: Optional[...]" wrapper, so "TextInput: Optional[Steve]" becomes
        // "Steve".
        if (val != null && val.startsWith("TextInput: Optional[") && val.endsWith("]")) {
            val = val.substring("TextInput: Optional[".length(), val.length() - 1);
        }

        if (val == null || val.trim().isEmpty()) return;
        String newUsername = val.trim();

        System.out.println("[WishAccountSelectorPage] Adding & switching to new account: " + newUsername);
        // A new name is added by switching to it with a null uuid.
        accountMgr.switchAccount(newUsername, null);

        try {
            // Clearing the input is best effort, and a failure does not block the refresh.
            newAccountInput.fx("");
        } catch (Throwable ignored) {}

        refreshAccountList();
    }

    // ── MC-HEADS.net skin loading & caching (skins bucket, 24h TTL) ──
    private void loadSkinAvatarAsync(String mcName, gom avatarImg) {
        if (mcName == null || mcName.trim().isEmpty() || avatarImg == null) return;
        final String normalized = mcName.trim();
        final String cacheKey = "head_" + normalized;
        
        // Fast path if cached
        byte[] cached = WishDiskCache.readBytes("skins", cacheKey, 86400000L);
        if (cached != null && cached.length > 0) {
            // The image loads from the cache file path, so this file name must match the cache's
            // sanitized key plus ".bin".
            java.io.File f = new java.io.File(WishDiskCache.getBucketDir("skins"), WishDiskCache.sanitize(cacheKey) + ".bin");
            if (f.isFile()) {
                avatarImg.ecv().fn("is-fallback");
                avatarImg.bqy(f.toURI().toString());
                return;
            }
        }

        // The name is URL-encoded and a 64px avatar is requested.
        final String headUrl = "https://mc-heads.net/avatar/" + URLEncoder.encode(normalized, StandardCharsets.UTF_8) + "/64";
        WishHttpClient.getBytesAsync(headUrl).thenAccept(bytes -> {
            // Empty or failed downloads leave the fallback icon in place.
            if (bytes == null || bytes.length == 0) return;
            WishDiskCache.writeBytes("skins", cacheKey, bytes);
            java.io.File skinFile = new java.io.File(WishDiskCache.getBucketDir("skins"), WishDiskCache.sanitize(cacheKey) + ".bin");
            // The avatar is loaded from disk only if the write produced the file.
            if (!skinFile.isFile()) return;

            if (client == null) return;
            // Element updates are posted through client.execute because the download callback may
            // run off the client thread.
            client.execute(() -> {
                try {
                    avatarImg.ecv().fn("is-fallback");
                    avatarImg.bqy(skinFile.toURI().toString());
                } catch (Throwable ignored) {}
            });
        });
    }

    /**
     * Navigation is posted through client.execute; without a parent screen it falls back to the
     * title screen.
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
