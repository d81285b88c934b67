/*
 * Extension helpers that turn raw store entities into typed DatabaseEntity wrappers through
 * XodusDatabase.wrap. A shortcut also reaches an entity's query engine.
 */
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlin.ReplaceWith
import kotlin.jvm.JvmName

/**
 * Deprecated and private; it wraps exactly as ktNotNullable does.
 */
@Deprecated("Use kt instead", replaceWith = ReplaceWith("this.kt<Type>()"))
private inline fun <reified Type : DatabaseEntity> Entity.ktNotNull(): Type =
        XodusDatabase.wrap(Type::class.java, this)

@JvmName("ktNotNullable")
private inline fun <reified Type : DatabaseEntity> Entity.ktNotNullable(): Type =
        XodusDatabase.wrap(Type::class.java, this)

/**
 * The reified type is captured here and handed to the Class-based overload below.
 */
private inline fun <reified Type : DatabaseEntity> Entity?.kt(): Type? =
        this.kt(Type::class.java)

/**
 * A null receiver yields null without calling wrap.
 */
fun <Type : DatabaseEntity> Entity?.kt(clazz: Class<Type>): Type? =
        this?.let { XodusDatabase.wrap(clazz, it) }

/**
 * Reads the engine from the store that owns the wrapped entity.
 */
val DatabaseEntity.queryEngine: QueryEngine get() = this.entity.store.queryEngine
