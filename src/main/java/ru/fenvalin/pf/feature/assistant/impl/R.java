package ru.fenvalin.pf.feature.assistant.impl;

public final class R {
    private R() {}
}
