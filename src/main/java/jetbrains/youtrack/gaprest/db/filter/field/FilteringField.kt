/*
 * Describes a named filter field that also serves as a name context. Its validity checks and
 * suggestions come from its field cases.
 */
package jetbrains.youtrack.gaprest.db.filter.field

import jetbrains.gap.filter.query.context.NameContext
import jetbrains.gap.filter.query.context.NameOption

interface FilteringField<E> : NameContext {
    val name: String
    val description: String? get() = null
    val primary: Boolean get() = false
    val identity: Boolean get() = false
    val range: Boolean

    val fieldCases: Sequence<FilteringFieldValue<E>>
    fun filter(value: String): Iterable<E>

    override fun isValid(name: String): Boolean {
        // A name is valid if any case accepts it. With no cases, nothing is valid.
        return fieldCases.any { it.isValid(name) }
    }

    override fun getNameOptions(prefix: String): Iterable<NameOption> {
        // Suggestions from all cases are joined in case order, and duplicates are kept.
        return fieldCases.flatMap { it.suggest(prefix) }.asIterable()
    }
}
