package ru.fenvalin.pf.mock.ofx

/** What an uploaded file turned out to be, before it is parsed. */
sealed interface OfxCheck {
    /** A T-Bank OFX statement. */
    data object Ok : OfxCheck

    /** A CSV export, which the server does not take. */
    data object Csv : OfxCheck

    /** Not an OFX file at all (PDF, picture, text…). */
    data object NotOfx : OfxCheck

    /** An OFX statement of another bank, named by its [bankId]. */
    data class WrongBank(val bankId: String) : OfxCheck
}
