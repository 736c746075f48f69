/*
 * Delegates picked-file inspection to the view model, passing along the earlier file's name on a
 * retry.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import android.net.Uri

internal suspend fun inspectPickedFile(
    viewModel: UploadViewModel,
    uri: Uri,
    max: Long,
    retryOf: UploadViewModel.PickedFile?,
): UploadViewModel.PickedFile =
    viewModel.inspect(
        uri,
        max,
        retryOf?.name,
    )
