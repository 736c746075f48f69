/*
 * Checks an uploaded statement before starting an upload. The bytes are decoded as UTF-8 and
 * validated as OFX, and only an Ok result goes on to parsing and startUpload; the returned id and
 * file name form the reply.
 */
package ru.fenvalin.pf.mock.api

import ru.fenvalin.pf.core.api.UploadFile
import ru.fenvalin.pf.core.api.model.UploadAccepted
import ru.fenvalin.pf.mock.apiError
import ru.fenvalin.pf.mock.ofx.OfxCheck
import ru.fenvalin.pf.mock.ofx.OfxParser

internal suspend fun MockStatementsApi.uploadStatementBody(content: ByteArray, file: UploadFile): UploadAccepted {
    val text = String(content, Charsets.UTF_8)
    // Each rejected case (CSV, not OFX, wrong bank) throws a 422 backend API error, so parse only
    // ever receives text that passed the check.
    when (val check = OfxParser.check(text)) {
        OfxCheck.Csv -> throw backend.apiError("CSV_NOT_ACCEPTED", 422)
        OfxCheck.NotOfx -> throw backend.apiError("WRONG_FORMAT", 422)
        is OfxCheck.WrongBank -> throw backend.apiError("WRONG_BANK", 422, message = "bank " + check.bankId)
        OfxCheck.Ok -> Unit
    }
    val doc = OfxParser.parse(text)
    return startUpload(file.name, doc, backend.now()).let { u -> UploadAccepted(u.id, u.fileName) }
}
