/*
 * Turns a source entity, a link name, the opposite link name and a target class into a
 * VirtualLink. Callers can pass this singleton as a four-argument factory.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.VirtualLink
import kotlin.reflect.KClass

internal object DelegatesVirtualClosure : (DatabaseEntity, String, String, KClass<*>) -> VirtualLink<DatabaseEntity, DatabaseEntity> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(source: DatabaseEntity,
                      name: String,
                      oppositeName: String,
                      type: KClass<*>): VirtualLink<DatabaseEntity, DatabaseEntity> {
    // The cast is erased at runtime and only satisfies the constructor's generic type.
    return VirtualLink(source, name, oppositeName, type as KClass<DatabaseEntity>)
  }
}
