/*
 * Delegate for the single-valued end of a bidirectional one-to-many link, whose collection end is
 * named oppositeName. Reads convert the current owner to Target, while writes go through
 * UndirectedAssociationSemantics so that the owner's collection and this link are changed
 * together.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics

import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

open class BidirFromManyWrapper<Self : DatabaseEntity,
        Target : DatabaseEntity>(clazz: Class<Target>, val oppositeName: String, meta: LinkMetaData<Self, Target>) : AbstractLinkWrapper<Self, Target>(clazz, meta) {

    override fun getValue(thisRef: Self, property: KProperty<*>): Target? {
        return getRawValue(property, thisRef).kt(clazz)
    }

    override fun setValue(thisRef: Self, property: KProperty<*>, value: Target?) {
        // A non-null value becomes the owner and gets thisRef added under oppositeName; null
        // removes thisRef from the owner returned by getRawValue, and the let skips the call when
        // no owner is linked.
        if (value != null) UndirectedAssociationSemantics.createOneToMany(value.entity, oppositeName, this.name(property), thisRef.entity)
        else getRawValue(property, thisRef)?.let { UndirectedAssociationSemantics.removeOneToMany(it, oppositeName, this.name(property), thisRef.entity) }
    }

    /**
     * A clone is a plain DirectedWrapper built from clazz and the new metadata, so it no longer
     * carries oppositeName.
     */
    override fun cloneWith(meta: LinkMetaData<Self, Target>): LinkDelegate<Self, Target> =
            DirectedWrapper(clazz, meta)

}
