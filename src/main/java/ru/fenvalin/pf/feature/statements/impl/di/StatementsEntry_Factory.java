/*
 * Supplies StatementsEntry, which has no dependencies, so one shared factory instance serves all
 * callers and each get() returns a new StatementsEntry.
 */
package ru.fenvalin.pf.feature.statements.impl.di;

import dagger.internal.Factory;

public final class StatementsEntry_Factory implements Factory<StatementsEntry> {
  @Override
  public StatementsEntry get() {
    return newInstance();
  }

  public static StatementsEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StatementsEntry newInstance() {
    return new StatementsEntry();
  }

  /**
   * The JVM initializes this holder class once, on first use in create(), so INSTANCE is built
   * lazily.
   */
  private static final class InstanceHolder {
    static final StatementsEntry_Factory INSTANCE = new StatementsEntry_Factory();
  }
}
