/*
 * Returns the shared DataHandler from getInstance, as the initializer for HomeFragment's lazy
 * dataHandler.
 */
package com.brilanex.mobile.myport.presentation.main.home

import com.brilanex.mobile.myport.model.datahandler.DataHandler

object DataHandlerProvider : Function0<DataHandler> {
    override fun invoke() = DataHandler.getInstance()
}
