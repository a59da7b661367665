// Stand-in for the server API.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;

public interface Player {
    Location getLocation();

    EntityScheduler getScheduler();
}
