/*
 * Contract for types exposing a string code, supplied by each implementer.
 */
package ru.fenvalin.pf.core.api.model

public interface ApiCode {
    public val code: String
}
