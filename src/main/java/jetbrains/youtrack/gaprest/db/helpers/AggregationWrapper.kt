/*
 * Read side of aggregation links, where the Target type has a back-reference property pointing to
 * its Self parent; the raw linked entity is converted to Target through clazz.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

abstract class AggregationWrapper<Self : DatabaseEntity, Target : DatabaseEntity
        >(clazz: Class<Target>, val property: KProperty1<Target, Self?>, meta: LinkMetaData<Self, Target>)
    : AbstractLinkWrapper<Self, Target>(clazz, meta) {
    override fun getValue(thisRef: Self, property: KProperty<*>): Target? {
        return getRawValue(property, thisRef).kt(clazz)
    }

}
