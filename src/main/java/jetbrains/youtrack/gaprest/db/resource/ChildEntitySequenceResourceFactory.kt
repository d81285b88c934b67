/*
 * Produces the sub-resource for a collection-valued child property by passing parent, property,
 * metadata and targetType to XodusChildEntitySequenceResource.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

/**
 * The same targetType, which may be a subclass of Type, is reused on each call.
 */
open class ChildEntitySequenceResourceFactory<Self : DatabaseEntity, Type : DatabaseEntity>(
        val targetType: Class<out Type>
) : ResourceFactory<Self, Collection<Type>> {

    override fun getSubResourceForEntity(parent: Self, property: KMutableProperty1<Self, Collection<Type>>, meta: MetaData<Self, Collection<Type>>): Any =
            XodusChildEntitySequenceResource(parent, property, meta, targetType)
}
