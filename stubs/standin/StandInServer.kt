// Stand-in for the Folia server, which can't be had here: one flat world, the plugins, the players and the
// ticks, with plugin loading, commands, events and the region and entity schedulers that StrawMan uses.
package standin

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import io.papermc.paper.threadedregions.scheduler.RegionScheduler
import io.papermc.paper.threadedregions.scheduler.ScheduledTask
import io.papermc.paper.threadedregions.scheduler.ScheduledTask.CancelledState
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.lang.reflect.Method
import java.util.function.Consumer

class StandInServer : Server, PluginManager, RegionScheduler {
    val world = FlatWorld(this)
    override val worlds = listOf(world)
    override val pluginManager get() = this
    override val regionScheduler get() = this
    val plugins = mutableListOf<JavaPlugin>()
    var currentTick = 0L
    private val tasks = mutableListOf<Task>()
    private val handlers = mutableListOf<Handler>()

    init {
        Bukkit.server = this
    }

    /** Loads the plugin that plugin.yml on the classpath names, as Folia does, and enables it. */
    fun load(): JavaPlugin {
        val description = Yaml().load<Map<String, Any>>(javaClass.getResourceAsStream("/plugin.yml"))
        require(description["folia-supported"] == true) { "${description["name"]} does not support Folia" }
        val plugin = Class.forName(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.name = description["name"] as String
        plugin.server = this
        plugin.commands = (description["commands"] as Map<*, *>).keys.associate { it as String to PluginCommand(it, plugin) }
        plugins += plugin
        plugin.isEnabled = true
        plugin.onEnable()
        return plugin
    }

    override fun disablePlugin(plugin: Plugin) {
        plugin as JavaPlugin
        if (plugin.isEnabled) {
            plugin.isEnabled = false
            plugin.onDisable()
        }
    }

    fun join(location: Location) = StandInPlayer(world, location).also { world.entities += it }

    private fun command(label: String) = plugins.firstNotNullOfOrNull { it.getCommand(label) }

    /** Runs "label args" for the sender; false when no plugin has the command. */
    fun dispatch(sender: CommandSender, line: String): Boolean {
        val words = line.split(" ")
        return command(words[0])?.execute(sender, words[0], words.drop(1).toTypedArray()) ?: false
    }

    /** The completions for what is typed so far; a trailing space starts an empty last word. */
    fun complete(sender: CommandSender, line: String): List<String> {
        val words = line.split(" ")
        return command(words[0])?.tabComplete(sender, words[0], words.drop(1).toTypedArray()) ?: emptyList()
    }

    private class Handler(val listener: Listener, val method: Method, val annotation: EventHandler) {
        val type: Class<*> = method.parameterTypes[0]
        val depth = generateSequence(type) { it.superclass }.count()
    }

    override fun registerEvents(listener: Listener, plugin: Plugin) {
        for (method in listener.javaClass.methods) {
            method.getAnnotation(EventHandler::class.java)?.let { handlers += Handler(listener, method, it) }
        }
    }

    /** By priority, and within one a handler for a subclass before one for its superclass. */
    fun callEvent(event: Event) {
        handlers.filter { it.type.isInstance(event) }
            .sortedWith(compareBy({ it.annotation.priority }, { -it.depth }))
            .forEach {
                if (!(it.annotation.ignoreCancelled && (event as? Cancellable)?.isCancelled == true)) it.method.invoke(it.listener, event)
            }
    }

    /** Damage as the server deals it: an uncancelled event takes its damage from the entity's health. */
    fun damage(event: EntityDamageEvent) {
        callEvent(event)
        if (event.isCancelled) return
        val entity = event.entity as LivingEntity
        entity.health -= event.finalDamage
        if (entity.health <= 0) entity.remove()
    }

    private inner class Task(
        val task: Consumer<ScheduledTask>, val entity: Entity?, val retired: Runnable?, var next: Long, val period: Long
    ) : ScheduledTask {
        var cancelled = false

        override fun cancel(): CancelledState {
            if (cancelled) return CancelledState.CANCELLED_ALREADY
            cancelled = true
            return CancelledState.CANCELLED_BY_CALLER
        }
    }

    private fun schedule(task: Consumer<ScheduledTask>, entity: Entity?, retired: Runnable?, delay: Long, period: Long) =
        Task(task, entity, retired, currentTick + delay, period).also { tasks += it }

    /**
     * Ignores the location: every region task runs on the next tick, on one thread.
     */
    override fun run(plugin: Plugin, location: Location, task: Consumer<ScheduledTask>): ScheduledTask =
        schedule(task, null, null, 1, 0)

    fun entityScheduler(entity: Entity) = object : EntityScheduler {
        override fun runAtFixedRate(
            plugin: Plugin, task: Consumer<ScheduledTask>, retired: Runnable?, initialDelayTicks: Long, periodTicks: Long
        ): ScheduledTask = schedule(task, entity, retired, initialDelayTicks, periodTicks)
    }

    /** One tick: each due task runs; an entity's task whose entity is gone is retired instead. */
    fun tick() {
        currentTick++
        for (task in tasks.toList()) {
            if (task.cancelled) continue
            if (task.entity?.isValid == false) {
                task.cancelled = true
                task.retired?.run()
            } else if (task.next <= currentTick) {
                task.task.accept(task)
                if (task.period > 0) task.next += task.period else task.cancelled = true
            }
        }
        tasks.removeAll { it.cancelled }
    }
}
