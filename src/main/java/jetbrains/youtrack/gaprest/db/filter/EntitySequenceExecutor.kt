/*
 * Evaluates a parsed filter expression for one entity type by implementing Executor's operations
 * over a QueryEngine. Boolean operators become query-engine set operations, field and hash terms
 * delegate to the context's filtering fields, and text and tuple terms yield the empty iterable.
 */
package jetbrains.youtrack.gaprest.db.filter

import com.jetbrains.teamsys.dnq.database.UniversalEmptyEntityIterable
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.filter.query.execute.Executor

class EntitySequenceExecutor(val entityType: String, val queryContext: EntityQueryContext,
                                     val queryEngine: QueryEngine) : Executor<Iterable<Entity>>() {
    override fun not(operand: Iterable<Entity>): Iterable<Entity> {
        // Negation is the complement within entityType: every entity of the type minus the
        // operand, so negating an empty result returns all entities of that type.
        return queryEngine.exclude(queryEngine.queryGetAll(entityType), operand)
    }

    override fun and(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> {
        return queryEngine.intersect(left, right)
    }

    override fun or(left: Iterable<Entity>, right: Iterable<Entity>): Iterable<Entity> {
        return queryEngine.union(left, right)
    }

    /**
     * An unknown field name and a field filter that returns null both give an empty result rather
     * than an error, so such a term empties an and and leaves an or unchanged.
     */
    override fun field(name: String, value: String): Iterable<Entity> {
        val field = queryContext.fieldNameContext.getFilteringField(name)
        return if (field != null) {
            val filteredEntities = field.filter(value)
            if (filteredEntities != null) {
                filteredEntities
            } else {
                UniversalEmptyEntityIterable.INSTANCE
            }
        } else {
            UniversalEmptyEntityIterable.INSTANCE
        }
    }

    override fun hashValue(value: String): Iterable<Entity> {
        // Unlike field, this returns the hash field's result as is, with no null check.
        return queryContext.hashValues.filter(value)
    }

    override fun text(value: String, phrase: Boolean): UniversalEmptyEntityIterable {
        return UniversalEmptyEntityIterable.INSTANCE
    }

    override fun tuple(name: String, fields: List<Pair<String, String>>): UniversalEmptyEntityIterable {
        return UniversalEmptyEntityIterable.INSTANCE
    }

    override fun range(name: String, from: String, to: String): Iterable<Entity> {
        return super.range(name, from, to)
    }
}
