// Stand-in for the server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Declares only the chunk-coordinate runAtFixedRate; Paper's also has Location overloads, run and
 * runDelayed.
 */
public interface RegionScheduler {
    ScheduledTask runAtFixedRate(Plugin plugin, World world, int chunkX, int chunkZ,
        Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks);
}
