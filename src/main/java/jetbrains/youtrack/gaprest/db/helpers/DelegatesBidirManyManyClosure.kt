/*
 * Turns a source entity, a link name, the opposite link name and a target class into a
 * many-to-many link collection. Callers can pass this singleton wherever such a four-argument
 * factory is expected.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany
import kotlin.reflect.KClass

internal object DelegatesBidirManyManyClosure : (DatabaseEntity, String, String, KClass<*>) -> LinkDatabaseEntitiesManyToMany<DatabaseEntity, DatabaseEntity> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(source: DatabaseEntity,
                      name: String,
                      oppositeName: String,
                      type: KClass<*>): LinkDatabaseEntitiesManyToMany<DatabaseEntity, DatabaseEntity> {
    // The cast only narrows the generic type: it is erased, so no runtime check happens here.
    return LinkDatabaseEntitiesManyToMany(source, name, oppositeName, type as KClass<DatabaseEntity>)
  }
}
