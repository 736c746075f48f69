/*
 * Pulls the bindings of AuthModule into a graph by listing it under includes.
 */
package ru.fenvalin.pf.feature.auth.impl.di;

@dagger.Module(includes = AuthModule.class)
public final class HiltWrapper_AuthModule {}
