/*
 * Property delegate for optional long text, kept as a blob on the entity rather than as a
 * primitive string attribute.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

open class TextWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, String?>) : PropertyDelegate<Type, String?>(meta) {
    /**
     * The blob is read back as a string by property name, and the result can be null.
     */
    override fun getValue(thisRef: Type, property: KProperty<*>): String? =
            PrimitiveAssociationSemantics.getBlobAsString(thisRef.entity, name(property))

    override fun setValue(thisRef: Type, property: KProperty<*>, value: String?) {
        // Writes go through the blob setter with fixed newlines, not through the plain string
        // setter.
        PrimitiveAssociationSemantics.setBlobWithFixedNewlines(thisRef.entity, name(property), value)
    }

    override fun cloneWith(meta: PropertyMetaData<Type, String?>) = TextWrapper(meta)
}
