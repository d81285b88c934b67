/*
 * Resolves an enum-like database value from the store's cached enum values, keyed by the simple
 * name of the value's source class and by its id, then wraps a new session entity for it in that
 * class. Both overloads run the same steps; the deprecated one uses the passed parent's session
 * instead of the parent property.
 */
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.components.impl.link.FindComponent
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

interface XodusEnumFinder<ParentType : DatabaseEntity, T : DatabaseEntity> : FindComponent<T> {
    val parent: ParentType

    override fun doFind(value: T): T? {
        val session = parent.session
        val store = session.store
        val clazz = value.sourceClazz()
        // Unlike the entity finder, this path makes no id presence check before the cache lookup.
        val entity = session.newEntity(store.getCachedEnumValue(clazz.simpleName, value.id))
        return XodusDatabase.wrap(clazz, entity)
    }

    @Deprecated("Use doFind without parent instead", ReplaceWith("doFind(value)"))
    fun doFind(parent: ParentType, value: T): T? {
        val session = parent.session
        val store = session.store
        val clazz = value.sourceClazz()
        val entity = session.newEntity(store.getCachedEnumValue(clazz.simpleName, value.id))
        return XodusDatabase.wrap(clazz, entity)
    }

    override fun assertCanAccess(entity: T?) {
        super.assertCanAccess(entity)
    }
}
