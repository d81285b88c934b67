/*
 * Looks up a database entity by the id a request value carries and returns it wrapped in the
 * value's source class. It returns null when the id cannot be parsed or the entity was removed.
 * Both doFind entry points funnel into the three-argument overload, which reads from the parent's
 * session, so parent must be available before any lookup.
 */
package jetbrains.youtrack.gaprest.db.resource

import javax.ws.rs.BadRequestException

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.link.FindComponent
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

interface XodusEntityFinder<ParentType : DatabaseEntity, T: DatabaseEntity> : FindComponent<T> {

    val parent: ParentType

    override fun doFind(value: T): T? {
        return doFind(parent, value, value.sourceClazz())
    }

    @Deprecated("Use doFind without parent instead", ReplaceWith("doFind(value)"))
    fun doFind(parent: ParentType, value: T): T? {
        return doFind(parent, value, value.sourceClazz())
    }

    fun doFind(parent: ParentType, value: DatabaseEntity, clazz: Class<out T>): T? {
        // An id is required, so a value without one is rejected as a bad request instead of being
        // answered with null.
        if (!value.provides(Entity::id)) throw BadRequestException("Cannot find database entity without id")

        val session = parent.session
        val entity = try {
            session.getEntity(session.toEntityId(value.id)) as TransientEntity
        } catch (ignored: IllegalArgumentException) {
            // invalid id string
            return null
        } catch (ignored: EntityRemovedInDatabaseException) {
            return null
        }
        return XodusDatabase.wrap(clazz, entity)
    }

    override fun assertCanAccess(entity: T?) {
        super.assertCanAccess(entity)
    }
}
