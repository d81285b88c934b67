/*
 * Presents a source entity's named to-many link as a mutable collection of typed wrappers. Reads
 * use iterable, which fetches the link's entities again on every access. Add, remove and clear
 * change the source's link directly through DirectedAssociationSemantics, with both sides
 * unwrapped first.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.helpers.queryEngine
import kotlin.reflect.KClass

open class LinkDatabaseEntities<Source : DatabaseEntity, Target : DatabaseEntity>(
    val source: Source,
    val name: String,
    override val entityType: KClass<out Target>) : DatabaseEntities<Target>, MutableCollection<Target> {

  override val queryEngine: QueryEngine = source.queryEngine

  override val iterable: Iterable<Entity>
    get() = AssociationSemantics.getToMany(unwrapSource(source), name)

  /**
   * Always reports true, even when the target was already linked.
   */
  override fun add(element: Target): Boolean {
    DirectedAssociationSemantics.createToMany(unwrapSource(source), name, unwrapTarget(element))
    return true
  }

  /**
   * Always reports true, even when the target was not linked.
   */
  override fun remove(element: Target): Boolean {
    DirectedAssociationSemantics.removeToMany(unwrapSource(source), name, unwrapTarget(element))
    return true
  }

  override fun clear() = DirectedAssociationSemantics.clearToMany(unwrapSource(source), name)
}
