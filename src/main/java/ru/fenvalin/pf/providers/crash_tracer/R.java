package ru.fenvalin.pf.providers.crash_tracer;

public final class R {
  private R() {}
}
