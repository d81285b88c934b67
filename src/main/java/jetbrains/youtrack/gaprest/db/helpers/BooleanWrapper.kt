/*
 * Boolean property delegate backed by a primitive entity property, with java.lang.Boolean given as
 * the stored class for both reads and writes.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

open class BooleanWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, Boolean>) : PropertyDelegate<Type, Boolean>(meta) {
    override fun getValue(thisRef: Type, property: KProperty<*>): Boolean {
        // A missing value comes back as null and is read as false, so a flag that was never set
        // and one set to false look the same to callers.
        return PrimitiveAssociationSemantics.get(thisRef.entity, this.name(property), java.lang.Boolean::class.java, null) as Boolean? ?: false
    }

    override fun setValue(thisRef: Type, property: KProperty<*>, value: Boolean) {
        // The boxed class matches the one getValue asks for, so values written here read back as
        // Boolean.
        PrimitiveAssociationSemantics.set(thisRef.entity, this.name(property), value, java.lang.Boolean::class.java)
    }

    override fun cloneWith(meta: PropertyMetaData<Type, Boolean>): BooleanWrapper<Type> =
        BooleanWrapper(meta)

}
