/*
 * Empty Dagger module whose only role is including OperationsModule's bindings.
 */
package ru.fenvalin.pf.feature.operations.impl.di;

@dagger.Module(includes = OperationsModule.class)
public final class HiltWrapper_OperationsModule {}
