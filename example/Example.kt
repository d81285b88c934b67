// Example: a small ticket tracker on the in-memory store of stubs/, going once through what the library does.
// It does the REST host's part itself, calling the resources directly. Run it as the README says.
@file:Suppress("UNCHECKED_CAST")

package example

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import javax.ws.rs.NotFoundException
import jetbrains.exodus.query.PropertyEqual
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.*
import jetbrains.youtrack.gaprest.db.filter.EntityQueryContext
import jetbrains.youtrack.gaprest.db.filter.EntitySequenceExecutor
import jetbrains.youtrack.gaprest.db.filter.field.StringPropertyFilteringFieldPattern
import jetbrains.youtrack.gaprest.db.helpers.*
import jetbrains.youtrack.gaprest.db.resource.*
import kotlin.reflect.KMutableProperty1

/** The store that the MPS classes' static constructors use, as a host's service locator would give it. */
lateinit var store: TransientEntityStoreImpl

// The MPS persistent classes: entity types "Ticket", "Person" and "Status".
class TicketImpl : BasePersistentClassImpl() {
    companion object {
        @JvmStatic
        fun constructor() = store.getSession().newEntity("Ticket")
    }
}

class PersonImpl : BasePersistentClassImpl() {
    companion object {
        @JvmStatic
        fun constructor() = store.getSession().newEntity("Person")
    }
}

/**
 * Status has no static constructor. Its values are created and cached in main instead.
 */
class StatusImpl : BasePersistentClassImpl()

// The wrapper classes a user of the library writes.
class Ticket : MpsDatabaseEntity() {
    override val mpsClass: TicketImpl get() = TicketImpl()
    var title: String by doCreateStringWrapper(null)
    var votes: Int by doCreateIntWrapper(null)
    var owner: Person? by directed(Person::class)
    var status: Status? by directed_enum(Status::class)
    var watchers by directed_many(Person::class)
}

open class Person : MpsDatabaseEntity() {
    override val mpsClass: PersonImpl get() = PersonImpl()
    var name: String by doCreateStringWrapper(null)
    var owned by virtual(Ticket::class, "owner")
}

open class Status : EnumEntity() {
    override val mpsClass: StatusImpl get() = StatusImpl()
}

fun main() {
    // Set the store before anything calls TicketImpl.constructor() or PersonImpl.constructor(),
    // because both read it.
    store = TransientEntityStoreImpl()
    // Every getSession() below needs a session on this thread. Without one it throws "No current
    // session".
    val session = store.beginSession()
    listOf(TicketImpl(), PersonImpl(), StatusImpl()).forEach(store::registerPersistentClass)
    for (name in listOf("OPEN", "DONE")) {
        val value = session.newEntity("Status")
        // An enum value is known by this constant name. store.find(Status::class.java, "OPEN")
        // looks it up by that name.
        PrimitiveAssociationSemantics.set(value, "__ENUM_CONST_NAME__", name)
        // The value is cached here. EntityTest shows find also fills this cache the first time it
        // finds a value by name.
        store.setCachedEnumValue("Status", name, value)
    }
    val provider = object : GapStoreProvider {
        override fun getCurrentStore() = store
    }
    val tickets = XodusRootEntitySequenceResource(provider, TicketImpl::class.java to Ticket::class.java)

    // create through the root resource, which calls TicketImpl.constructor(); scalar properties
    val ticket = tickets.doCreate(Ticket()) as Ticket
    // doCreate has already bound the wrapper, so these setters write to the new entity.
    ticket.title = "Login fails"
    ticket.votes = 3
    println("Created ${ticket.entityType} ${ticket.id}: '${ticket.title}', ${ticket.votes} votes")

    // wrap and find
    val ann = XodusDatabase.wrap(Person::class, PersonImpl.constructor()).apply { name = "Ann" }
    // find takes the id as a string. The two wrappers are equal because they are bound to the same
    // entity.
    val found = store.find(Ticket::class.java, ticket.id)!!
    println("Found ${found.id} again: '${found.title}', equal to the first wrapper: ${found == ticket}")

    // to-one links; a to-many collection, and the virtual one that follows the owner link back
    ticket.owner = ann
    // The status is looked up by its constant name. Below, watchers is cast to MutableCollection,
    // as LinkTest does, to add to it.
    ticket.status = store.find(Status::class.java, "OPEN")
    (ticket.watchers as MutableCollection<DatabaseEntity>).add(ann)
    println("Owner ${ticket.owner?.name}, status ${ticket.status?.id}")
    // owned is virtual: it holds the tickets whose owner link points to Ann, so it has the ticket
    // without anything being added to it.
    println("${ticket.watchers.size} watcher(s); Ann owns ${(ann.owned.single() as Ticket).title}")

    // a filter query on the title
    val engine = store.queryEngine
    val context = EntityQueryContext.new_(engine) {
        field("Title") {
            // When the pattern matches a value, the block runs the query. The pattern only matches
            // titles that Ticket entities already have.
            case_(StringPropertyFilteringFieldPattern(engine, "Ticket", Ticket::title, "titles")) { engine.query("Ticket", PropertyEqual("title", it)) }
        }
    }
    // Field names are looked up whatever their case, so "TITLE" finds "Title". The prefix "Lo"
    // suggests ["Login fails"].
    val titles = context.fieldNameContext.getFieldValueContext("TITLE").getNameOptions("Lo").map { it.name }
    // The lowercase "title" still finds the "Title" field. The count here is 1.
    val matching = EntitySequenceExecutor("Ticket", context, engine).field("title", "Login fails").count()
    println("Titles starting with 'Lo': $titles; tickets titled 'Login fails': $matching")

    // the root collection
    println("All tickets: ${tickets.applySecurity(tickets.getAll()).map { (it as Ticket).title }.toList()}")

    // the owner's and the status's sub-resources find their targets
    val ownerLink = ChildLinkResourceFactory<Ticket, Person>().getSubResourceForEntity(ticket,
        Ticket::owner as KMutableProperty1<Ticket, Person>, LinkMetaData(null, null)) as ChildLinkResource<Ticket, Person>
    val statusLink = EnumResourceFactory<Ticket, Status>().getSubResourceForEntity(ticket,
        Ticket::status as KMutableProperty1<Ticket, Status>, LinkMetaData(null, null)) as EnumResource<Ticket, Status>
    // The enum link finds its value by the id of the Status it is given.
    val done = statusLink.doFind(object : Status() { override val id = "DONE" })
    println("The owner link finds ${ownerLink.doFind(ann)?.name}; the status link finds ${done?.id}")

    // delete through the root resource
    tickets.doDelete(ticket)
    // Once deleted, the ticket cannot be fetched by its id, and getElementById throws
    // NotFoundException.
    val gone = try { tickets.getElementById(ticket.id); "still there" } catch (e: NotFoundException) { "404" }
    println("Deleted; ${tickets.getAll().count()} ticket(s) left, and asking for it again gives $gone")
}
