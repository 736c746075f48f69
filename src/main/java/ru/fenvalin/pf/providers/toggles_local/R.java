package ru.fenvalin.pf.providers.toggles_local;

public final class R {
  private R() {}
}
