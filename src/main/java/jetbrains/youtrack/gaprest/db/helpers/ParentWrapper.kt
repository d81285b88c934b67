/*
 * Property delegate for the parent end of an aggregation link between two database entities. Reads
 * come from AggregationWrapper, and writes re-link the holder entity under the assigned target.
 * When no metadata is given, the default uses a ChildLinkResourceFactory.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics

import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

open class ParentWrapper<Self : DatabaseEntity, Target : DatabaseEntity>(clazz: Class<Target>,
                                                                         property: KProperty1<Target, Self?>,
                                                                         meta: LinkMetaData<Self, Target> = LinkMetaData(null, ChildLinkResourceFactory()))
        : AggregationWrapper<Self, Target>(clazz, property, meta) {

    /**
     * Keeps the same target class and property and swaps only the metadata.
     */
    override fun cloneWith(meta: LinkMetaData<Self, Target>) = ParentWrapper(clazz, property, meta)

    override fun setValue(thisRef: Self, property: KProperty<*>, value: Target?) {
        // The target's entity goes first and is null when the value is null. Next come the
        // target-side property name and this delegated property's name, and last the holder's own
        // entity.
        AggregationAssociationSemantics.setOneToOne(
                value?.entity, this.property.name, name(property), thisRef.entity)
    }
}
