/*
 * Adapts a value pattern and a filter function into a filtering field value: the pattern validates
 * input and suggests completions. filter matches the string once and passes the parsed value to
 * filterFn, or returns null when the string does not match.
 */
package jetbrains.youtrack.gaprest.db.filter.field

import jetbrains.gap.filter.query.context.NameOption

class TypedFilteringFieldValue<E, Value>(val pattern: FilteringFieldValuePattern<Value>, val filterFn: (Value) -> Iterable<E>) : FilteringFieldValue<E> {
    override fun isValid(value: String?): Boolean = pattern.matcher(value).matches

    override fun suggest(prefix: String): Sequence<NameOption> = pattern.suggest(prefix)
    override fun filter(value: String): Iterable<E>? {
        val matcher = pattern.matcher(value)
        if (matcher.matches) return filterFn(matcher.value)
        return null
    }
}
