package jetbrains.youtrack.gaprest.db.mapping

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * Contract that lists wrapper types, names the root persistent class and wrapper pair, and wraps
 * raw entities.
 */
interface TypeMapping {
    fun getAllTypes(): Collection<Class<out DatabaseEntity>>
    fun getSuperType(): Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>>
    fun wrap(it: Entity): DatabaseEntity
}
