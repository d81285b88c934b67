/*
 * Marks entities that are identified by a stored enum-constant-name property.
 */
package jetbrains.youtrack.gaprest.db

interface EnumDatabaseEntity {
  val enumConstantName: String get() = "__ENUM_CONST_NAME__"
}
