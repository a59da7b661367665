// Stand-in for the server API, with a small server on the calling thread.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.*;
import java.util.*;
import java.util.function.Consumer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    public static final List<Player> players = new ArrayList<>();
    public static final List<Task> tasks = new ArrayList<>();

    public static final class Task implements ScheduledTask {
        final Consumer<ScheduledTask> body;
        final long period;
        long wait;

        Task(Consumer<ScheduledTask> body, long delay, long period) {
            this.body = body;
            this.period = period;
            wait = delay;
            tasks.add(this);
        }

        public CancelledState cancel() {
            tasks.remove(this);
            return CancelledState.CANCELLED_BY_CALLER;
        }
    }

    public static void join(Location location) {
        players.add(new Player() {
            public Location getLocation() {
                return location;
            }

            public EntityScheduler getScheduler() {
                // Ignores retired and never returns null, unlike Paper, which returns null for an
                // entity that is already retired.
                return (plugin, task, retired) -> new Task(task, 1, 0);
            }
        });
    }

    public static void tick() {
        for (Task task : new ArrayList<>(tasks)) {
            if (!tasks.contains(task) || --task.wait > 0) continue;
            task.body.accept(task);
            if (task.period > 0) task.wait = task.period;
            else task.cancel();
        }
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return players;
    }

    public static BukkitScheduler getScheduler() {
        return (plugin, task, delay, period) -> new Task(t -> task.run(), delay, period)::cancel;
    }

    public static RegionScheduler getRegionScheduler() {
        // World and chunk are ignored, and all tasks share one list run on the caller's thread
        // instead of per-region threads.
        return (plugin, world, x, z, task, delay, period) -> new Task(task, delay, period);
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return (plugin, task, delay, period) -> new Task(task, delay, period);
    }
}
