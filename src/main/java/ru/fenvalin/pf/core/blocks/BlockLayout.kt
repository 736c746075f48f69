package ru.fenvalin.pf.core.blocks

import ru.fenvalin.pf.core.api.model.ActionType
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.BlockType

/**
 * Отображаемый состав списка блоков. Чистая логика без UI.
 */
object BlockLayout {
    /**
     * Блоки, реально попадающие на экран: без скрытых и без заголовков,
     * за которыми не осталось ни одного блока.
     */
    fun visible(
        blocks: List<Block>,
        hidden: (Block) -> Boolean,
    ): List<Block> = visible(blocks, { it }, hidden)

    /**
     * Обобщённый вариант для элементов, из которых берётся блок: скрытые отбрасываются,
     * заголовок [BlockType.HEADING] без видимых последователей до следующего заголовка
     * не показывается.
     */
    fun <T> visible(
        items: List<T>,
        blockOf: (T) -> Block,
        hidden: (T) -> Boolean = { false },
    ): List<T> {
        // Hidden items go first, so a heading followed only by hidden blocks counts as empty and
        // is dropped.
        val kept = items.filterNot(hidden)
        // A heading stays only if a non-heading follows before the next heading: [H1, H2, A, H3]
        // gives [H2, A].
        return kept.filterIndexed { index, item ->
            blockOf(item).type != BlockType.HEADING ||
                kept.drop(index + 1).takeWhile { blockOf(it).type != BlockType.HEADING }.isNotEmpty()
        }
    }

    /**
     * Экшен тапа по блоку: только исполнимый переход в «Операции» или к помощнику, иначе null.
     */
    fun tapAction(action: BlockAction?): BlockAction? = usable(action).takeIf {
        // Narrower than usable: a usable DISMISS_REGULAR_PAYMENT still gives null on tap.
        it?.type == ActionType.OPEN_OPERATIONS || it?.type == ActionType.OPEN_ASSISTANT
    }

    /**
     * Экшен, который клиент умеет исполнить, иначе null.
     */
    fun usable(action: BlockAction?): BlockAction? = action?.takeIf {
        // No else branch, so a new ActionType value must get its own decision here.
        when (it.type) {
            // Фильтр без условий (не считая from) — переходить некуда.
            ActionType.OPEN_OPERATIONS -> it.filter?.copy(from = null)?.isEmpty() == false
            ActionType.OPEN_ASSISTANT -> true
            ActionType.SELECT_ANALYTICS_PERIOD -> false
            // Both the payment id and the label must be non-blank.
            ActionType.DISMISS_REGULAR_PAYMENT -> !it.paymentId.isNullOrBlank() && !it.label.isNullOrBlank()
            ActionType.UNKNOWN -> false
        }
    }
}
