/*
 * Supplies a new FloorListAdapter on each call, for use as a lazy initializer.
 */
package com.brilanex.mobile.myport.presentation.main.home

import floors.FloorListAdapter

object BeaconAdapterProvider : Function0<FloorListAdapter> {
    override fun invoke() = FloorListAdapter()
}
