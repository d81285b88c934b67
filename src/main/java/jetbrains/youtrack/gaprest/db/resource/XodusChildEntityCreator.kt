package jetbrains.youtrack.gaprest.db.resource

import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

interface XodusChildEntityCreator<Self : DatabaseEntity, Type : DatabaseEntity> : XodusEntityCreator<Type> {
    val parent: Self
    /**
     * The child is created and bound first, so the parent is set to a wrapper that already has its
     * entity.
     */
    val property: KMutableProperty1<Self, Type>

    /** Creates the child and sets it on the parent. */
    override fun doCreate(value: Type): Type = super.doCreate(value).also { property.set(parent, it) }
}
