package com.Welnonex.collaboration;

import android.Manifest;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.SSlCloudManagerForCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gateway.Gateway;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway: from the session home's Cloud tile, the folder grid of the
 * gateway's cloud folders, a folder's file list over TLS 5555, a subfolder and back, downloads.
 * The stand-in serves a copy of its cloud folder (stubs/gateway/cloud), which a test may change.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GatewayCloudTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Gateway gateway;
    private File store;
    private CParticipantListActivity2 home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        store = temp.newFolder("cloud");
        copy(new File("stubs/gateway/cloud"), store);
        gateway = Gateway.start(Settings.defaults().set("cloud.folder", store.getAbsolutePath()));
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        gateway.stop();
    }

    private static void copy(File from, File to) throws Exception {
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                assertTrue(target.mkdir());
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }

    /** From the app's start to the session home (the user allows storage when asked). */
    private void logIn() throws InterruptedException {
        home = AppTestSupport.loggedIn("alice");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** From the app's start, the session home's Cloud tile. */
    private void openCloud() throws InterruptedException {
        logIn();
        AppTestSupport.tapTile(home, "Cloud");
    }

    private GridView grid() {
        android.app.Fragment grid = home.getFragmentManager().findFragmentByTag("cloudFolderFrag");
        return grid == null || grid.getView() == null ? null : grid.getView().findViewById(R.id.gridViewForCloud);
    }

    private List<String> folders() {
        List<String> names = new ArrayList<>();
        for (int i = 0; grid() != null && i < grid().getAdapter().getCount(); i++) {
            names.add(grid().getAdapter().getView(i, null, grid()).<TextView>findViewById(R.id.textView_folder_name).getText().toString());
        }
        return names;
    }

    /** The user taps the folder of the grid that shows this name; the file list opens. */
    private void openFolder(String name) throws InterruptedException {
        int at = folders().indexOf(name);
        grid().getAdapter().getView(at, null, grid()).findViewById(R.id.imageView_for_cloud).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> fileList() != null && fileList().getView() != null, 10));
    }

    private CloudFileListFragment fileList() {
        return (CloudFileListFragment) home.getFragmentManager().findFragmentByTag("cloudFileList");
    }

    private List<String> listed() {
        return AppTestSupport.shownTexts(fileList().getView().findViewById(R.id.cloud_file_list));
    }

    /** The file list shows these rows (name, size), once the stand-in's answer is in. */
    private boolean shows(String... rows) throws InterruptedException {
        return AppTestSupport.pumpUntil(() -> listed().equals(Arrays.asList(rows)), 10);
    }

    /** The user taps the row of the file list that shows this name. */
    private void tapRow(String name) {
        AppTestSupport.tapRow(fileList().getView().findViewById(R.id.cloud_file_list), name);
    }

    private void tapHeader(int id) {
        View button = fileList().getView().findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppTestSupport.runFor(0);
    }

    private static File downloaded(String name) {
        return new File(MainClass.getMainObj().createInternalPathForStoreFile(), name);
    }

    /** The user downloads the file of this row; true once the app holds the stand-in's bytes of it. */
    private boolean download(String name, File original) throws Exception {
        byte[] bytes = Files.readAllBytes(original.toPath());
        tapRow(name);
        tapHeader(R.id.btn_download);
        boolean landed = AppTestSupport.pumpUntil(() -> {
            try {
                return downloaded(name).exists() && Arrays.equals(Files.readAllBytes(downloaded(name).toPath()), bytes)
                        && !MainClass.chkForDownloadCloudFileList && !downloading();
            } catch (Exception e) {
                return false;
            }
        }, 10);
        // The list's refresh that the download's end posts (it clears the selection) is in before the next tap.
        AppTestSupport.runFor(0);
        return landed;
    }

    /** From the app's start to the file list of the grid's Documents folder. */
    private void openDocuments() throws InterruptedException {
        openCloud();
        assertTrue(AppTestSupport.pumpUntil(() -> folders().size() == 2, 10));
        openFolder("Documents");
    }

    /** Whether a download of the app's still runs (SSlCloudManagerForCloud's thread). */
    private static boolean downloading() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(SSlCloudManagerForCloud.class.getName()) && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theCloudTileShowsTheGatewaysFoldersAndOneOpens() throws Exception {
        openCloud();

        assertTrue(AppTestSupport.pumpUntil(() -> folders().equals(Arrays.asList("Documents", "Pictures")), 10));
        assertFalse(MainClass.getMainObj().getShowDial().isShowing());

        openFolder("Pictures");
        assertTrue(shows("Logo.png", "234 B"));
        assertTrue(gateway.cloud().log().contains("alice GetFileList /Pictures: 1 entries"));
    }

    @Test
    public void aSubfolderOpensAndBackReturnsToItsFolder() throws Exception {
        openDocuments();
        assertTrue(shows("Agenda.txt", "158 B", "Archive", "Folder", "Budget.csv", "75 B", "Handout.pdf", "590 B"));

        tapRow("Archive");
        assertTrue(shows("Minutes.txt", "116 B"));

        tapHeader(R.id.arrowlogo);
        assertTrue(shows("Agenda.txt", "158 B", "Archive", "Folder", "Budget.csv", "75 B", "Handout.pdf", "590 B"));
    }

    @Test
    public void oneFileAndThenAnotherLandWithTheStandInsBytes() throws Exception {
        openDocuments();
        assertTrue(shows("Agenda.txt", "158 B", "Archive", "Folder", "Budget.csv", "75 B", "Handout.pdf", "590 B"));

        assertTrue(download("Agenda.txt", new File(store, "Documents/Agenda.txt")));
        assertTrue(download("Handout.pdf", new File(store, "Documents/Handout.pdf")));
        assertTrue(gateway.cloud().log().contains("alice Download /Documents/Handout.pdf: 590 bytes"));
    }

    @Test
    public void anEmptyFolderListsNothing() throws Exception {
        assertTrue(new File(store, "Documents/Empty").mkdir());
        openDocuments();
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Empty"), 10));

        tapRow("Empty");
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.cloud().log().contains("alice GetFileList /Documents/Empty: 0 entries")
                && !MainClass.getMainObj().getShowDial().isShowing(), 10));
        assertEquals(Arrays.asList(), listed());
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown("This folder has no files."), 10));
    }

    @Test
    public void aFileTheStandInNoLongerHasBringsNoBytes() throws Exception {
        openDocuments();
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Budget.csv"), 10));
        assertTrue(new File(store, "Documents/Budget.csv").delete());

        tapRow("Budget.csv");
        tapHeader(R.id.btn_download);
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.cloud().log().contains("alice Download Budget.csv: no such file"), 10));
        // The app ends that download: no bytes, and no download left running.
        assertTrue(AppTestSupport.pumpUntil(() -> !downloading(), 5));
        assertEquals(0, downloaded("Budget.csv").length());

        // The next download goes on as before.
        assertTrue(download("Agenda.txt", new File(store, "Documents/Agenda.txt")));
    }

    /** The first row of the transfers' screen, as it shows now; null while it shows none. */
    private View transferRow() {
        return AppTestSupport.transferRow(home);
    }

    private static String text(View row, int id) {
        return row.<TextView>findViewById(id).getText().toString().trim();
    }

    @Test
    public void aFileTheGatewayPushesIsShownAndSaved() throws Exception {
        logIn();
        assertTrue(gateway.pushFile("alice", "Documents/Agenda.txt"));

        assertTrue(AppTestSupport.pumpUntil(() -> transferRow() != null && text(transferRow(), R.id.text_view_full_size).equals("158 B"), 10));
        // The gateway's admin contact: the screen names it Everyone.
        assertEquals("Everyone", text(transferRow(), R.id.text_user_name));
        assertEquals("Agenda.txt", text(transferRow(), R.id.text_view_name_type));
        assertTrue(gateway.cloud().log().contains("alice SIZE Agenda.txt: 158"));

        transferRow().findViewById(R.id.savefilebtn).performClick();
        byte[] bytes = Files.readAllBytes(new File(store, "Documents/Agenda.txt").toPath());
        assertTrue(AppTestSupport.pumpUntil(() -> transferRow() != null
                && transferRow().findViewById(R.id.openfilebtn).getVisibility() == View.VISIBLE, 10));
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(downloaded("Agenda.txt").toPath())));
        assertTrue(gateway.cloud().log().contains("alice Download /Documents/Agenda.txt: 158 bytes"));
    }

    @Test
    public void aPushedFileTheStandInNoLongerHasLeavesTheTransfers() throws Exception {
        logIn();
        assertTrue(gateway.pushFile("alice", "Documents/Budget.csv"));
        assertTrue(AppTestSupport.pumpUntil(() -> transferRow() != null && text(transferRow(), R.id.text_view_full_size).equals("75 B"), 10));
        assertTrue(new File(store, "Documents/Budget.csv").delete());

        transferRow().findViewById(R.id.savefilebtn).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.cloud().log().contains("alice Download Budget.csv: no such file"), 10));
        // The app ends that transfer: its row leaves, the transfers' screen closes, no bytes came.
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.noTransfers(home), 10));
        assertEquals(0, downloaded("Budget.csv").length());
    }
}
