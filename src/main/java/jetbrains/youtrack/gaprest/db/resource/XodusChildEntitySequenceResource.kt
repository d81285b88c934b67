/*
 * Resource for a parent's child collection: getAll reads the collection through the property, and
 * doCreate first creates the child through XodusEntityCreator's default, then casts the collection
 * to mutable and adds the child to it. Deleting comes unchanged from XodusEntityDeleter.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

open class XodusChildEntitySequenceResource<Self : DatabaseEntity, Type : DatabaseEntity>(
        val parent: Self,
        val property: KMutableProperty1<Self, Collection<Type>>,
        val meta: MetaData<Self, Collection<Type>>,
        val targetType: Class<out Type>
) : XodusEntityCreator<Type>, XodusEntityDeleter<Type> {

    fun getAll(): Collection<Type> = property.get(parent)

    /** Creates the child and adds it to the parent's children. */
    @Suppress("UNCHECKED_CAST")
    override fun doCreate(value: Type): Type = super.doCreate(value).also { (property.get(parent) as MutableCollection<Type>).add(it) }
}
