package app.core

import android.content.Context
import app.contacts.FavouriteLink
import com.fentaza.chiami.ui.LinksActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkStoreTest {
    private val activity = Robolectric.buildActivity(LinksActivity::class.java).get()

    @Test
    fun linksRoundTripWithoutBlankUrlsAndWithTheUrlForABlankTitle() {
        // The link whose URL is one space is dropped, and the one whose title is blank takes its
        // URL as the title.
        LinkStore.saveLinks(activity, arrayListOf(FavouriteLink("News", "https://news.example"),
            FavouriteLink(" ", "https://bank.example"), FavouriteLink("Empty", " ")))
        assertEquals(listOf(FavouriteLink("News", "https://news.example"), FavouriteLink("https://bank.example", "https://bank.example")),
            LinkStore.loadLinks(activity))

        // The unterminated "[" cannot be parsed, and the load gives an empty list instead of
        // throwing.
        activity.getSharedPreferences("chiami_links", Context.MODE_PRIVATE).edit().putString("links", "[").commit()
        assertEquals(emptyList<FavouriteLink>(), LinkStore.loadLinks(activity))
    }

    @Test
    fun normalizeUrlAcceptsOnlyWebAddresses() {
        assertEquals("https://news.example/today", LinkStore.normalizeUrl("  news.example/today "))
        assertEquals("HTTP://News.Example", LinkStore.normalizeUrl("HTTP://News.Example"))
        assertEquals("https://localhost:8080", LinkStore.normalizeUrl("localhost:8080"))
        assertNull(LinkStore.normalizeUrl("ftp://files.example"))
        assertNull(LinkStore.normalizeUrl("javascript:alert(1)"))
        // A line break inside the address rejects it, even after trimming the ends.
        assertNull(LinkStore.normalizeUrl("news.example\n/x"))
        assertNull(LinkStore.normalizeUrl("https://.example"))
        assertNull(LinkStore.normalizeUrl(" "))
    }
}
