// Stand-in for the server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/**
 * Declares only run; Paper's EntityScheduler also has execute, runDelayed and runAtFixedRate.
 */
public interface EntityScheduler {
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
