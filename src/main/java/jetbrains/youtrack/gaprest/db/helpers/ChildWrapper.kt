/*
 * Delegate for an aggregation link from a parent Self to a child Target, where the child's
 * back-reference property names the parent. By default its metadata has no property and uses
 * ChildEntityResourceFactory.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics

import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildEntityResourceFactory

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

open class ChildWrapper<Self : DatabaseEntity,
        Target : DatabaseEntity>(clazz: Class<Target>, property: KProperty1<Target, Self?>,
                                 meta: LinkMetaData<Self, Target> =
                                 LinkMetaData(property = null, factory = ChildEntityResourceFactory()))
    : AggregationWrapper<Self, Target>(clazz, property, meta) {
    /**
     * Unlike the bidirectional wrappers, a clone keeps the child type and the back-reference
     * property.
     */
    override fun cloneWith(meta: LinkMetaData<Self, Target>): ChildWrapper<Self, Target> =
            ChildWrapper(clazz, property, meta)

    override fun setValue(thisRef: Self, property: KProperty<*>, value: Target?) {
        // this.property is the constructor's back-reference and not the property parameter. Its
        // name is passed as the child side, next to this link's name on the parent side.
        AggregationAssociationSemantics.setOneToOne(thisRef.entity, this.name(property), this.property.name, value?.entity)
    }
}
