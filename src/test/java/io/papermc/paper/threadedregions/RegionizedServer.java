// Makes the tests' server count as Folia.
package io.papermc.paper.threadedregions;

/**
 * Empty, because Scheduler only checks by name that the class loads.
 */
public class RegionizedServer {
}
