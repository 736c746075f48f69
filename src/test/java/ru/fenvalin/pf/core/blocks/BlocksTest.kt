/*
 * Renders blocks through the CatalogV1 registry into BlocksColumn under Robolectric and checks
 * formatted tile text, BlockLayout's visibility rules and chart paging. show() prepares every
 * block with the registry and draws them in a light PfTheme. The BlockContext uses the tag prefix
 * "t", so block tags such as t.tile.lock can be looked up.
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import java.time.OffsetDateTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.ChartData
import ru.fenvalin.pf.core.api.model.ChartKind
import ru.fenvalin.pf.core.api.model.ChartPoint
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.HeadingData
import ru.fenvalin.pf.core.api.model.Tile
import ru.fenvalin.pf.core.api.model.TileGroupData
import ru.fenvalin.pf.core.api.model.ValueKind
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.designsystem.PfComposeRule
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BlocksTest {
    @get:Rule val chain = PfComposeRule()
    private val rule get() = chain.compose

    /**
     * Only the chart test passes paging. The other BlockContext callback does nothing, and the
     * spacing lambda puts 0.dp between blocks.
     */
    private fun show(blocks: List<Block>, paging: ChartPaging? = null) = rule.setContent {
        PfTheme(dark = false) {
            BlocksColumn(CatalogV1.registry().prepareAll(blocks), BlockContext("RUB", BlockTags("t"), { _, _ -> }, chartPaging = paging), { _, _ -> 0.dp })
        }
    }

    @Test
    fun tilesShowFormattedAmountsAndLockText() {
        val tiles = TileGroupData(
            listOf(
                Tile("in", "Доходы", value = 150000.0, valueKind = ValueKind.AMOUNT, approx = true, showPlus = true),
                Tile("share", "Доля", value = -0.256, valueKind = ValueKind.PERCENT),
                Tile("lock", "Прогноз", status = ru.fenvalin.pf.core.api.model.BlockStatus.LOCKED),
            ),
        )
        show(listOf(Block.of(BlockType.TILE_GROUP, TileGroupData.serializer(), tiles).copy(id = "tiles")))
        // 150000.0 is expected as ≈+1 500 ₽, so the amount is divided by 100. approx adds ≈ and
        // showPlus adds +. Non-breaking spaces separate the thousands and the currency sign.
        rule.onNodeWithText("≈+1\u00A0500\u00A0₽").assertExists()
        // -0.256 as a percent is 25.6, rounded to 26 and written with a minus sign character.
        rule.onNodeWithText("−26%").assertExists()
        // The locked tile has no value, so it is found by the tag built from the prefix and the
        // tile id.
        rule.onNodeWithTag("t.tile.lock").assertExists()
    }

    @Test
    fun layoutDropsHiddenBlocksAndHeadingsLeftAlone() {
        fun heading(id: String) = Block.of(BlockType.HEADING, HeadingData.serializer(), HeadingData(id)).copy(id = id)
        val a = Block.text("a").copy(id = "a")
        val hidden = Block.text("b").copy(id = "b")
        // Trace: h1 is followed directly by h2, and h3 only by the hidden b, so both are dropped
        // as headings with nothing visible under them. h2 keeps a beneath it and stays.
        val visible = BlockLayout.visible(listOf(heading("h1"), heading("h2"), a, heading("h3"), hidden)) { it.id == "b" }
        assertEquals(listOf("h2", "a"), visible.map { it.id })
    }

    @Test
    fun monthlyChartLabelsYearsAcrossYearsAndLoadsOlderMonthsAtTheStart() {
        val loads = mutableListOf<Boolean>()
        // Ten consecutive months crossing a year boundary, each a complete point of 1000.0.
        val months = (0 until 10).map { OffsetDateTime.of(2024, 6, 1, 0, 0, 0, 0, ZoneOffset.UTC).plusMonths(it.toLong()) }
        val points = months.map { ChartPoint(DateRange(it, it.plusMonths(1)), 1000.0, Coverage.COMPLETE) }
        val chart = Block.of(BlockType.CHART, ChartData.serializer(), ChartData(ChartKind.BAR, ValueKind.AMOUNT, points)).copy(id = "monthly_chart")
        // hasOlder with no load in progress lets the chart ask for more. load records the flag it
        // is given.
        val paging = ChartPaging(hasOlder = true, hasNewer = false, loading = false, error = null, retryReady = true, load = { loads += it }, retry = {})
        show(listOf(chart), paging)
        rule.waitForIdle()
        // The first bar's label carries its year on a second line. Scrolling to it reaches the
        // start of the chart, which must cause exactly one load call, passing true.
        rule.onNodeWithText("июн\n2024", substring = true).performScrollTo()
        rule.waitForIdle()
        assertEquals(listOf(true), loads)
    }
}
