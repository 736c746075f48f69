/*
 * Decodes through the shared apiJson to show two things: unknown enum codes fall back instead of
 * failing, and list serializers skip elements that fail to decode.
 */
package ru.fenvalin.pf.core.api.model

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.fenvalin.pf.core.api.apiJson

class TolerantSerializersTest {
    @Test fun unknownCodesDecodeToTheEnumsFallback() {
        // "neon" is not a known theme, so theme becomes SYSTEM while the rest of the profile still
        // decodes.
        val profile = apiJson.decodeFromString(
            Profile.serializer(),
            """{"user_id":"u","phone":"+7","theme":"neon","timezone":"Europe/Moscow",
              |"created_at":"2026-01-01T00:00:00+03:00"}""".trimMargin(),
        )
        assertEquals(Theme.SYSTEM, profile.theme)
        assertEquals(
            listOf(BlockType.UNKNOWN, BlockType.TEXT),
            apiJson.decodeFromString(BlockList, """[{"type":"map"},{"type":"text"}]""").map { it.type },
        )
        // Encoding writes the lowercase wire code.
        assertEquals("\"dark\"", apiJson.encodeToString(Theme.Serializer, Theme.DARK))
    }

    @Test fun listKeepsTheElementsThatDecode() {
        // The middle element has a non-boolean granted and no current_version, so it alone is
        // dropped and the other two keep their order.
        val consents = apiJson.decodeFromString(
            ConsentList,
            """[{"type":"assistant","granted":true,"current_version":"2"},
              |{"type":"assistant","granted":"maybe"},
              |{"type":"personal_data","granted":false,"current_version":"1"}]""".trimMargin(),
        )
        assertEquals(listOf(ConsentType.ASSISTANT, ConsentType.PERSONAL_DATA), consents.map { it.type })
    }
}
