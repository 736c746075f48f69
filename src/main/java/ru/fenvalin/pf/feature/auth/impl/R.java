package ru.fenvalin.pf.feature.auth.impl;

public final class R {
    private R() {}
}
