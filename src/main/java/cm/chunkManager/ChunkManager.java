/*
 * Builds one RegionTickMonitor on enable, calls its tick from a global timer, and exposes the
 * monitor so that callers such as the tests can read it.
 */
package cm.chunkManager;

import cm.chunkManager.components.RegionTickMonitor;
import cm.chunkManager.utils.Scheduler;
import org.bukkit.plugin.java.JavaPlugin;

/** Ticks the region monitor once a second; the server ends that timer on disable. */
public class ChunkManager extends JavaPlugin {

    private RegionTickMonitor regionTickMonitor;

    @Override
    public void onEnable() {
        regionTickMonitor = new RegionTickMonitor(this);
        // The first run comes after 20 ticks and then every 20 ticks; the returned Handle is not
        // kept.
        Scheduler.runGlobalTimer(this, regionTickMonitor::tick, 20L, 20L);
    }

    @Override
    public void onDisable() {
        regionTickMonitor.stop();
    }

    public RegionTickMonitor getRegionTickMonitor() {
        return regionTickMonitor;
    }
}
