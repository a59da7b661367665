// Stand-in for the server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/**
 * Declares only runAtFixedRate; Paper's also has execute, run, runDelayed and cancelTasks.
 */
public interface GlobalRegionScheduler {
    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks);
}
