/*
 * Holds the filtering fields of one query context: a name lookup over all fields, a separate hash
 * field, and the names of fields flagged primary, identity or range. new_ applies a builder block
 * to a fresh EntityQueryContextBuilder and builds the context with the given query engine. The
 * tuple name context accepts every name, offers no name options and returns TupleContext.DUMMY for
 * any tuple.
 */
package jetbrains.youtrack.gaprest.db.filter

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.QueryContext
import jetbrains.gap.filter.query.context.TupleContext
import jetbrains.gap.filter.query.context.TupleNameContext
import jetbrains.youtrack.gaprest.db.filter.field.FilteringField

class EntityQueryContext(fields: Sequence<FilteringField<Entity>>,
                         override val hashValues: FilteringField<Entity>) : QueryContext {
    override val fieldNameContext: FilteringFieldNameContext = FilteringFieldNameContext(fields)
    val tupleNameContext : TupleNameContext = object : TupleNameContext {
        override fun getFieldNameContext(tupleName: String): TupleContext {
            return TupleContext.DUMMY
        }

        override fun isValid(name: String): Boolean {
            return true
        }

        override fun getNameOptions(prefix: String): Iterable<NameOption> {
            return emptyList()
        }
    }

    /**
     * fields is iterated once for each of these properties and again by FilteringFieldNameContext,
     * so it must be re-iterable. Primary names stay an ordered list, while the other two become
     * sets that drop duplicates.
     */
    val primaryFields = fields.filter(FilteringField<*>::primary).map(FilteringField<*>::name).toList()
    val identityFields = fields.filter(FilteringField<*>::identity).map(FilteringField<*>::name).toSet()
    val rangeFields = fields.filter(FilteringField<*>::range).map(FilteringField<*>::name).toSet()

    companion object {
        fun new_(queryEngine: QueryEngine, fn: EntityQueryContextBuilder.() -> Unit) : EntityQueryContext {
            val builder = EntityQueryContextBuilder()
            fn(builder)

            return builder.build(queryEngine)
        }
    }
}
