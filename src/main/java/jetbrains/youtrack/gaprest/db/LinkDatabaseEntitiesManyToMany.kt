/*
 * Presents the many-to-many link called name on a source entity as a mutable collection of Target
 * entities. The link named oppositeName is updated with it. Reads query the current links each
 * time, and add, remove and clear change both ends through the undirected many-to-many association
 * calls.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.helpers.queryEngine

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
open class LinkDatabaseEntitiesManyToMany<Source : DatabaseEntity, Target : DatabaseEntity>(
    val source: Source,
    val name: String,
    val oppositeName: String,
    override val entityType: KClass<out Target>) : DatabaseEntities<Target>, MutableCollection<Target> {

    override val queryEngine: QueryEngine =
            source.queryEngine

    /**
     * Because this is a getter, each access fetches the live links rather than a stored copy.
     */
    override val iterable: Iterable<Entity> get() =
            AssociationSemantics.getToMany(unwrapSource(source), name)

    override fun add(element: Target): Boolean =
            UndirectedAssociationSemantics.createManyToMany(unwrapSource(source), name, oppositeName, unwrapSource(element)).let { true }

    /**
     * Returns true whatever the link held before, so the result cannot show whether anything was
     * removed.
     */
    override fun remove(element: Target): Boolean =
            UndirectedAssociationSemantics.removeManyToMany(unwrapSource(source), name, oppositeName, unwrapSource(element)).let { true }

    override fun clear() {
        UndirectedAssociationSemantics.clearManyToMany(unwrapSource(source), name, oppositeName)
    }
}
