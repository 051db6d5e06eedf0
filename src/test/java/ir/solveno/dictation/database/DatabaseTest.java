/*
 * Calls the static store methods of Label, Document and DateDb directly, without any UI. Label is
 * looked up by its text, and DateDb removal is checked. Document listing is filtered by user,
 * status page and text, then sorted by a named column and direction. Each test clears its own user
 * or id first so the results hold only what it puts.
 */
package ir.solveno.dictation.database;

import ir.solveno.dictation.controller.enums.Page;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class DatabaseTest {

    @Test
    void labelIsFoundByItsText() {
        Label.put(new Label(71, 9, "کار"));
        assertEquals(71, Label.get("کار").getId());
        // Text that was never stored gives null.
        assertNull(Label.get("هیچ"));
    }

    @Test
    void documentSearchFiltersByUserStatusAndTextAndSorts() {
        long user = 42;
        Document.removeAll(user);
        Document.put(document(1001, user, "ب نامه", "متن اول", 0, 1000));
        Document.put(document(1002, user, "الف نامه", "متن دوم", 0, 2000));
        // Status 1 is listed under ARCHIVE and status 0 under NORMAL, as the searches below show.
        Document.put(document(1003, user, "گزارش", "نامه بایگانی", 1, 3000));
        // This document matches the word but belongs to user 43, so user 42's results must exclude
        // it.
        Document.put(document(1004, 43, "نامه دیگری", "", 0, 4000));

        // The word matches the titles of 1001 and 1002 and the text of 1003, but 1003 has status 1
        // and is left out of NORMAL.
        assertEquals(List.of("الف نامه", "ب نامه"), titles(Document.search(user, "نامه", "title", "ascending", Page.NORMAL)));
        // 1002 was updated at 2000 and 1001 at 1000, so descending order puts 1002 first.
        assertEquals(List.of("الف نامه", "ب نامه"), titles(Document.search(user, "نامه", "updated_at", "descending", Page.NORMAL)));
        assertEquals(List.of("گزارش"), titles(Document.search(user, "بایگانی", "title", "ascending", Page.ARCHIVE)));
        assertTrue(Document.search(user, "بایگانی", "title", "ascending", Page.TRASH).isEmpty());
        // The main list sorts the same way as the search.
        assertEquals(List.of("الف نامه", "ب نامه"), titles(Document.getAll(user, "title", "ascending", Page.NORMAL)));
        // 1001 was created at 1000 and 1002 at 2000, so ascending creation order reverses the
        // title order.
        assertEquals(List.of("ب نامه", "الف نامه"), titles(Document.getAll(user, "creation_date", "ascending", Page.NORMAL)));
    }

    @Test
    void syncDateIsRemovedOnlyWhereStored() {
        // Removing an id that may not be stored must not fail, and the later remove must delete
        // the stored row.
        DateDb.remove(4242);
        DateDb.put(new DateDb(0, 4242, "user", new Date()));
        DateDb.remove(4242);
        assertNull(DateDb.get(4242));
    }

    private static Document document(long id, long user, String title, String text, int status, long updated) {
        // Both dates come from updated, so update order and creation order agree; the text fills
        // the HTML body and two other fields.
        return new Document(id, "uuid-" + id, user, title, "<p>" + text + "</p>", text, null, text,
                new Date(updated), new Date(updated), null, null, 2, status, false, false, new ArrayList<>());
    }

    private static List<String> titles(List<Document> documents) {
        return documents.stream().map(Document::getTitle).collect(Collectors.toList());
    }
}
