/*
 * Property delegate for a required string attribute stored as a primitive on the holder's entity.
 * Reads fail when the attribute is absent.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

open class StringWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, String>) : PropertyDelegate<Type, String>(meta) {
    override fun getValue(thisRef: Type, property: KProperty<*>): String {
        val propertyName = name(property)
        // The default passed here is null, so a missing attribute reaches error, which throws
        // IllegalStateException with the property name.
        return PrimitiveAssociationSemantics.get(thisRef.entity, propertyName, String::class.java, null)
                ?: error("Property $propertyName is required")
    }

    override fun setValue(thisRef: Type, property: KProperty<*>, value: String) {
        // The stored key is name(property), which may differ from the Kotlin property name
        // depending on the metadata.
        PrimitiveAssociationSemantics.set(thisRef.entity, name(property), value, String::class.java)
    }

    override fun cloneWith(meta: PropertyMetaData<Type, String>) = StringWrapper(meta)
}
