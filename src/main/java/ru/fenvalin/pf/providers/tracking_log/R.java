package ru.fenvalin.pf.providers.tracking_log;

public final class R {
  private R() {}
}
