/*
 * Byte property delegate backed by a primitive entity property, with java.lang.Byte given as the
 * stored class for both reads and writes.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

open class ByteWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, Byte>) : PropertyDelegate<Type, Byte>(meta) {
    override fun getValue(thisRef: Type, property: KProperty<*>): Byte {
        // A missing value is null and reads as 0; for example, a new entity reports 0 for this
        // property until setValue is called.
        return PrimitiveAssociationSemantics.get(thisRef.entity, this.name(property), java.lang.Byte::class.java, null) as Byte? ?: 0.toByte()
    }

    override fun setValue(thisRef: Type, property: KProperty<*>, value: Byte) {
        // The same boxed class as in getValue is used, so stored values read back as Byte.
        PrimitiveAssociationSemantics.set(thisRef.entity, this.name(property), value, java.lang.Byte::class.java)
    }

    override fun cloneWith(meta: PropertyMetaData<Type, Byte>): ByteWrapper<Type> =
            ByteWrapper(meta)
}
