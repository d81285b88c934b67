/*
 * Maps a non-null Int property onto a stored integer on the owning entity. Each access reads
 * thisRef.entity, so one wrapper can serve many instances. cloneWith rebinds the wrapper to new
 * metadata.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

open class IntWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, Int>) : PropertyDelegate<Type, Int>(meta) {

  override operator fun getValue(thisRef: Type, property: KProperty<*>): Int {
    // The boxed Integer class is needed because the stored value may be absent. A missing value
    // reads as 0, so it cannot be told apart from a stored 0.
    return PrimitiveAssociationSemantics.get(thisRef.entity, this.name(property), Int::class.javaObjectType, null) ?: 0
  }

  override operator fun setValue(thisRef: Type, property: KProperty<*>, value: Int) {
    // The boxed type is passed explicitly so the value is stored as an Integer.
    PrimitiveAssociationSemantics.set(thisRef.entity, this.name(property), value, Int::class.javaObjectType)
  }

  override fun cloneWith(meta: PropertyMetaData<Type, Int>): IntWrapper<Type> {
    return IntWrapper(meta)
  }
}
