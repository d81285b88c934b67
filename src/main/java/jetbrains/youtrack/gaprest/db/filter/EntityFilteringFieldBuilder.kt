/*
 * Collects typed filter cases for one named field and turns them into an EntityFilteringField
 * bound to a query engine. Callers add cases with case_ inside a builder block, then call build.
 */
package jetbrains.youtrack.gaprest.db.filter

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.filter.field.EntityFilteringField
import jetbrains.youtrack.gaprest.db.filter.field.FilteringFieldValue
import jetbrains.youtrack.gaprest.db.filter.field.FilteringFieldValuePattern
import jetbrains.youtrack.gaprest.db.filter.field.TypedFilteringFieldValue

class EntityFilteringFieldBuilder(
    val name: String
) {
    /**
     * Cases keep the order they were added in.
     */
    private val cases = ArrayList<FilteringFieldValue<Entity>>()

    fun <Value> case_ (pattern: FilteringFieldValuePattern<Value>, filter: (Value) -> Iterable<Entity>) {
        cases.add(TypedFilteringFieldValue(pattern, filter))
    }

    fun build(queryEngine: QueryEngine) : EntityFilteringField {
        // The sequence wraps the cases list rather than copying it, so the built field sees the
        // list's current contents whenever it iterates.
        return EntityFilteringField(name, queryEngine, cases.asSequence())
    }
}
