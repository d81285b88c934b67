/*
 * Delegates a child's to-one reference to its parent, where the parent holds the children in a
 * collection. Reads convert the raw link value to the parent class. Writes go through aggregation
 * semantics, using the names of both sides. By default, metadata uses a child link resource
 * factory.
 */
package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/**
 * property is the parent-side collection property, and only its name is used, as the parent's link
 * name.
 */
open class ParentManyWrapper<Self : DatabaseEntity, Target : DatabaseEntity>(clazz: Class<Target>, val property: KProperty1<Target, Collection<Self>?>, meta: LinkMetaData<Self, Target> = LinkMetaData(null, ChildLinkResourceFactory())) : AbstractLinkWrapper<Self, Target>(clazz, meta) {
  override fun getValue(thisRef: Self, property: KProperty<*>): Target? {
    return getRawValue(property, thisRef).kt(clazz)
  }

  override fun setValue(thisRef: Self, property: KProperty<*>, value: Target?) {
    // The arguments are the parent entity, the parent's collection link name, this side's link
    // name and the child entity. The method parameter named property shadows the field, so the
    // field is reached with this.property.
    AggregationAssociationSemantics.setManyToOne(value?.entity,
            this.property.name,
            name(property),
            thisRef.entity)
  }

  override fun cloneWith(meta: LinkMetaData<Self, Target>): LinkDelegate<Self, Target> {
    // Keeps the target class and parent property and replaces only the metadata.
    return ParentManyWrapper(clazz, property, meta)
  }
}
