/*
 * Wraps one stored TransientEntity so subclasses can read and write its primitive properties by
 * name and build typed property delegates. Nothing works until _setEntity attaches the backing
 * entity: entity, id, session, the property helpers and delete all throw IllegalStateException
 * before then. Equality and hashing follow the backing entity once it is attached.
 */
package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.gaprest.db.helpers.BooleanWrapper
import jetbrains.youtrack.gaprest.db.helpers.ByteWrapper
import jetbrains.youtrack.gaprest.db.helpers.IntWrapper
import jetbrains.youtrack.gaprest.db.helpers.LongWrapper
import jetbrains.youtrack.gaprest.db.helpers.StringWrapper
import jetbrains.youtrack.gaprest.db.helpers.StringWrapperNullable
import jetbrains.youtrack.gaprest.db.helpers.TextWrapper

abstract class DatabaseEntity : DelegateProvider<DatabaseEntity>() {

  /**
   * The id is the backing entity's id as text, so reading it before _setEntity throws.
   */
  override val id get() = entity.id.toString()

  /**
   * Throws until _setEntity has run; every property helper and delete reach storage through this
   * getter.
   */
  val entity: TransientEntity
    @JsonIgnore
    get() = __entity__ ?: throw IllegalStateException("Entity is not saved")

  /**
   * The session is looked up from the store of the attached entity for the calling thread, so it
   * needs both an attached entity and an open session on this thread.
   */
  val session: TransientStoreSession
    @JsonIgnore
    get() = entity.store.threadSession ?: throw IllegalStateException("No current session")

  abstract val entityType: String

  /**
   * By default the new entity's type is the runtime class's simple name, so renaming a subclass
   * changes the stored type; the arguments are ignored here.
   */
  @Suppress("unused_parameter")
  open fun constructor(vararg args: Any?): TransientEntity {
    return session.newEntity(javaClass.simpleName)
  }

  /**
   * Stays null until _setEntity; it is the only link between this object and storage.
   */
  private var __entity__: TransientEntity? = null

  /**
   * Two wrappers are equal when both have attached entities and those entities are equal; if
   * either is unattached, the inherited equals decides.
   */
  override fun equals(other: Any?): Boolean =
      if (other is DatabaseEntity) {
        val t = __entity__
        val tOther = other.__entity__
        if (t != null && tOther != null) t == tOther else super.equals(other)
      } else false

  /**
   * Kept consistent with equals: an attached wrapper hashes like its entity.
   */
  override fun hashCode(): Int {
    val t = __entity__
    return if (t != null) t.hashCode() else super.hashCode()
  }

  /**
   * Each factory wraps the simple() delegate in a type-specific wrapper through doCreateDelegate.
   */
  open fun <Self : DatabaseEntity> doCreateIntWrapper(initializer: (() -> Int)?): Delegate<Self, Int> = doCreateDelegate {
    IntWrapper(simple())
  }

  open fun <Self : DatabaseEntity> doCreateByteWrapper(initializer: (() -> Byte)?): Delegate<Self, Byte> = doCreateDelegate {
    ByteWrapper(simple())
  }

  open fun <Self : DatabaseEntity> doCreateBooleanWrapper(initializer: (() -> Boolean)?): Delegate<Self, Boolean> = doCreateDelegate {
    BooleanWrapper(simple())
  }

  open fun <Self : DatabaseEntity> doCreateLongWrapper(initializer: (() -> Long)?): Delegate<Self, Long> = doCreateDelegate {
    LongWrapper(simple())
  }

  open fun <Self : DatabaseEntity> doCreateStringWrapper(initializer: (() -> String)?): Delegate<Self, String> = doCreateDelegate {
    StringWrapper(simple())
  }

  /**
   * The nullable variants go through doCreateNullableDelegate, so their delegates carry String?.
   */
  open fun <Self : DatabaseEntity> doCreateStringWrapperNullable(): Delegate<Self, String?> = doCreateNullableDelegate {
    StringWrapperNullable(simple())
  }

  open fun <Self : DatabaseEntity> doCreateTextWrapper(): Delegate<Self, String?> = doCreateNullableDelegate {
    TextWrapper(simple())
  }

  /**
   * Reads the property as Type; an unset (null) value becomes an IllegalStateException that names
   * the property.
   */
  protected inline fun <reified Type : Comparable<*>> getRequiredProperty(name: String) =
      PrimitiveAssociationSemantics.get(entity, name, Type::class.java, null as Comparable<*>?) as Type?
          ?: throw IllegalStateException("Property $name is required")

  /**
   * The same read, but an unset value yields the given default.
   */
  protected inline fun <reified Type : Comparable<*>> getProperty(name: String, default: Type): Type =
      PrimitiveAssociationSemantics.get(entity, name, Type::class.java, null as Comparable<*>?) as Type? ?: default

  /**
   * Returns null when the property is unset.
   */
  protected inline fun <reified Type : Comparable<*>> getProperty(name: String): Type? =
      PrimitiveAssociationSemantics.get(entity, name, Type::class.java, null as Comparable<*>?) as Type?

  protected inline fun <reified Type : Comparable<*>?> setProperty(name: String, value: Type) {
    PrimitiveAssociationSemantics.set(entity, name, value, Type::class.java)
  }

  /**
   * Attaches the backing entity; this must happen before any accessor or delete is used.
   */
  fun _setEntity(entity: TransientEntity) {
    __entity__ = entity
  }

  /**
   * Removes the backing entity through EntityOperations; it throws if none is attached.
   */
  fun delete() {
    EntityOperations.remove(entity)
  }
}
