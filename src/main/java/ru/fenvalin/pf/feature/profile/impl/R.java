package ru.fenvalin.pf.feature.profile.impl;

public final class R {
    private R() {}
}
