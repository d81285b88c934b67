/*
 * Turns a source entity, a link name and a target class into a one-way link collection. Unlike the
 * two-sided factories, no opposite link name is taken.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import kotlin.reflect.KClass

internal object DelegatesDirectedManyClosure : (DatabaseEntity, String, KClass<*>) -> LinkDatabaseEntities<DatabaseEntity, DatabaseEntity> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(source: DatabaseEntity,
                      name: String,
                      type: KClass<*>): LinkDatabaseEntities<DatabaseEntity, DatabaseEntity> {
    // The cast only changes the static type; it is erased at runtime.
    return LinkDatabaseEntities(source, name, type as KClass<DatabaseEntity>)
  }
}
