/*
 * Captures the active OpenTelemetry span context through reflection and renders it as a W3C
 * traceparent string. The companion's initializer resolves the needed Span, SpanContext and
 * TraceFlags methods once. If any lookup throws, the available flag stays false, and
 * captureContext returns null without touching the unset lateinit fields. Callers call
 * captureContext and then toString on the result.
 */
package ru.ok.tracer.opentelemetry.util

import java.lang.reflect.Method

/**
 * Снимает текущий контекст OpenTelemetry через рефлексию, без compile-time зависимости на opentelemetry-api
 */
data class TraceParent(
    val traceId: String,
    val spanId: String,
    val traceFlags: String
) {
    /**
     * Builds the version-00 header form, for example trace id "abc…", span id "def…" and flags
     * "01" give "00-abc…-def…-01".
     */
    override fun toString(): String {
        return "00-$traceId-$spanId-$traceFlags"
    }

    companion object {
        private lateinit var current: Method
        private lateinit var getSpanContext: Method
        private lateinit var isValid: Method
        private lateinit var getTraceId: Method
        private lateinit var getSpanId: Method
        private lateinit var getTraceFlags: Method
        private lateinit var asHex: Method

        /**
         * Guards every use of the lateinit methods, because they are only assigned when
         * initialization succeeds.
         */
        private var available = false

        init {
            available = try {
                val spanClass = Class.forName("io.opentelemetry.api.trace.Span")
                current = spanClass.getDeclaredMethod("current")
                getSpanContext = spanClass.getDeclaredMethod("getSpanContext")

                val spanContextClass = Class.forName("io.opentelemetry.api.trace.SpanContext")
                isValid = spanContextClass.getDeclaredMethod("isValid")
                getTraceId = spanContextClass.getDeclaredMethod("getTraceId")
                getSpanId = spanContextClass.getDeclaredMethod("getSpanId")
                getTraceFlags = spanContextClass.getDeclaredMethod("getTraceFlags")

                val traceFlagsClass = Class.forName("io.opentelemetry.api.trace.TraceFlags")
                asHex = traceFlagsClass.getDeclaredMethod("asHex")
                true
            } catch (e: Exception) {
                // Any Exception, such as ClassNotFoundException when the API is not on the
                // classpath, leaves capture disabled.
                false
            }
        }

        fun captureContext(): TraceParent? {
            if (!available) return null
            return try {
                // current is static, so null is passed as the receiver.
                val span = current.invoke(null)
                val spanContext = getSpanContext.invoke(span)
                // A context that is not valid, as when there is no active span, yields null
                // instead of a header.
                if (!(isValid.invoke(spanContext) as Boolean)) return null
                val traceId = getTraceId.invoke(spanContext) as String
                val spanId = getSpanId.invoke(spanContext) as String
                val traceFlags = getTraceFlags.invoke(spanContext)
                val traceFlagsHex = asHex.invoke(traceFlags) as String
                TraceParent(traceId, spanId, traceFlagsHex)
            } catch (e: Exception) {
                // After one reflective failure, later calls return at the first check instead of
                // retrying.
                available = false
                null
            }
        }
    }
}
