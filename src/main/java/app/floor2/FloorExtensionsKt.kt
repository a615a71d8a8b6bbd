/*
 * Turns cached floor data, floor entities and location records into FloorItem values, and derives
 * display names and selection flags from them. Lookup reads the floor map cached for the ride's
 * site, while the converters build new items with selection false unless a selected floor is
 * given.
 */
@file:JvmName("FloorExtensionsKt")

package app.floor2

import android.content.Context
import app.access.Location
import app.journey.RideInfo
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.model.FloorEntity
import com.brilanex.mobile.myport.model.datahandler.DataHandler

/**
 * A null or empty shortName falls back to the floor number, so floor 3 shows as "3".
 */
fun FloorItem.displayName(): String = shortName.let { if (it.isNullOrEmpty()) floor.toString() else it }

fun FloorItem.localizedName(context: Context): String =
    if (name.isEmpty()) context.getString(R.string.floor_number, floor.toString()) else name

fun RideInfo.findFloor(): FloorItem? {
    val floorsMap = DataHandler.getInstance()
        .getObjectsMapForKey(DataHandler.DATA_TYPE_PUBLIC_FLOORS, siteId) as Map<Long, List<FloorItem>>
    // Searches every list in the site's map and returns the first item whose floor equals state
    // and whose zone equals updatedAt as an Int, or null if none matches.
    return floorsMap.values.flatten().find { it.floor == state.toLong() && it.zone == updatedAt.toInt() }
}

fun List<FloorEntity>.toFloorModels(): List<FloorItem> = map {
    FloorItem(it.floor, it.zoneId, it.getFloorName(Application.getAppContext()), false, it.shortName)
}

/**
 * A missing zone becomes -1 and a missing name becomes an empty string.
 */
fun Location.toFloorModel() = FloorItem(floor.toLong(), zone ?: -1, name ?: "", false, shortName)

fun List<Location>.toFloorModelsFromList(): List<FloorItem> = map { it.toFloorModel() }

fun Set<Location>.toFloorModelsFromSet(): List<FloorItem> = map { it.toFloorModel() }

fun Set<Location>.toFloorModelsSelected(selectedFloor: Short): List<FloorItem> = map {
    FloorItem(it.floor.toLong(), it.zone ?: -1, it.name ?: "", it.floor == selectedFloor, it.shortName)
}

/**
 * Compares by floor only, ignoring zone, so every item on the chosen floor is marked selected.
 */
fun List<FloorItem>.markSelected(category: FloorItem): List<FloorItem> =
    map { it.copy(it.floor, it.zone, it.name, it.isSelected, it.shortName).apply { isSelected = floor == category.floor } }
