/*
 * Dagger binds TokenStore to EncryptedTokenStore, so any injected TokenStore is that
 * implementation.
 */
package ru.fenvalin.pf.core.storage.di

import dagger.Binds
import dagger.Module
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.storage.EncryptedTokenStore

@Module
abstract class StorageBindings {
    @Binds
    abstract fun tokenStore(impl: EncryptedTokenStore): TokenStore
}
