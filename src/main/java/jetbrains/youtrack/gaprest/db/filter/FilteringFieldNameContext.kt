/*
 * Looks up filtering fields by name without regard to case. Each field is keyed by its lowercased
 * name in a sorted map. Lookups, validity checks and prefix completion all lowercase their input
 * before they read that map.
 */
package jetbrains.youtrack.gaprest.db.filter

import java.util.SortedMap

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.filter.query.context.FieldNameContext
import jetbrains.gap.filter.query.context.NameContext
import jetbrains.gap.filter.query.context.NameOption
import jetbrains.youtrack.gaprest.db.filter.field.FilteringField

class FilteringFieldNameContext(fields: Sequence<FilteringField<Entity>>): FieldNameContext {
    /**
     * When two fields share a lowercased name, associateBy keeps only the last one in the
     * sequence.
     */
    private val fieldMap: SortedMap<String, FilteringField<Entity>> = fields.associateBy { it.name.toLowerCase() }.toSortedMap()

    override fun getFieldValueContext(fieldName: String): NameContext {
        // An unknown name gives NameContext.DUMMY instead of null.
        return fieldMap[fieldName.toLowerCase()] ?: NameContext.DUMMY
    }

    override fun isValid(name: String): Boolean {
        return fieldMap.containsKey(name.toLowerCase())
    }

    override fun getNameOptions(prefix: String): Iterable<NameOption> {
        val lPrefix = prefix.toLowerCase()
        // the upper bound makes the sub map hold every key that starts with lPrefix
        return fieldMap.subMap(lPrefix, lPrefix + "\uFFFF").values.map {
            // Every completion option is put in the "fields" group.
            NameOption(it.name, it.description, 0, "fields", null)
        }
    }

    /**
     * Unlike getFieldValueContext, this returns null for an unknown name.
     */
    fun getFilteringField(name: String) = fieldMap[name.toLowerCase()]
}
