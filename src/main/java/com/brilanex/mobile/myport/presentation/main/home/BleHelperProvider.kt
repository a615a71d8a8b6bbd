/*
 * Creates a fresh LocationHelper on each call; HomeFragment uses it as its lazy bleHelper
 * initializer.
 */
package com.brilanex.mobile.myport.presentation.main.home

import app.location.LocationHelper

object BleHelperProvider : Function0<LocationHelper> {
    override fun invoke(): LocationHelper {
        return LocationHelper()
    }
}
