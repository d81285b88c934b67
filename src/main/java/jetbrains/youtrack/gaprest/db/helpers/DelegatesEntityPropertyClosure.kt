/*
 * Builds, each time it is invoked, a new nullable property delegate bound to the held entity and
 * the stored property name.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity

class DelegatesEntityPropertyClosure<R : Entity, T : Comparable<T>>(private val entity: TransientEntity, private val oppositeName: String) : () -> EntityPropertyNullableDelegate<R, T> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke() = EntityPropertyNullableDelegate<R, T>(entity, Comparable::class.java as Class<T>, oppositeName)
}
