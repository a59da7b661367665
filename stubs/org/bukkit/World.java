// Stand-in for the server API.
package org.bukkit;

/**
 * Declares only getName, unlike Bukkit's World, so a lambda can serve as one.
 */
public interface World {
    String getName();
}
