/*
 * TypeMapping built from ordered pairs of a persistent class and its DatabaseEntity wrapper class.
 * The first pair given serves as the super type.
 */
package jetbrains.youtrack.gaprest.db.mapping

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class PairsBasedTypeMapping(vararg values: Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>>) : TypeMapping {
    /**
     * The LinkedHashMap keeps insertion order. A repeated key keeps its first position but takes
     * the later value.
     */
    protected val mapping: Map<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>> = linkedMapOf(*values)

    override fun getAllTypes(): Collection<Class<out DatabaseEntity>> = mapping.values

    override fun getSuperType(): Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>> {
        // For pairs (A to X, B to Y) this returns A to X. With no pairs, first throws
        // NoSuchElementException.
        val (key, value) = mapping.entries.first()
        return key to value
    }

    override fun wrap(it: Entity): DatabaseEntity = XodusDatabase.wrap(mapping, it)
}
