/*
 * Tests for the filter layer: a query context built from named fields and hash cases, each case
 * pairing a value pattern with a query, and an executor that turns field, hash and boolean
 * searches into sets of Issue entities. setUp opens a fresh store holding two issues and a project
 * that shares a summary with one of them, then rebuilds the context and the executor over that
 * store's engine.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.PropertyEqual
import jetbrains.gap.filter.query.context.NameContext
import jetbrains.youtrack.gaprest.db.filter.EntityQueryContext
import jetbrains.youtrack.gaprest.db.filter.EntitySequenceExecutor
import jetbrains.youtrack.gaprest.db.filter.field.ConstFilteringFieldValuePattern
import jetbrains.youtrack.gaprest.db.filter.field.StringPropertyFilteringFieldPattern
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class FilterTest {
    private lateinit var crash: Entity
    private lateinit var hang: Entity
    private lateinit var context: EntityQueryContext
    private lateinit var executor: EntitySequenceExecutor

    /**
     * This is a getter rather than a stored value, because every setUp replaces the shared store
     * and, with it, the engine.
     */
    private val engine get() = store.queryEngine
    private fun issues(property: String, value: Comparable<*>?) = engine.query("Issue", PropertyEqual(property, value))
    private fun summaries() = StringPropertyFilteringFieldPattern(engine, "Issue", Issue::summary, "summaries")

    @BeforeEach
    fun setUp() {
        openStore()
        // Only crash is resolved, so the "Fixed" case tells the two issues apart.
        crash = newEntity("Issue", "summary" to "Crash", "code" to "C-1", "resolved" to true)
        hang = newEntity("Issue", "summary" to "Hang", "code" to "C-2")
        // This Project shares crash's summary, yet no result below includes it, because every
        // query and pattern is on type Issue.
        newEntity("Project", "summary" to "Crash")
        context = EntityQueryContext.new_(engine) {
            field("Summary") { case_(summaries()) { issues("summary", it) } }
            field("State") {
                case_(ConstFilteringFieldValuePattern("Fixed", "resolved issues")) { issues("resolved", true) }
                // "Any" and "anything" share the prefix "an", and both return every Issue.
                case_(ConstFilteringFieldValuePattern("Any", "every issue")) { engine.queryGetAll("Issue") }
                case_(ConstFilteringFieldValuePattern("anything", "every issue again")) { engine.queryGetAll("Issue") }
            }
            // The hash query uppercases the value, so "c-1", which the const pattern matches in
            // any case, still finds code "C-1".
            hash { case_(ConstFilteringFieldValuePattern("C-1", "code")) { issues("code", it.uppercase()) } }
        }
        executor = EntitySequenceExecutor("Issue", context, engine)
    }

    @Test
    fun `a query context built with fields and hash values filters entities`() {
        // Field names match in any case, so "summary" reaches the Summary field.
        assertEquals(listOf(crash), executor.field("summary", "Crash").toList())
        assertEquals(listOf(crash), executor.hashValue("c-1").toList())
        assertEquals(listOf(crash), executor.and(executor.field("State", "fixed"), executor.field("Summary", "Crash")).toList())
    }

    @Test
    fun `field names are looked up and suggested whatever their case`() {
        val names = context.fieldNameContext
        assertTrue(names.isValid("SUMMARY"))
        assertFalse(names.isValid("Owner"))
        // Options come back in name order, not in declaration order: "S" gives State before
        // Summary.
        assertEquals(listOf("State", "Summary"), names.getNameOptions("S").map { it.name })
        assertEquals(listOf("State"), names.getNameOptions("st").map { it.name })
        assertEquals("Summary", names.getFilteringField("sUmMaRy")!!.name)
        assertNull(names.getFilteringField("Owner"))
        // An unknown field has no filtering field, and its value context is DUMMY instead of null.
        assertEquals(NameContext.DUMMY, names.getFieldValueContext("Owner"))
        val state = names.getFieldValueContext("state")
        assertTrue(state.isValid("FIXED"))
        assertFalse(state.isValid("Open"))
        assertEquals(listOf("Any", "anything"), state.getNameOptions("an").map { it.name })
        // The builder added no primary, identity or range fields, so all three lists are empty.
        assertEquals(emptyList<String>(), context.primaryFields + context.identityFields + context.rangeFields)
    }

    @Test
    fun `a const pattern matches its value in any case and suggests it for a prefix`() {
        val pattern = ConstFilteringFieldValuePattern("Fixed", "resolved issues")
        assertTrue(pattern.matcher("fIXED").matches)
        // A prefix of the constant does not match, and neither does null; only the whole value, in
        // any case, matches.
        assertFalse(pattern.matcher("Fix").matches)
        assertFalse(pattern.matcher(null).matches)
        assertEquals(listOf("Fixed"), pattern.suggest("fi").map { it.name }.toList())
        assertEquals(emptyList<String>(), pattern.suggest("x").map { it.name }.toList())
    }

    @Test
    fun `a string property pattern matches the values that entities of its type have and suggests them`() {
        val pattern = summaries()
        assertTrue(pattern.matcher("Hang").matches)
        assertFalse(pattern.matcher("Freeze").matches)
        assertEquals(listOf("Crash"), pattern.suggest("Cr").map { it.name }.toList())
        // An empty prefix suggests every Issue summary, and the Project's "Crash" is absent.
        assertEquals(listOf("Crash", "Hang"), pattern.suggest("").map { it.name }.toList())
        assertEquals("summaries", pattern.suggest("H").single().group)
        // The trailing lambda narrows the entities that the pattern sees, so dropping hang removes
        // "Hang" from both matching and suggestions.
        val secured = StringPropertyFilteringFieldPattern(engine, "Issue", Issue::summary, "summaries") { it.filter { e -> e != hang } }
        assertFalse(secured.matcher("Hang").matches)
        assertEquals(listOf("Crash"), secured.suggest("").map { it.name }.toList())
        // The context's Summary field was built on the unnarrowed pattern, so it still finds hang.
        assertEquals(listOf(hang), context.fieldNameContext.getFilteringField("Summary")!!.filter("Hang").toList())
    }

    @Test
    fun `a field's filter is the union of every case that matches the value`() {
        val state = context.fieldNameContext.getFilteringField("State")!!
        // "any" matches both "Any" and "anything", and the field's result is the union of both
        // queries.
        assertEquals(setOf(crash, hang), state.filter("any").toSet())
        assertEquals(listOf(crash), state.filter("Fixed").toList())
        // A value that no case matches gives an empty result, not an error.
        assertEquals(emptyList<Entity>(), state.filter("Open").toList())
    }

    @Test
    fun `the executor combines sets of one entity type, and finds nothing for an unknown field, text or tuple`() {
        val fixed = executor.field("State", "Fixed")
        // not is taken against all Issue entities, so the complement of the resolved set is hang
        // alone.
        assertEquals(listOf(hang), executor.not(fixed).toList())
        assertEquals(setOf(crash, hang), executor.or(fixed, executor.field("Summary", "Hang")).toSet())
        assertEquals(emptyList<Entity>(), executor.and(fixed, executor.not(fixed)).toList())
        // An unknown field, an unmatched value, a text search and a tuple search each give an
        // empty result.
        assertEquals(emptyList<Entity>(), executor.field("Owner", "ann").toList())
        assertEquals(emptyList<Entity>(), executor.field("Summary", "Freeze").toList())
        assertEquals(emptyList<Entity>(), executor.text("Crash", false).toList())
        assertEquals(emptyList<Entity>(), executor.tuple("pair", listOf("a" to "b")).toList())
    }
}
