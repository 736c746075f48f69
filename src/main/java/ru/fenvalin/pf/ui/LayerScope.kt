package ru.fenvalin.pf.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Composes [content] as the layer [key]: its view models live in the layer's own store from
 * [LayerStores] and are cleared when the layer leaves composition. They are still made by the
 * host's factory, so Hilt view models work inside.
 */
@Composable
internal fun LayerScope(key: String, content: @Composable () -> Unit) {
    val host = checkNotNull(LocalViewModelStoreOwner.current)
    val stores: LayerStores = viewModel(host)
    val owner = remember(key) {
        object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
            override val viewModelStore: ViewModelStore = stores.get(key)
            override val defaultViewModelProviderFactory: ViewModelProvider.Factory
                get() = (host as HasDefaultViewModelProviderFactory).defaultViewModelProviderFactory
            override val defaultViewModelCreationExtras: CreationExtras
                get() = (host as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
        }
    }
    DisposableEffect(key) { onDispose { stores.clear(key) } }
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
}
