/*
 * Builds one sidebar settings message from the registered modules and opens it in the frontend.
 * Each module with at least one settings entry becomes a tab. Tabs are stored in a TreeMap keyed
 * by their settings category key, so they come out sorted by that key. If two modules share a
 * category, the later one's tab replaces the earlier one.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
@RequiredArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@Inject))
class SnapshotPublisher {

  private final ModuleRegistry source;
  private final WindowLauncher sink;

  public void buildAndPublish() {
    var modules = source.getAll();
    Map<String, SidebarSettingsMessage.SidebarTab> hmm = new TreeMap<>();
    for (var sm : modules) {
      var info = sm.getDefinition().getInfo();
      var settings = info.getSettings().getEntries();
      // Modules with no settings entries get no tab at all.
      if (settings.isEmpty()) continue;
      var tab =
          new SidebarSettingsMessage.SidebarTab(
              TextUtil.translate(info.getNameKey()),
              sm.getId(),
              info.getSettings().getEntries(),
              info.getPriority(),
              TextUtil.translate(info.getDescriptionKey()),
              CollectionUtils.toList(sm.getDependencies()));
      hmm.put(info.getSettings().getCategory().getKey(), tab);
    }

    var settings = new SidebarSettingsMessage(new ArrayList<>(hmm.values()));
    sink.openInFrontend(settings);
  }
}
