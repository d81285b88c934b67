/*
 * Turns a source entity, a link name, the opposite link name and a target class into a child
 * entity collection. Callers can pass this singleton as a four-argument factory.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.youtrack.gaprest.db.ChildDatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KClass

internal object DelegatesChildManyClosure : (DatabaseEntity, String, String, KClass<*>) -> ChildDatabaseEntities<DatabaseEntity, DatabaseEntity> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(source: DatabaseEntity,
                      name: String,
                      oppositeName: String,
                      type: KClass<*>): ChildDatabaseEntities<DatabaseEntity, DatabaseEntity> {
    // The cast is erased at runtime, so a wrong class is not caught here.
    return ChildDatabaseEntities(source, name, oppositeName, type as KClass<DatabaseEntity>)
  }
}
