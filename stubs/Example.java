// Stand-in for the server: runs the plug-in ten seconds and prints its regions.
import cm.chunkManager.ChunkManager;
import org.bukkit.*;

public class Example {
    public static void main(String[] args) throws InterruptedException {
        ChunkManager plugin = new ChunkManager();
        plugin.onEnable();
        Bukkit.join(new Location(() -> "world", 100, 64, 100));
        Bukkit.join(new Location(() -> "world", -600, 64, -20));
        for (int i = 0; i < 200; i++) {
            Bukkit.tick();
            Thread.sleep(50);
        }
        for (var r : plugin.getRegionTickMonitor().getAll()) {
            System.out.printf("%s %d,%d: %.1f ms, %.1f TPS%n", r.worldName, r.regionX, r.regionZ, r.avgMspt,
                r.getTps());
        }
        System.out.printf("worst: %.1f ms%n", plugin.getRegionTickMonitor().getWorstMspt());
        plugin.onDisable();
    }
}
