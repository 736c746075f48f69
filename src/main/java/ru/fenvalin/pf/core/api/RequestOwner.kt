package ru.fenvalin.pf.core.api

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Владелец запроса в контексте корутины: пользователь и эпоха его сессии. */
internal class RequestOwner(
    val userId: String,
    val authSessionEpoch: String,
) : AbstractCoroutineContextElement(Key) {
    /**
     * Using the companion as Key lets code read the owner via coroutineContext[RequestOwner].
     */
    companion object Key : CoroutineContext.Key<RequestOwner>

    init {
        /**
         * Both ids are non-blank, so a null session, whose userId reads as null, never matches.
         */
        require(userId.isNotBlank() && authSessionEpoch.isNotBlank())
    }

    /** True, если сессия принадлежит тому же пользователю с той же эпохой. */
    fun matches(session: TokenStore.Session?): Boolean =
        session?.userId == userId && session.authSessionEpoch == authSessionEpoch

    /** Без идентификаторов. */
    override fun toString(): String = "RequestOwner"
}
