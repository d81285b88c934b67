/*
 * Exposes a binary stream property of a DatabaseEntity as a blob stored under the delegate's name
 * for the property. cloneWith keeps the wrapper type and only swaps the metadata.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import java.io.InputStream

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

open class BlobWrapper<Type : DatabaseEntity>(meta: PropertyMetaData<Type, InputStream?>) : PropertyDelegate<Type, InputStream?>(meta) {
    override fun getValue(thisRef: Type, property: KProperty<*>): InputStream? {
        return PrimitiveAssociationSemantics.getBlob(thisRef.entity, this.name(property))
    }

    /**
     * The stream is handed straight to setBlob, and the declared type allows value to be null.
     */
    override fun setValue(thisRef: Type, property: KProperty<*>, value: InputStream?) {
        PrimitiveAssociationSemantics.setBlob(thisRef.entity, this.name(property), value)
    }

    override fun cloneWith(meta: PropertyMetaData<Type, InputStream?>): BlobWrapper<Type> =
        BlobWrapper(meta)

}
