/*
 * Gathers field and hash definitions through builder blocks and assembles an EntityQueryContext
 * from them.
 */
package jetbrains.youtrack.gaprest.db.filter

import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.filter.query.execute.Executor

class EntityQueryContextBuilder {
    /**
     * The hash builder exists from the start, so a context always has a hash field, even if hash
     * is never called.
     */
    private val hashBuilder = EntityFilteringFieldBuilder(Executor.HASH_FIELD_NAME)
    private val fieldBuilders = LinkedHashMap<String, EntityFilteringFieldBuilder>()

    fun hash(fn: EntityFilteringFieldBuilder.() -> Unit) {
        fn(hashBuilder)
    }

    fun field(name: String, fn: EntityFilteringFieldBuilder.() -> Unit) {
        // Keys are lowercased, so field("Name") and field("name") extend one builder, which keeps
        // the first call's spelling; LinkedHashMap keeps first-call order.
        val builder = fieldBuilders.getOrPut(name.toLowerCase(), { EntityFilteringFieldBuilder(name) })
        fn(builder)
    }

    fun build(queryEngine: QueryEngine) : EntityQueryContext {
        return EntityQueryContext(
            fieldBuilders.values.map { it.build(queryEngine) }.asSequence(),
            hashBuilder.build(queryEngine)
        )
    }
}
