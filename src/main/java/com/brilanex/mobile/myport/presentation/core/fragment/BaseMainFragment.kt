/*
 * Base for main fragments that drive a toolbar controller taken from the host activity or the
 * parent fragment. onAttach finds the controller, onStart passes it the subclass's
 * shouldShowToolbar result and then calls start or stop, and onDetach drops the reference.
 */
package com.brilanex.mobile.myport.presentation.core.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import control.Controller as ToolbarHandler

abstract class BaseMainFragment : Fragment() {

    private var toolbarHandler : ToolbarHandler ?= null

    private var toolbarEnabled = true

    /**
     * Calls stop when isToolbarEnabled is true and start otherwise.
     */
    private fun updateToolbar() {
        if(isToolbarEnabled()) toolbarHandler?.stop()
        else toolbarHandler?.start()
    }

    abstract fun shouldShowToolbar(): Boolean

    open fun isToolbarEnabled(): Boolean = toolbarEnabled

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is checked first, so the activity wins over the parent fragment; if neither
        // implements the controller, attaching fails.
        toolbarHandler = when {
            context is ToolbarHandler -> context
            parentFragment is ToolbarHandler -> parentFragment as ToolbarHandler
            else -> throw IllegalStateException(
                "$context or $parentFragment must implement ${ToolbarHandler::class.java.name}")
        }
    }

    override fun onDetach() {
        toolbarHandler = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        toolbarHandler?.setActive(shouldShowToolbar())
        updateToolbar()
    }
}
