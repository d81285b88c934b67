/*
 * Backs an optional primitive property with a stored value on one fixed entity. Reads and writes
 * go to that entity and ignore thisRef. Unlike the required variant, a missing value comes back as
 * null.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import kotlin.reflect.KProperty

open class EntityPropertyNullableDelegate<R : Entity, T : Comparable<T>>(val entity: TransientEntity, val clazz: Class<T>, propertyName: String) : PropertyDelegate<R, T?>(PropertyMetaData<R, T?>(propertyName, null)) {
  override operator fun getValue(thisRef: R, property: KProperty<*>): T? {
    // null is returned as it stands, with no error and no default.
    return PrimitiveAssociationSemantics.get(entity, this.name(property), clazz, null)
  }

  override operator fun setValue(thisRef: R, property: KProperty<*>, value: T?) {
    // A null value is forwarded to the set call unchanged.
    PrimitiveAssociationSemantics.set(entity, this.name(property), value)
  }

  override fun cloneWith(meta: PropertyMetaData<R, T?>): PropertyDelegate<R, T?> {
    // The entity is bound at construction, so cloning with other metadata is refused.
    throw UnsupportedOperationException()
  }
}
