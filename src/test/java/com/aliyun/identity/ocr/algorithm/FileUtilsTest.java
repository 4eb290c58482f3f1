/*
 * Checks FileUtils against Robolectric's external storage. getFilePaths copies an asset folder
 * into xmodels/<folder> and returns the absolute paths of the copies. getFileContent reads a file
 * as text and gives "" for a missing one. mkDir creates missing parents and is also true for a
 * folder that already exists, and saveFile writes bytes after creating any missing parent folders.
 */
package com.aliyun.identity.ocr.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void getFilePathsCopiesTheAssetFolderToExternalStorage() {
        String[] paths = FileUtils.getFilePaths(RuntimeEnvironment.getApplication(), "ocr");
        // Listing order is not fixed, so the paths are sorted; "1_model" sorts before
        // "5_config.json".
        Arrays.sort(paths);
        File folder = new File(Environment.getExternalStorageDirectory(), "xmodels/ocr");
        assertArrayEquals(new String[] {new File(folder, "1_model").getAbsolutePath(),
                new File(folder, "5_config.json").getAbsolutePath()}, paths);
        // The trailing newline is kept, and this first line, ocr-text, is the label that OCR hits
        // carry.
        assertEquals("ocr-text\n", FileUtils.getFileContent(paths[0]));
        assertTrue(FileUtils.getFileContent(paths[1]).startsWith("{"));
    }

    @Test
    public void getFileContentOfAMissingFileIsEmpty() {
        assertEquals("", FileUtils.getFileContent("/missing/file.txt"));
    }

    @Test
    public void mkDirMakesMissingParentsAndSaveFileWritesIntoThem() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "new/nested/folder");
        assertTrue(FileUtils.mkDir(folder));
        assertTrue(folder.isDirectory());
        // A second call on an existing folder still returns true.
        assertTrue(FileUtils.mkDir(folder));
        File saved = new File(folder, "roi.png");
        new FileUtils().saveFile(saved.getPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));

        File unmade = new File(Environment.getExternalStorageDirectory(), "unmade/roi.png");
        // The parent folder "unmade" does not exist yet; saveFile creates it and reports success.
        assertTrue(new FileUtils().saveFile(unmade.getPath(), new byte[] {4}));
        assertArrayEquals(new byte[] {4}, Files.readAllBytes(unmade.toPath()));
    }
}
