/*
 * Filters by running every field case with the same value and merging their results through the
 * query engine's union. The fold starts from an empty iterable.
 */
package jetbrains.youtrack.gaprest.db.filter.field

import com.jetbrains.teamsys.dnq.database.UniversalEmptyEntityIterable

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine

class EntityFilteringField(override val name: String,
                           val queryEngine: QueryEngine,
                           override val fieldCases: Sequence<FilteringFieldValue<Entity>>
) : FilteringField<Entity> {
    override val range: Boolean = false

    override fun filter(value: String): Iterable<Entity> {
        // With no cases the result stays empty.
        return fieldCases.fold<FilteringFieldValue<Entity>, Iterable<Entity>>(UniversalEmptyEntityIterable.INSTANCE) {
            cur: Iterable<Entity>, fieldCase ->
            queryEngine.union(cur, fieldCase.filter(value) ?: UniversalEmptyEntityIterable.INSTANCE)
        }
    }
}
