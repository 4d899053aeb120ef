// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package io.papermc.paper.threadedregions.scheduler

import org.bukkit.Location
import org.bukkit.plugin.Plugin
import java.util.function.Consumer

interface ScheduledTask {
    fun cancel(): CancelledState

    enum class CancelledState { CANCELLED_BY_CALLER, CANCELLED_ALREADY }
}

interface RegionScheduler {
    fun run(plugin: Plugin, location: Location, task: Consumer<ScheduledTask>): ScheduledTask
}

interface EntityScheduler {
    fun runAtFixedRate(plugin: Plugin, task: Consumer<ScheduledTask>, retired: Runnable?, initialDelayTicks: Long, periodTicks: Long): ScheduledTask?
}
