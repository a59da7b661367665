/*
 * Estimates per-region tick time by running a one-tick repeating timer at a chunk inside each
 * 32×32-chunk region where a player stands, and measuring the real time between its runs. tick()
 * must be called periodically: it locates players, creates stats and a heartbeat for each of their
 * regions, and evicts regions that went quiet. The stats and heartbeats maps share the same
 * world;rx;rz key and are kept in step by tick() and stop(). Readers such as getLaggiest and
 * getWorstMspt see the smoothed avgMspt values that heartbeats write.
 */
package cm.chunkManager.components;

import cm.chunkManager.utils.Scheduler;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tracks per-region tick rate by attaching a repeating task to
 * one chunk in each region that currently contains a player. Heartbeat
 * intervals approximate region MSPT.
 */
public class RegionTickMonitor {

    private static final int REGION_SHIFT = 5; // 32 chunks per region side
    private static final long STALE_NANOS = 10_000_000_000L; // 10s idle = drop

    private final JavaPlugin plugin;
    /**
     * Keyed by world name, region X and region Z joined with semicolons; heartbeats uses the same
     * keys so eviction can cancel the matching timer.
     */
    private final Map<String, RegionStats> stats = new ConcurrentHashMap<>();
    private final Map<String, Scheduler.Handle> heartbeats = new ConcurrentHashMap<>();
    private boolean enabled;

    /**
     * Heartbeat callbacks write these fields while other threads read them, hence volatile;
     * avgMspt and mspt start at 50 ms, one nominal tick, so a new region reads as 20 TPS.
     */
    public static class RegionStats {
        public final String worldName;
        public final int regionX, regionZ;
        public volatile double avgMspt;
        public volatile double mspt;
        public volatile long lastTickNanos;
        public volatile long lastSeenNanos;
        public volatile long samples;

        RegionStats(String worldName, int regionX, int regionZ) {
            this.worldName = worldName;
            this.regionX = regionX;
            this.regionZ = regionZ;
            this.avgMspt = 50.0;
            this.mspt = 50.0;
            this.lastTickNanos = 0L;
            this.samples = 0L;
        }

        public double getTps() {
            if (avgMspt <= 0.0) return 20.0;
            // Clamping avgMspt to at least 50 caps the result at 20; e.g. avgMspt 100 gives
            // 1000/100 = 10 TPS.
            return Math.min(20.0, 1000.0 / Math.max(avgMspt, 50.0));
        }
    }

    public RegionTickMonitor(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enabled = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling cancels every timer and forgets all regions, so re-enabling starts from fresh
        // stats.
        if (!enabled) stop();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Call periodically; starts trackers for player regions and drops stale ones.
     */
    public void tick() {
        if (!enabled) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            // On Folia a player's location is read on the thread owning that entity, so tracking
            // is handed to the entity scheduler and completes later; otherwise it runs inline.
            if (Scheduler.isFolia()) {
                Scheduler.runEntity(plugin, player, () -> trackPlayer(player));
            } else {
                trackPlayer(player);
            }
        }
        long now = System.nanoTime();
        Iterator<Map.Entry<String, RegionStats>> it = stats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RegionStats> e = it.next();
            // Only heartbeats refresh lastTickNanos, so a region whose timer stops running for 10s
            // is dropped even if a player remains. The next tick() recreates it. A region no player
            // has been in for 10s is dropped too.
            if (now - Math.min(e.getValue().lastTickNanos, e.getValue().lastSeenNanos) > STALE_NANOS) {
                Scheduler.Handle h = heartbeats.remove(e.getKey());
                if (h != null) h.cancel();
                it.remove();
            }
        }
    }

    private void trackPlayer(Player player) {
        Location loc = player.getLocation();
        World world = loc.getWorld();
        if (world == null) return;
        // Shifting block coordinates by 4 floors them to chunk indices, negatives included: block
        // -1 lands in chunk -1.
        int chunkX = loc.getBlockX() >> 4, chunkZ = loc.getBlockZ() >> 4;
        ensureTracker(world, chunkX, chunkZ);
    }

    private void ensureTracker(World world, int chunkX, int chunkZ) {
        // Arithmetic shift by 5 groups 32 chunks per region: chunk 70 gives region 2, chunk -1
        // gives region -1.
        int rx = chunkX >> REGION_SHIFT;
        int rz = chunkZ >> REGION_SHIFT;
        final String key = world.getName() + ";" + rx + ";" + rz;
        RegionStats s = stats.computeIfAbsent(key, k -> new RegionStats(world.getName(), rx, rz));
        // Refreshed on every visit so the region is not evicted while a player stays in it.
        s.lastSeenNanos = System.nanoTime();
        heartbeats.computeIfAbsent(key, k -> {
            // Seeding lastTickNanos before the timer exists keeps the eviction check from seeing 0
            // and dropping the region before its first heartbeat.
            s.lastTickNanos = System.nanoTime();
            // The anchor is the region's first chunk index plus 16; region 2 spans chunks 64 to 95
            // and gets anchor 80.
            int anchorX = (rx << REGION_SHIFT) + 16, anchorZ = (rz << REGION_SHIFT) + 16;
            return Scheduler.runAtChunkTimer(plugin, world, anchorX, anchorZ,
                () -> onHeartbeat(key), 1L, 1L);
        });
    }

    private void onHeartbeat(String key) {
        RegionStats s = stats.get(key);
        if (s == null) return;
        long now = System.nanoTime();
        // With no prior timestamp the first delta falls back to 50 ms.
        long delta = s.lastTickNanos == 0L ? 50_000_000L : (now - s.lastTickNanos);
        s.lastTickNanos = now;
        double deltaMs = delta / 1_000_000.0;
        s.mspt = deltaMs;
        // Moving average weighting each new sample by 1/20: from 50, a 70 ms gap gives (950 + 70)
        // / 20 = 51.
        s.avgMspt = (s.avgMspt * 19.0 + deltaMs) / 20.0;
        s.samples++;
    }

    public Collection<RegionStats> getAll() {
        // Returns the map's live values view, which reflects later additions and evictions.
        return stats.values();
    }

    public List<RegionStats> getLaggiest(int count) {
        // Highest avgMspt first, cut to count entries; a negative count makes Stream.limit throw.
        return stats.values().stream()
            .sorted(Comparator.comparingDouble((RegionStats r) -> r.avgMspt).reversed())
            .limit(count)
            .collect(Collectors.toList());
    }

    public RegionStats getForChunk(World world, int chunkX, int chunkZ) {
        int rx = chunkX >> REGION_SHIFT;
        int rz = chunkZ >> REGION_SHIFT;
        // Null when that region is not currently tracked.
        return stats.get(world.getName() + ";" + rx + ";" + rz);
    }

    public double getWorstMspt() {
        // Starting at 0 means an empty monitor reports 0 rather than 50.
        double worst = 0;
        for (RegionStats s : stats.values()) {
            if (s.avgMspt > worst) worst = s.avgMspt;
        }
        return worst;
    }

    public int getTrackedCount() {
        return stats.size();
    }

    /**
     * Leaves enabled untouched, so if still enabled the next tick() rebuilds trackers.
     */
    public void stop() {
        for (Scheduler.Handle h : heartbeats.values()) if (h != null) h.cancel();
        heartbeats.clear();
        stats.clear();
    }
}
