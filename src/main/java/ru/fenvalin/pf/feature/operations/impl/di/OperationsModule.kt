/*
 * Dagger bindings that connect the operations feature to the app: its navigation entry joins a set
 * of FeatureEntry, and the repository implementations back the feature's API interfaces.
 */
package ru.fenvalin.pf.feature.operations.impl.di

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.feature.operations.api.CategoriesRepository
import ru.fenvalin.pf.feature.operations.api.OperationChangesPublisher
import ru.fenvalin.pf.feature.operations.api.OperationRecords
import ru.fenvalin.pf.feature.operations.api.OperationsRepository
import ru.fenvalin.pf.feature.operations.impl.data.CategoriesRepositoryImpl
import ru.fenvalin.pf.feature.operations.impl.data.OperationsRepositoryImpl

@Module
abstract class OperationsModule {
    /**
     * IntoSet adds this entry to the multibound set of FeatureEntry rather than binding a single
     * FeatureEntry.
     */
    @Binds @IntoSet abstract fun entry(impl: OperationsEntry): FeatureEntry

    /**
     * This binding and the next two all resolve to OperationsRepositoryImpl, so one class serves
     * queries, records and change publishing.
     */
    @Binds abstract fun operations(impl: OperationsRepositoryImpl): OperationsRepository

    @Binds abstract fun operationRecords(impl: OperationsRepositoryImpl): OperationRecords

    @Binds abstract fun operationChangesPublisher(impl: OperationsRepositoryImpl): OperationChangesPublisher

    @Binds abstract fun categories(impl: CategoriesRepositoryImpl): CategoriesRepository
}
