package ru.fenvalin.pf.feature.statements.impl;

public final class R {
    private R() { }
}
