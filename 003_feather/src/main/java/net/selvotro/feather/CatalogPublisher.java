/*
 * Builds the cosmetic cards shown in the frontend store and sends them through the injected
 * WindowLauncher. publishCatalog asks buildCards for ShopItem entries, wraps them in a
 * CosmeticsMenuMessage and hands that to openInFrontend. Each call reads the catalog and owned
 * maps from PlayerCosmeticsStore anew, so the cards match the store at call time. Per-item
 * settings come from CosmeticSettingsStore only when a settings class is registered for the slug.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the cosmetics catalog to the frontend.
 */
@Singleton
class CatalogPublisher {

    public static int cardWidth = 200;
    public static int cardHeight = 220;

    @NotNull
    private final PlayerCosmeticsStore registry;
    @NotNull
    private final CosmeticSettingsStore moduleLoader;
    private final WindowLauncher dispatcher;

    @Inject
    CatalogPublisher(@NotNull PlayerCosmeticsStore registry,
                    @NotNull CosmeticSettingsStore moduleLoader,
                    WindowLauncher dispatcher) {
        this.registry = registry;
        this.moduleLoader = moduleLoader;
        this.dispatcher = dispatcher;
    }

    public void publishCatalog() {
        List<ShopItem> cosmetics = buildCards();

        CosmeticsMenuMessage catalogMessage = new CosmeticsMenuMessage( cosmetics );

        dispatcher.openInFrontend( catalogMessage );
    }

    @NotNull
    private List<ShopItem> buildCards() {
        List<ShopItem> cosmetics = new ArrayList<>();

        // Owned cosmetics are the keys of getOwnedCosmetics, so every ownership check below
        // compares by slug.
        Set<String> owned = registry.getOwnedCosmetics().keySet();

        // Owned cosmetics first, then by priority
        SortedSet<CosmeticItem> registeredCosmetics = new TreeSet<>( (o1, o2) -> {
            if ( owned.contains( o1.getSlug() ) && ! owned.contains( o2.getSlug() ) ) {
                return -1;
            }
            if ( ! owned.contains( o1.getSlug() ) && owned.contains( o2.getSlug() ) ) {
                return 1;
            }
            // Lower priority values sort earlier. The slug tie-break matters because a TreeSet
            // drops elements that compare equal, so two distinct cosmetics with the same priority
            // would otherwise collapse to one. Example: unowned 'cape' and 'wings', both priority
            // 2, give cape before wings, and an owned item of priority 9 still comes before both.
            int byPriority = Integer.compare( o1.getPriority(), o2.getPriority() );
            return byPriority != 0 ? byPriority : o1.getSlug().compareTo( o2.getSlug() );
        } );

        // Two cosmetics with the same slug compare equal, so only the first one added is kept.
        registeredCosmetics.addAll( registry.getCosmetics().values() );

        for ( CosmeticItem registeredCosmetic : registeredCosmetics ) {
            // An unowned cosmetic appears only if it has at least one purchase entry; an owned one
            // appears whatever its purchases hold.
            if ( ! owned.contains( registeredCosmetic.getSlug() ) ) {
                if ( registeredCosmetic.getPurchases() == null || registeredCosmetic.getPurchases().isEmpty() ) {
                    continue;
                }
            }

            // Stays null when no settings class is registered for the slug, and the card then
            // carries null settings.
            List settings = null;
            Class<?> variableClass = CosmeticSettingsStore.classRegistry.get( registeredCosmetic.getSlug() );
            if ( variableClass != null ) {
                settings = CollectionUtils.toList( moduleLoader.getSetting( registeredCosmetic.getSlug(), variableClass ) );
            }

            // The address joins a fixed frontend prefix, ThumbnailGenerator.thumbnailPath and the
            // slug, with width and height fixed in the query string.
            String thumbnailUrl = "https://frontend-api" + ThumbnailGenerator.thumbnailPath + registeredCosmetic.getSlug() + "?width=200&height=240";
            cosmetics.add( new ShopItem(
                    registeredCosmetic.getName(),
                    registeredCosmetic.getSlug(),
                    thumbnailUrl,
                    registeredCosmetic.getType(),
                    owned.contains( registeredCosmetic.getSlug() ),
                    registeredCosmetic.getPurchases(),
                    registeredCosmetic.isNew(),
                    settings
            ) );
        }

        // The list follows the TreeSet's iteration order, so owned cards reach the frontend first.
        return cosmetics;
    }
}
