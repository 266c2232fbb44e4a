/*
 * Checks support tickets from the account tab. The new-ticket dialog must refuse empty fields and
 * create nothing, and only then accept a subject and message. In the chat, a text and a photo are
 * sent, and one message is made to fail through answering, which must still show after later
 * reloads. An admin reply added on the server must appear with no user action. The ticket is then
 * closed from the top-bar menu and reopened.
 */
package com.lorraren.app.features

import android.content.DialogInterface
import com.lorraren.app.AppTest
import com.lorraren.app.design.GlassIconButton
import com.lorraren.app.features.profile.AccountFragment
import com.lorraren.app.features.support.SupportListFragment
import com.lorraren.app.features.support.TicketChatFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Job 22: a ticket is created (an empty one is refused), text and a photo are sent, the admin's reply
 *  appears live, and the ticket is closed and reopened. */
class AccountSupportTest : AppTest() {

    @Test
    fun ticketChatReplyCloseReopen() {
        val email = launchSignedIn()
        val userId = server.state.user(email)!!.id
        click("Compte")
        waitUntil { current() is AccountFragment }
        click("Support client")
        waitUntil { current() is SupportListFragment && findText("Aucune demande") != null }

        click("Nouvelle demande")
        // Confirming with empty fields must show the subject error and create no ticket, while the
        // dialog stays open so the same fields can be filled and confirmed again.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNotNull(findText("Indiquez l'objet"))
        assertTrue(server.state.tickets.values.none { it.userId == userId })
        field("Objet").setText("Livraison en retard")
        field("Message").setText("Ma commande n'est pas arrivee")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { current() is TicketChatFragment && findText("Ma commande n'est pas arrivee") != null }
        // single asserts that one ticket exists for this user after the refused attempt.
        val ticket = server.state.tickets.values.single { it.userId == userId }
        assertEquals("Livraison en retard", ticket.subject)

        // The chat's binding gives direct access to its input, send, attach and reopen views.
        val chat = screen<TicketChatFragment>()
        chat.b.input.setText("Commande du matin")
        click(chat.b.send)
        waitUntil { ticket.messages.any { it.message == "Commande du matin" } }
        // A message the server refuses stays on screen through the reloads that follow.
        val toasts = ShadowToast.shownToastCount()
        // Only this ticket's messages path answers 500 while the block runs; the rest goes to the
        // normal dispatcher, which is restored afterward. A new toast marks the refusal as shown.
        answering("/api/support/tickets/${ticket.id}/messages", { _, _ -> MockResponse().setResponseCode(500) }) {
            chat.b.input.setText("Message perdu")
            click(chat.b.send)
            waitUntil { ShadowToast.shownToastCount() > toasts }
        }
        // The attach button starts the picker that pickImage answers.
        click(chat.b.attach)
        pickImage()
        // Sent, and reloaded in place of the pending bubble.
        waitUntil { ticket.messages.any { it.attachmentUrl != null } && findText("📷 Photo") == null }

        // The reply is written on the server only, so the chat must fetch it by itself.
        server.adminReply(ticket.id, "Nous verifions avec le livreur")
        waitUntil { findText("Nous verifions avec le livreur") != null }
        // The refused message must survive the reloads caused by the photo and the reply.
        assertNotNull(findText("Message perdu"))

        // The last GlassIconButton in the top bar opens the menu that holds the close entry.
        click(viewsUnder(chat.b.topBar).filterIsInstance<GlassIconButton>().last())
        popupItem("Fermer la demande")
        // Closing must set the server status and swap the input for the reopen button; reopening
        // reverses both.
        waitUntil { ticket.status == "closed" && chat.b.reopen.isShown }
        click(chat.b.reopen)
        waitUntil { ticket.status != "closed" && chat.b.input.isShown }
    }
}
