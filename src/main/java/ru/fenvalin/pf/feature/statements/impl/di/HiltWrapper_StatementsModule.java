package ru.fenvalin.pf.feature.statements.impl.di;

/**
 * Hilt-обёртка, подключающая {@link StatementsModule} через `includes`.
 */
@dagger.Module(includes = {StatementsModule.class})
public final class HiltWrapper_StatementsModule {
}
