/*
 * Describes a file to upload by name, size and a function that returns an InputStream.
 */
package ru.fenvalin.pf.core.api

import java.io.InputStream

class UploadFile(
    val name: String,
    val size: Long,
    val open: () -> InputStream
)
