// Stand-in for Xodus DNQ (com.jetbrains.teamsys.dnq.database), the maker's database layer: an in-memory entity store
// with its thread sessions, persistent classes and enum-value cache, and entity removal.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.QueryEngine

/** Base of the persistent classes that MPS generates, one per entity type ("XxxImpl" for type "Xxx"). */
abstract class BasePersistentClassImpl

class TransientEntityStoreImpl : TransientEntityStore {
    private val sessions = ThreadLocal<TransientStoreSession>()
    private val entities = LinkedHashMap<PersistentEntityId, TransientEntity>()
    private val typeIds = HashMap<String, Int>()
    private val persistentClasses = HashMap<String, BasePersistentClassImpl>()
    private val enumValues = HashMap<Pair<String, String>, Entity>()

    override val threadSession: TransientStoreSession? get() = sessions.get()
    override val queryEngine = QueryEngine(this)

    /** Opens a session bound to the current thread. */
    fun beginSession(): TransientStoreSession = TransientStoreSession(this).also(sessions::set)

    fun registerPersistentClass(instance: BasePersistentClassImpl) {
        persistentClasses[instance.javaClass.simpleName.removeSuffix("Impl")] = instance
    }

    fun getCachedPersistentClassInstance(clazz: Class<*>): BasePersistentClassImpl? =
        persistentClasses.values.find { it.javaClass == clazz }

    internal fun getPersistentClassInstance(entityType: String) = persistentClasses[entityType]

    fun getCachedEnumValue(className: String, propName: String): Entity? = enumValues[className to propName]

    fun setCachedEnumValue(className: String, propName: String, entity: Entity) {
        enumValues[className to propName] = entity
    }

    internal fun newEntity(entityType: String): TransientEntity {
        // Local ids run on one counter for all types here, while Xodus numbers them within each
        // type.
        val id = PersistentEntityId(typeIds.getOrPut(entityType) { typeIds.size }, entities.size.toLong())
        return TransientEntity(id, entityType, this).also { entities[id] = it }
    }

    internal fun getEntity(id: PersistentEntityId): TransientEntity =
        entities[id]?.takeUnless { it.removed } ?: throw EntityRemovedInDatabaseException(id)

    /** Entities of [entityType], or of a type whose persistent class extends that of [entityType]. */
    internal fun all(entityType: String): List<TransientEntity> = entities.values.filter {
        !it.removed && (it.type == entityType ||
            persistentClasses[entityType]?.javaClass?.isInstance(persistentClasses[it.type]) == true)
    }

    internal fun remove(entity: TransientEntity) {
        entity.removed = true
        entities.values.forEach { other -> other.links.values.forEach { it.remove(entity) } }
    }
}

object EntityOperations {
    fun remove(entity: Entity) = ((entity as TransientEntity).store as TransientEntityStoreImpl).remove(entity)

    fun isRemoved(entity: Entity): Boolean = (entity as TransientEntity).removed

    /** Whether [propertyName] of [entity] was changed in the current session. */
    fun hasChanges(entity: TransientEntity, propertyName: String): Boolean =
        entity.store.threadSession?.changes?.contains(entity to propertyName) == true
}

object TransientStoreUtil {
    fun getPersistentClassInstance(entity: Entity): BasePersistentClassImpl? =
        ((entity as TransientEntity).store as TransientEntityStoreImpl).getPersistentClassInstance(entity.type)
}

class UniversalEmptyEntityIterable private constructor() : EntityIterableBase(emptyList()) {
    companion object {
        @JvmField
        val INSTANCE = UniversalEmptyEntityIterable()
    }
}
