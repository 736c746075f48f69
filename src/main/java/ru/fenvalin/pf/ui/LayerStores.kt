package ru.fenvalin.pf.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore

/**
 * Holds **one [ViewModelStore] per overlay layer**, so an overlay has its own ViewModel
 * scope that can be cleared as soon as that overlay closes, independently of its host.
 */
class LayerStores : ViewModel() {

    private val stores = hashMapOf<String, ViewModelStore>()

    /** The store for [key], created on first use and kept until [clear]ed. */
    fun get(key: String): ViewModelStore = stores.getOrPut(key) { ViewModelStore() }

    /** Clears (and forgets) [key]'s store — call when that overlay closes. */
    fun clear(key: String) {
        // Removing before clearing means the next get for this key builds a fresh store.
        stores.remove(key)?.clear()
    }

    /**
     * Closing the host clears every overlay store still open, so no layer's ViewModels outlive it.
     */
    override fun onCleared() {
        stores.values.forEach { it.clear() }
        stores.clear()
    }
}
