// Stand-in for the server API.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    CancelledState cancel();

    /**
     * Only CANCELLED_BY_CALLER; Paper's enum also has already-cancelled, running and
     * already-executed states.
     */
    enum CancelledState { CANCELLED_BY_CALLER }
}
