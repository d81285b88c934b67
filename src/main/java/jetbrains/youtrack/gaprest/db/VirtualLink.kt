/*
 * Presents every entity of the target type whose opposite link points at the unwrapped source as a
 * mutable collection, with no storage of its own. Reads run a fresh link-equality query each time,
 * and writes only set or clear each target's to-one opposite link.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.helpers.queryEngine
import kotlin.reflect.KClass

class VirtualLink<Self: DatabaseEntity, Target: DatabaseEntity>(
    val source: Self,
    val name: String,
    val oppositeName: String,
    override val entityType: KClass<out Target>
) : DatabaseEntities<Target>, MutableCollection<Target> {
    override val queryEngine: QueryEngine = source.queryEngine

    override val iterable: Iterable<Entity> get() {
        return source.queryEngine
            .query(entityType.java.simpleName, LinkEqual(oppositeName, unwrapSource(source)))
    }

    /**
     * This reassigns the element's opposite link to the source, so an element linked elsewhere
     * moves here. It returns true even if the element was already linked.
     */
    override fun add(element: Target): Boolean {
        DirectedAssociationSemantics.setToOne(unwrapTarget(element), oppositeName, unwrapSource(source))
        return true
    }

    override fun remove(element: Target): Boolean {
        DirectedAssociationSemantics.setToOne(unwrapTarget(element), oppositeName, null)
        return true
    }

    /**
     * This iterates the live query and unlinks each match from the source.
     */
    override fun clear() {
        for (entity in iterable) {
            DirectedAssociationSemantics.setToOne(entity, oppositeName, null)
        }
    }
}
