/*
 * Builds, each time it is invoked, a new required property delegate bound to the held entity and
 * the stored property name.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity

class DelegatesEntityPropertyRequiredClosure<R : Entity, T : Comparable<T>>(private val entity: TransientEntity, private val oppositeName: String) : () -> EntityPropertyDelegate<R, T> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke() = EntityPropertyDelegate<R, T>(entity, Comparable::class.java as Class<T>, oppositeName)
}
