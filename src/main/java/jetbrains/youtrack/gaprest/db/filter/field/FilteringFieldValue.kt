/*
 * Contract for one filter field's values: it checks a value, suggests completions for a prefix,
 * and gives the matching items or null.
 */
package jetbrains.youtrack.gaprest.db.filter.field

import jetbrains.gap.filter.query.context.NameOption

interface FilteringFieldValue<E> {
    fun isValid(value: String?): Boolean
    fun suggest(prefix: String): Sequence<NameOption>
    fun filter(value: String): Iterable<E>?
}
