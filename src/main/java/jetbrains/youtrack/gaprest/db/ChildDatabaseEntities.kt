/*
 * Presents the to-many association `name` of `source` as a mutable collection of typed targets
 * backed by the Xodus entity store. Reads use the association's link set through the defaults in
 * DatabaseEntities. Writes go through aggregation semantics, with `oppositeName` naming the
 * child's link back to the parent.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics
import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.helpers.queryEngine
import kotlin.reflect.KClass

class ChildDatabaseEntities<Source: DatabaseEntity, Target: DatabaseEntity>(val source: Source, val name: String, val oppositeName: String, override val entityType: KClass<out Target>): DatabaseEntities<Target>, MutableCollection<Target> {
    override val queryEngine: QueryEngine = source.queryEngine

    /**
     * Re-read on every access, so size, emptiness and iteration always reflect the links as they
     * are now.
     */
    override val iterable: Iterable<Entity>
        get() = AssociationSemantics.getToMany(unwrapSource(source), name)

    /**
     * Returns true even if nothing changed, as remove does too, so addAll and removeAll report
     * true for any non-empty input.
     */
    override fun add(element: Target): Boolean {
        AggregationAssociationSemantics.createOneToMany(unwrapSource(source), name, oppositeName, unwrapTarget(element))

        return true
    }

    override fun remove(element: Target): Boolean {
        AggregationAssociationSemantics.removeOneToMany(unwrapSource(source), name, oppositeName, unwrapTarget(element))

        return true
    }

    override fun clear() {
        AggregationAssociationSemantics.clearOneToMany(unwrapSource(source), name)
    }
}
