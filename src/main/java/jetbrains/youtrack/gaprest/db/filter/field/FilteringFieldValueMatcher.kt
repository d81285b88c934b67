/*
 * Pairs a match verdict with the value that goes with it.
 */
package jetbrains.youtrack.gaprest.db.filter.field

data class FilteringFieldValueMatcher<Value>(val matches: Boolean, val value: Value)
