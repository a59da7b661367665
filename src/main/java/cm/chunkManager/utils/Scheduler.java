/*
 * Picks Folia's global, region or entity schedulers or the classic Bukkit scheduler, and returns
 * each timer as a Handle so callers cancel either kind the same way.
 */
package cm.chunkManager.utils;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Runs tasks on Folia's own schedulers on Folia, elsewhere on the main thread. */
public final class Scheduler {

    /**
     * Set once at class load from whether a RegionizedServer class is on the classpath; the test
     * tree adds such a class.
     */
    private static final boolean FOLIA = hasRegionizedServer();

    public interface Handle {
        void cancel();
    }

    private static boolean hasRegionizedServer() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    /**
     * Uses the player's own scheduler even without Folia, and passes no retired callback.
     */
    public static void runEntity(Plugin plugin, Player player, Runnable task) {
        player.getScheduler().run(plugin, t -> task.run(), null);
    }

    public static Handle runAtChunkTimer(Plugin plugin, World world, int chunkX, int chunkZ, Runnable task,
        long delay, long period) {
        // On this path the world and chunk coordinates are ignored.
        if (!FOLIA) return runGlobalTimer(plugin, task, delay, period);
        // The t -> task.run() adapter drops the ScheduledTask argument that Folia passes.
        return Bukkit.getRegionScheduler().runAtFixedRate(plugin, world, chunkX, chunkZ, t -> task.run(),
            delay, period)::cancel;
    }

    public static Handle runGlobalTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (!FOLIA) return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period)::cancel;
        return Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, t -> task.run(), delay, period)::cancel;
    }
}
