/*
 * Lets typed navigation routes carry OperationsFilter and AnalyticsParams arguments by turning
 * them into JSON strings with apiJson. MAP is keyed by KType, the form in which typed routes look
 * up a custom NavType for an argument type.
 */
package ru.fenvalin.pf.core.navigation

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import ru.fenvalin.pf.core.api.apiJson
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.OperationsFilter

/** Типы аргументов маршрутов, которые не примитивы: передаются как JSON. */
object PfNavTypes {
    val MAP: Map<KType, NavType<*>> = mapOf(
        typeOf<OperationsFilter>() to JsonNavType(OperationsFilter.serializer()),
        typeOf<AnalyticsParams>() to JsonNavType(AnalyticsParams.serializer()),
    )

    /**
     * isNullableAllowed = false, so these argument types cannot be declared nullable in a route.
     */
    private class JsonNavType<T : Any>(private val serializer: KSerializer<T>) : NavType<T>(isNullableAllowed = false) {
        // A missing key yields null rather than an attempt to decode.
        override fun get(bundle: Bundle, key: String): T? = bundle.getString(key)?.let(::decode)

        override fun put(bundle: Bundle, key: String, value: T) = bundle.putString(key, encode(value))

        override fun parseValue(value: String): T = decode(value)

        // Uri.encode escapes the JSON's quotes, braces and other reserved characters so the value
        // fits inside a route string.
        override fun serializeAsValue(value: T): String = Uri.encode(encode(value))

        // Malformed JSON makes decodeFromString throw; nothing in this class catches it.
        private fun decode(value: String): T = apiJson.decodeFromString(serializer, value)

        private fun encode(value: T): String = apiJson.encodeToString(serializer, value)
    }
}
