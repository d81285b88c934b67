/*
 * Builds the sub-resource for a single child-entity property of a database entity. The result is
 * an anonymous ChildEntity that mixes in delegate-based sub-resource lookup, Xodus child creation
 * and Xodus deletion.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntity
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

open class ChildEntityResourceFactory<Self : DatabaseEntity, Type : DatabaseEntity> : ResourceFactory<Self, Type> {

    /**
     * A new object is built on every call, and nothing is cached between calls.
     */
    override fun getSubResourceForEntity(parent: Self, property: KMutableProperty1<Self, Type>, meta: MetaData<Self, Type>): Any =
            object : ChildEntity<Self, Type>(parent, property, meta), DelegateBasedSubResourceGetter<Type>, XodusChildEntityCreator<Self, Type>, XodusEntityDeleter<Type> {}
}
