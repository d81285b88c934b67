// Stand-in for the maker's gap REST framework (jetbrains.gap.filter.query.execute): runs a parsed filter query.
package jetbrains.gap.filter.query.execute

abstract class Executor<T> {
    abstract fun not(operand: T): T
    abstract fun and(left: T, right: T): T
    abstract fun or(left: T, right: T): T
    abstract fun field(name: String, value: String): T
    abstract fun hashValue(value: String): T
    abstract fun text(value: String, phrase: Boolean): T
    abstract fun tuple(name: String, fields: List<Pair<String, String>>): T

    open fun range(name: String, from: String, to: String): T =
        throw UnsupportedOperationException("Field $name has no range")

    companion object {
        const val HASH_FIELD_NAME = "#"
    }
}
