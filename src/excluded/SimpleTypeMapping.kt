/*
 * Maps one Xodus entity type to a single wrapper class and turns raw entities into DatabaseEntity
 * instances.
 */
package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntityType

open class SimpleTypeMapping(override val baseEntityType: XdEntityType<*>,
                             override val baseType: Class<out DatabaseEntity>) : TypeMapping {
    /**
     * Every entity is wrapped as baseType, whatever its concrete type.
     */
    override fun wrap(it: Entity): DatabaseEntity {
        return XodusDatabase.wrap(baseType, it)
    }
}
