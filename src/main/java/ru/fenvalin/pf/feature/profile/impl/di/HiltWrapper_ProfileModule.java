/*
 * Dagger module with no bindings of its own; it brings in ProfileModule through includes.
 */
package ru.fenvalin.pf.feature.profile.impl.di;

@dagger.Module(includes = ProfileModule.class)
public final class HiltWrapper_ProfileModule {}
