/*
 * Returns the host activity's ViewModelStore, scoping HomeFragment's FavoritesViewModel to the
 * activity rather than the fragment.
 */
package com.brilanex.mobile.myport.presentation.main.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class HomeViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
