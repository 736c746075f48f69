package ru.fenvalin.pf.feature.analytics.impl;

public final class R {
  private R() {
  }
}
