/*
 * Serves every stored entity of one persistent type as a JSON root collection. getAll queries the
 * current store by type name and wraps each entity through typeMapping, and applySecurity then
 * drops entities the optional filter rejects. getElementById turns an id string into a per-element
 * sub-resource. Both the type name and the base Kotlin class come from typeMapping's super-type
 * pair, and assertUpdateAccess always throws ForbiddenException.
 */
package jetbrains.youtrack.gaprest.db.resource

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl

import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.MediaType

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.getSession
import jetbrains.youtrack.gaprest.db.filter.EntityQueryContext
import jetbrains.youtrack.gaprest.db.mapping.PairsBasedTypeMapping
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping

import kotlin.reflect.KClass

@Produces(MediaType.APPLICATION_JSON)
open class XodusRootEntitySequenceResource(val provider: GapStoreProvider,
                                      vararg values: Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>>,
                                      typeMapping: TypeMapping? = null,
                                      val filter: ((DatabaseEntity) -> Boolean)? = null)
    : RootEntitySequenceResource<DatabaseEntity>, XodusEntityCreator<DatabaseEntity>, XodusEntityDeleter<DatabaseEntity> {
    /**
     * Filled from the constructor pairs even when a custom typeMapping is passed. linkedMapOf
     * keeps pair order, and a repeated persistent class keeps its first position but takes the
     * later target class.
     */
    @Deprecated("use typeMapping")
    protected val mapping: Map<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>>
    val typeMapping: TypeMapping

    override fun getBaseType(): KClass<out DatabaseEntity> {
        return typeMapping.getSuperType().second.kotlin
    }

    protected open val type: String get() = XodusDatabase.getName(typeMapping.getSuperType().first)

    override fun assertUpdateAccess() {
        throw ForbiddenException()
    }

    /**
     * The sequence is lazy, so the query runs and entities are wrapped only as the caller
     * iterates, and no filtering happens here.
     */
    override fun getAll(): Sequence<DatabaseEntity> {
        return provider.getCurrentStore()
                .queryEngine
                .queryGetAll(type)
                .asSequence()
                .map { e: Entity ->
                    typeMapping.wrap(e)
                }
    }

    /**
     * A malformed id and an entity already removed in the database both end as the same not-found
     * error for that id.
     */
    override fun getElementById(id: String): Any {
        val entity = try {
            provider.getCurrentStore()
                    .getSession()
                    .getEntity(PersistentEntityId.toEntityId(id))
        } catch (iae: IllegalArgumentException) {
            throw elementNotFound(id)
        } catch (bre: EntityRemovedInDatabaseException) {
            throw elementNotFound(id)
        }
        return getElementResource(typeMapping.wrap(entity))
    }

    override fun getElementResource(element: DatabaseEntity): Any {
        return object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity> {}
    }

    override fun applySecurity(values: Sequence<DatabaseEntity>): Sequence<DatabaseEntity> {
        // With no filter every entity passes; otherwise Sequence.filter tests entities lazily as
        // they are consumed.
        return if (filter == null) values else values.filter(filter)
    }

    override fun getQueryContext(): EntityQueryContext {
        return EntityQueryContext.new_(provider.getCurrentStore().queryEngine) {
        }
    }

    init {
        // A supplied typeMapping wins; otherwise one is built from the same pairs that fill
        // mapping.
        this.typeMapping = typeMapping ?: PairsBasedTypeMapping(*values)
        mapping = linkedMapOf(*values)
    }
}
