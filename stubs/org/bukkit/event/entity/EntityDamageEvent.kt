// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

open class EntityDamageEvent(val entity: Entity, val cause: DamageCause, val finalDamage: Double) : Event(), Cancellable {
    override var isCancelled = false

    enum class DamageCause { ENTITY_ATTACK, FIRE, FIRE_TICK, LAVA, HOT_FLOOR }
}

class EntityDamageByEntityEvent(damager: Entity, damagee: Entity, cause: DamageCause, damage: Double) :
    EntityDamageEvent(damagee, cause, damage)
