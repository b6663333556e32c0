/*
 * Drives ImageTask directly inside a MainActivity opened on one shop, and checks the image file
 * and its LASTMODIFIED row after each load. The steps build on one another: the first load creates
 * both the file and the row, and later steps overwrite the file, delete it, or store an older date
 * to show when a download is skipped or repeated. Every load waits with awaitLoaded, so the file
 * is complete before it is read. Bytes are decoded as ISO-8859-1, which maps each byte to one
 * char, so the PNG signature can be matched as a string.
 */
package ru.alrafen.starlinestore.db;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import ru.alrafen.in.net.image.ImageReceiver;
import ru.alrafen.in.net.image.ImageTask;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.AppTestRunner;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.Screens;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Image files of the shop screens: named from the URL, downloaded again only when the server's
 * Last-Modified differs from the one kept in the LASTMODIFIED table or the file is gone.
 */
@RunWith(AppTestRunner.class)
public class ImageFileTest {

    private static final String URL = "http://images.example/photos/tmodel_check_small.png";

    /**
     * The receiver gets the id -2 and null views, and the same url is given to both the receiver
     * and the task.
     */
    private static void load(MainActivity main, String url) {
        // as a view's image is loaded (-2: the shop's mini logo, which needs no view)
        new ImageTask(main, new ImageReceiver(main, -2, null, null, url), R.string.loading, url).execute();
        Screens.awaitLoaded();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    public void imageIsDownloadedOnceWhileItsFileAndDateAreKept() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("SID", "c7p3x8wa");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.awaitLoaded();

        // the task names the file from the whole URL, the connection from its path: one name
        File file = new File(main.urlToFullImagePath(URL));
        // The full URL and its bare path map to the same file, so a file written under one name is
        // found under the other.
        assertEquals(file.getPath(), main.urlToFullImagePath("/photos/tmodel_check_small.png"));
        // Deleting first turns the first load into a real download, even if an earlier run left
        // the file behind.
        file.delete();
        load(main, URL);
        assertTrue(read(file).startsWith("\u0089PNG"));
        // Rows are keyed by file name alone; exactly one row shows the server's date was stored
        // once.
        List<FileItem> rows = new LastModifiedDBFacade().getRecords("FILENAME = ?", new String[]{file.getName()}, null);
        assertEquals(1, rows.size());
        assertEquals("Thu, 01 Jan 2015 00:00:00 GMT", rows.get(0).getLastModified());

        // same date and the file still there: the local copy is kept
        FileOutputStream out = new FileOutputStream(file);
        // Content the server never sends, so finding it unchanged after the load proves nothing
        // was downloaded.
        out.write("local".getBytes("ISO-8859-1"));
        out.close();
        load(main, URL);
        assertEquals("local", read(file));

        // a file deleted meanwhile is downloaded again
        file.delete();
        load(main, URL);
        assertTrue(read(file).startsWith("\u0089PNG"));

        // a date that differs from the kept one loads the image anew
        FileItem older = new FileItem();
        older.setFilename(file.getName());
        older.setLastModified("Wed, 31 Dec 2014 00:00:00 GMT");
        // Storing an earlier date for this file makes the server's date differ from the kept one.
        new LastModifiedDBFacade().insertObject(older);
        out = new FileOutputStream(file);
        out.write("local".getBytes("ISO-8859-1"));
        out.close();
        load(main, URL);
        // Any content other than the marker shows the file was downloaded again, and the row is
        // then expected to hold the server's date once more.
        assertFalse(read(file).equals("local"));
        assertEquals("Thu, 01 Jan 2015 00:00:00 GMT",
                new LastModifiedDBFacade().getRecords("FILENAME = ?", new String[]{file.getName()}, null).get(0).getLastModified());

        // an image the server sends with no date is downloaded all the same
        String live = "http://images.example/live/tmodel_check_small.png";
        File liveFile = new File(main.urlToFullImagePath(live));
        // With no date to compare or store, the only check is that a PNG arrives.
        load(main, live);
        assertTrue(read(liveFile).startsWith("\u0089PNG"));
    }
}
