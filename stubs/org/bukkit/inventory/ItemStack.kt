// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack(val type: Material)

interface EntityEquipment {
    var helmet: ItemStack?
    var chestplate: ItemStack?
    var leggings: ItemStack?
    var boots: ItemStack?
}
