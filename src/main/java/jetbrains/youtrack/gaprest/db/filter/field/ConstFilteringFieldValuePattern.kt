/*
 * Accepts exactly one fixed word and suggests it, comparing without regard to case.
 */
package jetbrains.youtrack.gaprest.db.filter.field

import jetbrains.gap.filter.query.context.NameOption

class ConstFilteringFieldValuePattern(constValue: String, val description: String): FilteringFieldValuePattern<String> {
    override val placeholder: String = constValue

    /**
     * A null value never matches. The result carries the placeholder's own spelling: with
     * constValue "me", the input "ME" yields value "me".
     */
    override fun matcher(value: String?) = FilteringFieldValueMatcher(value != null && placeholder.equals(value, ignoreCase = true), placeholder)

    override fun suggest(prefix: String): Sequence<NameOption> {
        // An empty prefix always suggests the constant.
        if (placeholder.startsWith(prefix, ignoreCase = true)) {
            return sequenceOf(NameOption(placeholder, description, 0, null, null))
        }
        return emptySequence()
    }
}
