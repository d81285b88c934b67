/*
 * Matches values against one string property of entities of a single type. A value matches when at
 * least one entity of that type has exactly that property value and is kept by the secure filter,
 * which by default keeps everything. Suggestions are the distinct property values of entities that
 * pass the same filter.
 */
package jetbrains.youtrack.gaprest.db.filter.field

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyNotNull
import jetbrains.exodus.query.PropertyStartsWith
import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.filter.query.context.NameOption

import kotlin.reflect.KProperty1

class StringPropertyFilteringFieldPattern<E>(val queryEngine: QueryEngine,
                                             val entityType: String,
                                             val property: KProperty1<E, String>,
                                             val group: String,
                                             val secure: (Iterable<Entity>) -> Iterable<Entity> = { it }
) : FilteringFieldValuePattern<String?> {
    // The property's name is both the placeholder and the stored property that queries read.
    override val placeholder: String = property.name
    override fun matcher(value: String?): FilteringFieldValueMatcher<String?> {
        val entities = queryEngine.query(entityType, PropertyEqual(property.name, value))
        // Only the first element is fetched, to learn whether any entity survived the filter.
        return FilteringFieldValueMatcher(secure(entities).iterator().hasNext(), value)
    }

    override fun suggest(prefix: String): Sequence<NameOption> {
        // An empty prefix lists every entity whose property is not null.
        val optionEntities = if (prefix.length > 0)
            queryEngine.query(entityType, PropertyStartsWith(property.name, prefix))
        else
            queryEngine.query(entityType, PropertyNotNull(property.name))
        // distinct folds repeated values, so two entities both holding "bug" give a single option.
        return secure(optionEntities).asSequence().map { it.getProperty(property.name) as String }.distinct()
                .map { NameOption(it, null, 0, group, null) }
    }
}
