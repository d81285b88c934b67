/*
 * Contract for a value pattern with a placeholder: it builds a matcher for a possibly null value
 * and suggests name options for a prefix.
 */
package jetbrains.youtrack.gaprest.db.filter.field

import jetbrains.gap.filter.query.context.NameOption

interface FilteringFieldValuePattern<Value> {
    val placeholder: String
    fun matcher(value: String?): FilteringFieldValueMatcher<Value>
    fun suggest(prefix: String): Sequence<NameOption>
}
