/*
 * Tests for the entity layer on the in-memory store: wrapping raw entities and finding them by id,
 * type mappings, enum lookup and its cache, scalar, text and blob delegates, plain accessors,
 * creation through static constructors, equality and deletion. Every test starts on a fresh store,
 * so entities never leak from one test into the next.
 */
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import javax.ws.rs.NotFoundException
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.helpers.EntityPropertyDelegate
import jetbrains.youtrack.gaprest.db.helpers.EntityPropertyNullableDelegate
import jetbrains.youtrack.gaprest.db.mapping.PairsBasedTypeMapping
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class EntityTest {
    /**
     * openStore replaces the shared store and begins a session on this thread, which newEntity and
     * the static constructors both need.
     */
    @BeforeEach
    fun setUp() {
        openStore()
    }

    // wrapping and finding

    @Test
    fun `an entity is wrapped in a class, and found by its id`() {
        // The raw entity holds summary "Crash" before any wrapper exists, so the read below shows
        // that the wrapper reads its bound entity.
        val entity = newEntity("Issue", "summary" to "Crash")
        assertEquals("Crash", XodusDatabase.wrap(Issue::class, entity).summary)
        // find takes the id in string form, and the wrapper it returns must be bound to the very
        // same entity.
        assertEquals(entity, store.find(Issue::class.java, entity.id.toString())!!.entity)
    }

    @Test
    fun `wrapping needs a constructor with as many parameters as arguments`() {
        // Issue's only constructor takes no parameters, so one extra argument has to fail rather
        // than bind.
        assertThrows<IllegalArgumentException> { XodusDatabase.wrap(Issue::class, newEntity("Issue"), "extra") }
    }

    @Test
    fun `a type mapping wraps by persistent class, its first pair being the super type`() {
        // Each pair maps a persistent class to its wrapper class; the first pair is reported as
        // the super type, and getAllTypes lists the wrappers in pair order.
        val mapping = PairsBasedTypeMapping(IssueImpl::class.java to Issue::class.java, BugImpl::class.java to Bug::class.java)
        assertEquals(IssueImpl::class.java to Issue::class.java, mapping.getSuperType())
        assertEquals(listOf(Issue::class.java, Bug::class.java), mapping.getAllTypes().toList())
        assertTrue(mapping.wrap(newEntity("Bug")) is Bug)
        assertFalse(mapping.wrap(newEntity("Issue")) is Bug)
        // ProjectImpl is registered but appears in no pair, which gives NotFoundException; no
        // class is registered for Task at all, which gives IllegalArgumentException.
        assertThrows<NotFoundException> { mapping.wrap(newEntity("Project")) }
        assertThrows<IllegalArgumentException> { mapping.wrap(newEntity("Task")) }
        assertEquals("Issue", XodusDatabase.getName(IssueImpl::class))
    }

    @Test
    fun `an enum value is found by its constant name, then from the cache, and a removed one is null`() {
        // openStore creates RED without caching it, so the cache starts empty, and after the first
        // find by constant name it holds the entity.
        assertNull(store.getCachedEnumValue("Color", "RED"))
        val red = store.find(Color::class.java, "RED")!!
        assertEquals("RED", red.id)
        assertEquals(red.entity, store.getCachedEnumValue("Color", "RED"))
        assertEquals(red, store.find(Color::class.java, "RED"))
        // No GREEN entity exists, so find fails with this message instead of returning null.
        assertEquals("Instance not created: Color.GREEN",
            assertThrows<IllegalStateException> { store.find(Color::class.java, "GREEN") }.message)
        // After RED is deleted, find gives null even though RED was cached before.
        red.delete()
        assertNull(store.find(Color::class.java, "RED"))
    }

    @Test
    fun `a store without a session on this thread gives none`() {
        // A store whose beginSession was never called has no session on this thread.
        assertEquals("No current session", assertThrows<IllegalStateException> { TransientEntityStoreImpl().getSession() }.message)
    }

    // scalar properties

    @Test
    fun `scalar properties read back what was set, and their defaults when unset`() {
        val issue = XodusDatabase.wrap(Issue::class, newEntity("Issue"))
        // Unset values read as their type's zero (0, 0 as Byte, false, 0L), while the nullable
        // code and the text description read null.
        assertEquals(listOf(0, 0.toByte(), false, 0L, null, null), with(issue) { listOf(votes, priority, resolved, created, code, description) })
        // summary is a non-null String with no default, so reading it before it is set throws.
        assertEquals("Property summary is required", assertThrows<IllegalStateException> { issue.summary }.message)
        issue.votes = 3; issue.priority = 2; issue.resolved = true; issue.created = 5L; issue.code = "X-1"; issue.summary = "Crash"
        assertEquals(listOf(3, 2.toByte(), true, 5L, "X-1", "Crash"), with(issue) { listOf(votes, priority, resolved, created, code, summary) })
        issue.code = null
        assertNull(issue.code)
    }

    @Test
    fun `texts are kept as blobs with their newlines fixed, and the caching one sees a change made in the store`() {
        val issue = XodusDatabase.wrap(Issue::class, newEntity("Issue"))
        // A "\r\n" and a lone "\r" both become "\n" on write, so "a\r\nb\rc" reads back as
        // "a\nb\nc".
        issue.description = "a\r\nb\rc"
        assertEquals("a\nb\nc", issue.description)
        issue.log = "first\r\n"
        assertEquals("first\n", issue.log)
        // The blob is rewritten straight on the entity, past the wrapper; the caching wrapper's
        // next read must still show "second".
        PrimitiveAssociationSemantics.setBlobWithFixedNewlines(issue.entity, "log", "second")
        assertEquals("second", issue.log)
        issue.data = "bytes".byteInputStream()
        assertEquals("bytes", issue.data!!.readBytes().decodeToString())
    }

    /**
     * A plain gap Entity rather than a DatabaseEntity, whose delegates are bound to the entity
     * passed in.
     */
    class Note(entity: TransientEntity) : Entity() {
        override val id = "note"
        var title: String by EntityPropertyDelegate(entity, String::class.java, "title")
        var author: String? by EntityPropertyNullableDelegate(entity, String::class.java, "author")
    }

    @Test
    fun `entity property delegates read and write a property of the entity they were given`() {
        val entity = newEntity("Note")
        val note = Note(entity)
        // The required delegate words its failure as "Field ... is required", unlike the wrapper's
        // "Property ... is required".
        assertEquals("Field title is required", assertThrows<IllegalStateException> { note.title }.message)
        assertNull(note.author)
        note.title = "Plan"; note.author = "ann"
        // Reading the raw entity shows that the delegates wrote the very property names given to
        // them.
        assertEquals(listOf("Plan", "ann"), listOf(entity.getProperty("title"), entity.getProperty("author")))
        note.author = null
        assertNull(note.author)
    }

    /**
     * A wrapper with no persistent class: entityType names its type, and its properties call the
     * base getProperty, setProperty and getRequiredProperty directly.
     */
    class Task : DatabaseEntity() {
        override val entityType get() = "Task"
        var rank: Int?
            get() = getProperty("rank")
            set(value) = setProperty("rank", value)
        val weight get() = getProperty("weight", 1)
        val title get() = getRequiredProperty<String>("title")
    }

    @Test
    fun `a wrapper's own property accessors give the value, a default, or fail when a required one is unset`() {
        val task = XodusDatabase.wrap(Task::class, newEntity("Task"))
        assertNull(task.rank)
        assertEquals(1, task.weight)
        assertEquals("Property title is required", assertThrows<IllegalStateException> { task.title }.message)
        task.rank = 4
        assertEquals(4, task.rank)
    }

    // lifecycle

    @Test
    fun `an MPS wrapper creates its entity through the static constructor with as many parameters`() {
        // One argument selects IssueImpl's one-parameter static constructor, which creates an
        // "Issue" entity with that summary.
        val entity = Issue().constructor("Crash")
        assertEquals("Issue", entity.type)
        assertEquals("Crash", XodusDatabase.wrap(Issue::class, entity).summary)
        assertEquals("Bug", Bug().constructor().type)
        // IssueImpl's static constructor takes one parameter, so a call with none fails with this
        // message.
        assertEquals("Class must have a 'constructor' static method with 0 parameters",
            assertThrows<IllegalArgumentException> { Issue().constructor() }.message)
    }

    @Test
    fun `a plain wrapper creates an entity of its class's name`() {
        val task = XodusDatabase.wrap(Task::class, newEntity("Task"))
        // Task has no persistent class, yet constructor still creates an entity of type "Task".
        assertEquals("Task", task.constructor().type)
    }

    @Test
    fun `wrappers are equal by their bound entity, and deleting removes it`() {
        val entity = newEntity("Issue")
        val issue = XodusDatabase.wrap(Issue::class, entity)
        // Wrappers over the same entity are equal and share a hash code; wrappers over different
        // entities are not equal.
        assertEquals(issue, XodusDatabase.wrap(Issue::class, entity))
        assertEquals(issue.hashCode(), XodusDatabase.wrap(Issue::class, entity).hashCode())
        assertNotEquals(issue, XodusDatabase.wrap(Issue::class, newEntity("Issue")))
        // Two unbound wrappers are not equal, and asking one for its session fails because no
        // entity is bound.
        assertNotEquals(Issue(), Issue())
        assertEquals("Entity is not saved", assertThrows<IllegalStateException> { Issue().session }.message)
        issue.delete()
        assertTrue(EntityOperations.isRemoved(entity))
    }
}
