/*
 * Adds session access and typed lookup by id to the entity store. Enum wrapper classes resolve
 * through their constant name, and other classes resolve through a parsed entity id.
 */
@file:JvmName("XodusDatabaseKt")

package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore

fun TransientEntityStore.getSession() = threadSession ?: error("No current session")

@Suppress("UNCHECKED_CAST")
fun <Target: DatabaseEntity> TransientEntityStoreImpl.find(
    clazz: Class<out Target>, id: String
): Target? {
    var result: TransientEntity
    // For enum classes, id is a constant name matched against the class's simple name, not an
    // entity id.
    if (EnumDatabaseEntity::class.java.isAssignableFrom(clazz)) {
        result = XodusDatabase.getOrCreateEnumValue(this, clazz.simpleName, id)
    } else {
        val storeSession = getSession()
        result = storeSession.getEntity(storeSession.toEntityId(id)) as TransientEntity
    }
    // A removed entity comes back as null.
    return XodusDatabase.findEntity(clazz, result) as Target?
}
