package ru.fenvalin.pf.mock.domain

import java.security.MessageDigest

/** SHA-256 over one or more byte arrays, and its lowercase hex form. */
object Sha256 {
    fun digest(vararg parts: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").run { parts.forEach(::update); digest() }

    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
