package ru.fenvalin.pf.feature.operations.impl;

public final class R {
    private R() {}
}
