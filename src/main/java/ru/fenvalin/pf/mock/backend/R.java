package ru.fenvalin.pf.mock.backend;

public final class R {
    private R() {}
}
