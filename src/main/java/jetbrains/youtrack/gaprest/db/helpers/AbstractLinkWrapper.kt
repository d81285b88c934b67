/*
 * Base for link delegates that hold a single linked entity of a DatabaseEntity; subclasses turn
 * the raw linked entity into a Target through clazz.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.AssociationSemantics

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty

abstract class AbstractLinkWrapper<Self : DatabaseEntity, Target : DatabaseEntity>(val  clazz: Class<Target>, meta: LinkMetaData<Self, Target>) : LinkDelegate<Self, Target>(meta) {
    /**
     * Reads the to-one link stored on the wrapped entity under the delegate's name for this
     * property; the result is nullable.
     */
    open fun getRawValue(property: KProperty<*>, thisRef: Self): Entity? =
            AssociationSemantics.getToOne(thisRef.entity, this.name(property))
}
