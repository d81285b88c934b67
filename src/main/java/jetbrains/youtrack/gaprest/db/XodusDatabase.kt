/*
 * Turns Xodus entities into DatabaseEntity wrappers by reflection. The wrap overloads all funnel
 * into the TransientEntity version, which builds the wrapper class and binds the entity through
 * _setEntity. The map-based wrap first resolves the entity's persistent class and then looks up
 * which wrapper class to use. findEntity adds a removed-entity check, and getOrCreateEnumValue
 * resolves enum constants through the store cache before querying.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import com.jetbrains.teamsys.dnq.database.EntityOperations
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import javax.ws.rs.NotFoundException
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import kotlin.reflect.KClass

object XodusDatabase {

    /**
     * Creates a wrapper of [clazz] bound to [entity], using the first declared
     * constructor that takes exactly as many parameters as [args] has.
     */
    fun <Target: DatabaseEntity> wrap(clazz: KClass<out Target>, entity: Entity, vararg args: Any): Target {
        return wrap(clazz.java, entity, *args)
    }

    fun <Target: DatabaseEntity> wrap(clazz: Class<out Target>, entity: Entity, vararg args: Any): Target {
        // The cast throws ClassCastException for an entity that is not transient.
        return wrap(clazz, entity as TransientEntity, *args)
    }

    fun <Target: DatabaseEntity> wrap(clazz: Class<out Target>, entity: TransientEntity, vararg args: Any): Target {
        // declaredConstructors has no guaranteed order, so with several constructors of the same
        // arity the chosen one is unspecified.
        for (cons in clazz.declaredConstructors) {
            // Only arity is matched. newInstance throws IllegalArgumentException when the argument
            // types do not fit.
            if (cons.parameterCount == args.size) {
                @Suppress("UNCHECKED_CAST")
                return (cons.newInstance(*args) as DatabaseEntity)
                    .apply { _setEntity(entity) } as Target
            }
        }
        throw IllegalArgumentException("Class must have a constructor with ${args.size} parameters")
    }

    fun getName(clazz: Class<out BasePersistentClassImpl>): String = getName(clazz.simpleName)
    fun getName(clazz: KClass<out BasePersistentClassImpl>) = getName(clazz.java)
    /**
     * Only a trailing suffix is stripped: "IssueImpl" becomes "Issue", while "ImplIssue" is
     * unchanged.
     */
    fun getName(name: String) = name.removeSuffix("Impl")

    fun wrap(
        types: Map<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>>,
        entity: Entity
    ): DatabaseEntity {
        val clazz = TransientStoreUtil.getPersistentClassInstance(entity)
            ?: throw IllegalArgumentException("No persistent class by name ${entity.type}")

        // The lookup uses the exact persistent class, so a subclass does not match its parent's
        // mapping. A missing mapping raises a JAX-RS NotFoundException.
        return types[clazz.javaClass]
            ?.let { wrap(it, entity) }
            ?: throw NotFoundException("Entity class mapping not configured for persistent class ${entity.type}")
    }

    internal fun findEntity(clazz: Class<out DatabaseEntity>, entity: TransientEntity): DatabaseEntity? {
        // A removed entity yields null instead of a wrapper.
        if (EntityOperations.isRemoved(entity)) return null
        return wrap(clazz, entity)
    }

    internal fun getOrCreateEnumValue(
        store: TransientEntityStoreImpl, className: String, id: String
    ): TransientEntity {
        // getSession throws when the current thread has no session.
        val storeSession = store.getSession()
        // The cache is checked first, then the constant-name property is searched. The first hit
        // is cached so later calls skip the query, and if neither finds it, error throws
        // IllegalStateException.
        return storeSession.newEntity(
            store.getCachedEnumValue(className, id)
                ?: storeSession.persistentTransaction
                    .find(className, "__ENUM_CONST_NAME__", id)
                    .firstOrNull()
                    ?.also { store.setCachedEnumValue(className, id, it) }
                ?: error("Instance not created: $className.$id"))
    }

}
