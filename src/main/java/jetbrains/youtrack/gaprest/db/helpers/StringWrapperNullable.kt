/*
 * Property delegate for an optional string attribute stored as a primitive on the holder's entity.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

open class StringWrapperNullable<Type : DatabaseEntity>(meta: PropertyMetaData<Type, String?>) : PropertyDelegate<Type, String?>(meta) {
    override fun getValue(thisRef: Type, property: KProperty<*>): String? {
        // Unlike StringWrapper, a missing attribute comes back as null and does not throw.
        return PrimitiveAssociationSemantics.get(thisRef.entity, name(property), String::class.java, null)
    }

    override fun setValue(thisRef: Type, property: KProperty<*>, value: String?) {
        // Null is passed straight through to the set call together with the String class.
        PrimitiveAssociationSemantics.set(thisRef.entity, name(property), value, String::class.java)
    }

    override fun cloneWith(meta: PropertyMetaData<Type, String?>) = StringWrapperNullable(meta)
}
