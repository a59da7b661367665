/*
 * Enables a fresh plugin on the stub server, where Scheduler takes its Folia paths. It then joins
 * players, steps ticks by hand, and reads or adjusts the monitor's RegionStats directly. By the
 * coordinates the tests expect, regions are 32 chunks wide.
 */
package cm.chunkManager;

import static org.junit.Assert.*;

import cm.chunkManager.components.RegionTickMonitor;
import cm.chunkManager.components.RegionTickMonitor.RegionStats;
import org.bukkit.*;
import org.junit.Test;

/** As on Folia: the monitor ticks at 20, 40..., players' tasks a tick later. */
public class ChunkManagerTest {

    private final World world = () -> "world";
    private final ChunkManager plugin = new ChunkManager();
    private final RegionTickMonitor monitor;

    public ChunkManagerTest() {
        // The lists are static, so without clearing, timers left by earlier tests would keep
        // running and counting here.
        Bukkit.players.clear();
        Bukkit.tasks.clear();
        plugin.onEnable();
        monitor = plugin.getRegionTickMonitor();
    }

    private void run(int ticks, double... xs) {
        for (double x : xs) Bukkit.join(new Location(world, x, 64, 0));
        while (ticks-- > 0) Bukkit.tick();
    }

    private RegionStats region(int chunkX) {
        return monitor.getForChunk(world, chunkX, 0);
    }

    @Test
    public void tracksEachRegionWithPlayers() {
        Bukkit.join(new Location(() -> "nether", 0, 64, 0));
        // Chunks 0 and 31 share region 0, chunk -33 is region -2, and the nether player adds a
        // third region.
        run(21, 0, 511, -513);
        assertEquals(3, monitor.getTrackedCount());
        assertEquals(-2, region(-33).regionX);
        assertEquals(4, Bukkit.tasks.size()); // the timer and a heartbeat a region
    }

    @Test
    public void heartbeatMeasuresTickTime() throws InterruptedException {
        run(22, 0);
        RegionStats r = region(0);
        // 950 is 19 × 50: the new average keeps 19/20 of the old one plus 1/20 of the sample,
        // which gives 52.5 for a 100 ms gap.
        r.avgMspt = 50;
        Thread.sleep(100);
        run(1);
        assertTrue(r.mspt >= 100);
        assertEquals((950 + r.mspt) / 20, r.avgMspt, 1e-9);
        assertEquals(2, r.samples);
        // TPS is 1000 / avgMspt, capped at 20, since 40 ms would give 25.
        r.avgMspt = 100;
        assertEquals(10, r.getTps(), 0);
        r.avgMspt = 40;
        assertEquals(20, r.getTps(), 0);
    }

    @Test
    public void readsRegionsLaggiestFirst() {
        assertEquals(0, monitor.getWorstMspt(), 0);
        run(21, 0, 600, 1200);
        region(37).avgMspt = 80;
        region(75).avgMspt = 60;
        assertEquals(2, monitor.getLaggiest(2).size());
        assertEquals(1, monitor.getLaggiest(2).get(0).regionX);
        assertEquals(80, monitor.getWorstMspt(), 0);
        assertNull(region(200));
    }

    @Test
    public void dropsStaleRegionAndTracksItAgain() {
        run(22, 0, 600);
        RegionStats fresh = region(37);
        region(0).lastTickNanos -= 11_000_000_000L;
        monitor.tick();
        assertNull(region(0));
        assertSame(fresh, region(37));
        run(2);
        assertEquals(1, region(0).samples); // two if the stale heartbeat still ran
        // remove(1) removes by index, here the player at x 600, so once lastSeenNanos is aged
        // nothing keeps region 1.
        Bukkit.players.remove(1);
        fresh.lastSeenNanos -= 11_000_000_000L;
        monitor.tick();
        assertNull(region(37));
    }

    @Test
    public void switchesOffAndOn() {
        run(21, 0);
        monitor.setEnabled(false);
        run(20);
        assertEquals(0, monitor.getTrackedCount());
        // Disabling cancels every heartbeat, and only the global timer stays, so re-enabling needs
        // no new timer.
        assertEquals(1, Bukkit.tasks.size());
        monitor.setEnabled(true);
        run(21);
        assertEquals(1, monitor.getTrackedCount());
        plugin.onDisable();
        assertEquals(0, monitor.getTrackedCount());
    }
}
