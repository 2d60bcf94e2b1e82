/*
 * Checks the rules AudioDB and PDFDB apply when storing and reading catalogue rows, working on the
 * databases directly with no screen involved.
 */
package com.jaltalix.mumineendownloads.DB;

import static org.junit.Assert.assertEquals;

import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.Model.PDFItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    private final AudioDB audio = new AudioDB(RuntimeEnvironment.getApplication());

    private static List<String> titles(ArrayList<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : items) {
            // Each entry reads title:size:tempid, where tempid shows the row's position in the
            // returned list.
            titles.add(item.getTitle() + ":" + item.getSize() + ":" + item.getTempid());
        }
        return titles;
    }

    @Test
    public void addNormalisesTitleSourceAndAlbumKeys() {
        audio.Add(new AudioItem("sURAH fATIHA", "Quran114", "http://host/surah%20fatiha.mp3", "3", 60, "p"));
        audio.Add(new AudioItem("SURAH FATIHA", "Quran114", "http://host/other.mp3", "4", 60, "p"));
        audio.Add(new AudioItem("Sipaara", "Quran30", "s", "1", 60, ""));
        audio.Add(new AudioItem("Salaam", "rasa", "s", "1", 60, ""));
        audio.Add(new AudioItem("Other", "Marasiya", "s", "1", 60, ""));

        // Both Fatiha rows normalise to "Surah fatiha", so only the first is kept, with its source
        // URL-decoded; "Quran114" and "Quran30" become the display album names.
        ArrayList<AudioItem> surah = audio.RetrieveItems("Quran (Surah)", 0);
        assertEquals(1, surah.size());
        assertEquals("Surah fatiha", surah.get(0).getTitle());
        assertEquals("http://host/surah fatiha.mp3", surah.get(0).getSource());
        assertEquals(1, audio.RetrieveItems("Quran (Sipaara)", 0).size());
        assertEquals(1, audio.RetrieveItems("Rasa", 0).size());
        // Album "rasa" is stored as "Rasa", so the lowercase name finds nothing.
        assertEquals(0, audio.RetrieveItems("rasa", 0).size());
        assertEquals(1, audio.RetrieveItems("Marasiya", 0).size());
    }

    @Test
    public void retrieveSortsByTitleOrNumericSize() {
        audio.Add(new AudioItem("b", "Marasiya", "s", "9", 60, ""));
        audio.Add(new AudioItem("a", "Marasiya", "s", "10", 60, ""));
        audio.Add(new AudioItem("c", "Marasiya", "s", "2", 60, ""));

        // Titles are capitalised on the way in. Codes 0 and 3 sort by title; 1 and 2 sort by size
        // read as a number, so "10" follows "9" where text order would put it before "2".
        assertEquals(List.of("A:10:0", "B:9:1", "C:2:2"), titles(audio.RetrieveItems("Marasiya", 0)));
        assertEquals(List.of("C:2:0", "B:9:1", "A:10:2"), titles(audio.RetrieveItems("Marasiya", 1)));
        assertEquals(List.of("C:2:0", "B:9:1", "A:10:2"), titles(audio.RetrieveItems("Marasiya", 2)));
        assertEquals(List.of("A:10:0", "B:9:1", "C:2:2"), titles(audio.RetrieveItems("Marasiya", 3)));
    }

    @Test
    public void pdfAlbumQuran30IsStoredAsSipaaraAndTitlesStayUnique() {
        PDFDB pdf = new PDFDB(RuntimeEnvironment.getApplication());
        pdf.Add(new PDFItem("Sipaara 1", "s", "Quran30", "10"));
        // The same title under another album is not added, since titles stay unique across albums,
        // so "Other" ends up holding only "Dua".
        pdf.Add(new PDFItem("Sipaara 1", "t", "Other", "20"));
        pdf.Add(new PDFItem("Dua", "s", "Other", "10"));

        assertEquals("s", pdf.RetrieveItems("Quran (Sipaara)").get(0).getSource());
        assertEquals(0, pdf.RetrieveItems("Quran30").size());
        assertEquals(1, pdf.RetrieveItems("Other").size());
    }
}
