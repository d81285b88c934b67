// Stand-in for Xodus DNQ (jetbrains.exodus.database), the maker's transient layer: entities, store and thread session.
package jetbrains.exodus.database

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.query.QueryEngine

class TransientEntity internal constructor(
    override val id: PersistentEntityId,
    override val type: String,
    val store: TransientEntityStore
) : Entity {
    internal val properties = HashMap<String, Comparable<*>>()
    internal val blobs = HashMap<String, ByteArray>()
    internal val links = HashMap<String, LinkedHashSet<TransientEntity>>()
    internal var removed = false

    override fun getProperty(propertyName: String): Comparable<*>? = properties[propertyName]

    internal fun changed(propertyName: String) = apply { store.threadSession?.changes?.add(this to propertyName) }
}

interface TransientEntityStore {
    val threadSession: TransientStoreSession?
    val queryEngine: QueryEngine
}

class TransientStoreSession internal constructor(val store: TransientEntityStoreImpl) {
    /** Properties changed in this session, as (entity, property name). */
    internal val changes = HashSet<Pair<Entity, String>>()

    val persistentTransaction = StoreTransaction(store)

    fun newEntity(entityType: String): TransientEntity = store.newEntity(entityType)

    /** The transient entity of a stored one: in this store they are the same. */
    fun newEntity(entity: Entity?): TransientEntity = entity as TransientEntity

    fun getEntity(id: PersistentEntityId): Entity = store.getEntity(id)

    fun toEntityId(representation: String): PersistentEntityId = PersistentEntityId.toEntityId(representation)
}
