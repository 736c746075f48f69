package ru.fenvalin.pf.core.api.model
