package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

@Volatile
private var exposeTestTags = false

/** Whether [pfTestRoot] exposes test tags as resource ids; PfApplication sets it before any composition. */
fun setPfExposeTestTags(expose: Boolean) {
    exposeTestTags = expose
}

/** Marks a root so its test tags are visible to UI Automator, only when [setPfExposeTestTags] enabled it. */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.pfTestRoot(): Modifier =
    if (exposeTestTags) semantics { testTagsAsResourceId = true } else this
