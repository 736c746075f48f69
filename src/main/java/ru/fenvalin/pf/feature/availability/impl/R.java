package ru.fenvalin.pf.feature.availability.impl;

public final class R {
    private R() {}
}
