package ru.fenvalin.pf.feature.applock.impl;

public final class R {
  private R() {
  }
}
