/*
 * Empty Dagger module whose only content is an include of AssistantModule.
 */
package ru.fenvalin.pf.feature.assistant.impl.di;

import dagger.Module;

@Module(
    includes = {
      AssistantModule.class
    }
)
public final class HiltWrapper_AssistantModule {
}
