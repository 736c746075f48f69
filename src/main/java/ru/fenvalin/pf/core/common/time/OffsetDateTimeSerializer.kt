/*
 * Converts OffsetDateTime to and from one string for kotlinx.serialization, as DateRange does for
 * its bounds. Encoding goes through toApiString; decoding parses ISO-8601 text with an offset.
 */
package ru.fenvalin.pf.core.common.time

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Сериализует [OffsetDateTime] строкой; разбирает строку в формате ISO-8601 со смещением. */
public object OffsetDateTimeSerializer : KSerializer<OffsetDateTime> {
    /**
     * The STRING primitive kind makes formats write a plain string value, not a structured object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("OffsetDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: OffsetDateTime) {
        encoder.encodeString(value.toApiString())
    }

    /**
     * Text without an offset makes parse throw DateTimeParseException, so a round trip needs
     * toApiString to produce ISO offset text.
     */
    override fun deserialize(decoder: Decoder): OffsetDateTime =
        OffsetDateTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
