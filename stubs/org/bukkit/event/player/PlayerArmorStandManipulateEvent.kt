// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.event.player

import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

/**
 * The player is not kept, unlike Bukkit's event.
 */
class PlayerArmorStandManipulateEvent(player: Player, val rightClicked: ArmorStand) : Event(), Cancellable {
    override var isCancelled = false
}
