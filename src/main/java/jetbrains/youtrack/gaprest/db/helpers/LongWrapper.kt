/*
 * Maps a non-null Long property onto a stored long on the owning entity. Each access uses
 * thisRef.entity, so one wrapper can serve many instances. cloneWith rebinds the wrapper to new
 * metadata.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

open class LongWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, Long>) : PropertyDelegate<Type, Long>(meta) {

  override operator fun getValue(thisRef: Type, property: KProperty<*>): Long {
    // The boxed Long class allows an absent value. A missing value reads as 0L, the same as a
    // stored zero.
    return PrimitiveAssociationSemantics.get(thisRef.entity, this.name(property), Long::class.javaObjectType, null) ?: 0L
  }

  override operator fun setValue(thisRef: Type, property: KProperty<*>, value: Long) {
    // The boxed type is passed explicitly so the value is stored as a Long.
    PrimitiveAssociationSemantics.set(thisRef.entity, this.name(property), value, Long::class.javaObjectType)
  }

  override fun cloneWith(meta: PropertyMetaData<Type, Long>): LongWrapper<Type> {
    return LongWrapper(meta)
  }
}
