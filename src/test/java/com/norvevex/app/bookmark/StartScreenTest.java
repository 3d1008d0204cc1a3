/*
 * Checks the main screen on a first start and on a second start. The first start launches
 * TooltipActivity and shows only the two fixed drawer rows and the no-bookmark message. Folders
 * and bookmarks are then written directly through DBFolder and MainActivity.addUserApp. A fresh
 * start after that launches nothing, lists the folders after the fixed rows, and shows tiles in
 * place of the message.
 */
package com.norvevex.app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblWebsites;

import java.util.Arrays;

import org.junit.Test;

public class StartScreenTest extends AppCase {

    @Test
    public void firstScreenShowsFoldersAndTilesAndTheTooltipOnlyOnce() {
        MainActivity first = startMain();
        assertEquals(TooltipActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("All Bookmarks", title(first));
        assertEquals(Arrays.asList("Create New Folder", "All Bookmarks"), drawerRows(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.id_tv_no_bookmark_added).getVisibility());

        DBFolder db = new DBFolder(first);
        db.open();
        // insert returns the new row id, which becomes the folder id of the Docs bookmark; Example
        // uses folder id 0 and so belongs to no created folder.
        int work = (int) db.insert(new TblFolder("Work"));
        db.insert(new TblFolder("Travel"));
        db.close();
        MainActivity.addUserApp(first, new TblWebsites(0, "Example", "example.org", 0, 0));
        MainActivity.addUserApp(first, new TblWebsites(work, "Docs", "http://docs.example.com", 0, 0));

        MainActivity second = startMain();
        // The second start launches no activity, so the tooltip appears on the first start only.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals(Arrays.asList("Create New Folder", "All Bookmarks", "Work", "Travel"), drawerRows(second));
        assertEquals(View.GONE, second.findViewById(R.id.id_tv_no_bookmark_added).getVisibility());
        // Docs, in Work, is shown on the All Bookmarks grid too, and the tiles come in reverse
        // order of insertion.
        assertEquals(Arrays.asList("Docs", "Example"), tiles(second));
    }
}
