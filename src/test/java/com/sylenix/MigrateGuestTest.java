/*
 * Runs MigrateGuestActivity against FolderDocumentsProvider, answers its folder picker with a
 * temporary folder's tree URI, and reads the KEY_SAF_PERMISSION_RET extra of its result. A folder
 * with a complete guest.com.sylenix.dat file gives 0 and persists the read grant, and the next
 * guest login then uses that file's uid. An incomplete file gives 1. A folder without the file, an
 * empty folder, or a canceled picker gives 2, and none of these keeps any account data.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;

import app.garena.sdk.storage.AccountStore;

import com.zalsabex.sdk.account.MigrateGuestActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.FolderDocumentsProvider;

/** MigrateGuestActivity takes the guest account from a guest file in the folder the user picks. */
@RunWith(RobolectricTestRunner.class)
public class MigrateGuestTest extends AppHost {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The stand-in for the system's documents provider serves the folders the user picks. */
    @Before
    public void startDocumentsProvider() {
        // The provider is created before any activity resolves a tree URI built by treeUri.
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(FolderDocumentsProvider.providerInfo());
    }

    private File folder(String... nameAndText) throws Exception {
        File dir = tmp.newFolder();
        // Arguments come in name, text pairs. An odd count throws ArrayIndexOutOfBoundsException
        // when the last name has no text.
        for (int i = 0; i < nameAndText.length; i += 2) {
            Files.write(new File(dir, nameAndText[i]).toPath(), nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /** The user picks the folder (null: backs out of the picker); returns the activity's KEY_SAF_PERMISSION_RET. */
    private Activity migrate(File dir, int grant) {
        Activity migrate = Robolectric.buildActivity(MigrateGuestActivity.class).setup().get();
        // The first activity the migration starts must be the document-tree picker.
        Intent picker = shadowOf(migrate).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A null folder answers RESULT_CANCELED with no data. Any other folder answers RESULT_OK
        // with its tree URI and the given grant flags.
        shadowOf(migrate).receiveResult(picker, dir == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                dir == null ? null : new Intent().setData(FolderDocumentsProvider.treeUri(dir)).addFlags(grant));
        assertTrue(migrate.isFinishing());
        // Every outcome finishes with result code 1001, so outcomes can be told apart only by
        // KEY_SAF_PERMISSION_RET.
        assertEquals(1001, shadowOf(migrate).getResultCode());
        return migrate;
    }

    private static int ret(Activity migrate) {
        // -1 stands for the extra being absent.
        return shadowOf(migrate).getResultIntent().getIntExtra("KEY_SAF_PERMISSION_RET", -1);
    }

    @Test
    public void theGuestFileGivesTheAccountOfTheNextGuestLogin() throws Exception {
        // The server must know uid 5001 with this password for the migrated guest login to
        // succeed.
        connect.addGuest(5001, "pw-5001");
        File dir = folder("notes.txt", "not a guest file",
                "guest.com.sylenix.dat", "{\"guest_account_info\": {\n\"uid\": \"5001\", \"password\": \"pw-5001\"}}");
        // a picker that grants read only: only read is kept
        Activity migrate = migrate(dir, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // 0 is the success code, and the result also echoes the picked tree URI.
        assertEquals(0, ret(migrate));
        assertEquals(FolderDocumentsProvider.treeUri(dir).toString(), shadowOf(migrate).getResultIntent().getStringExtra("KEY_SAF_REQ_URI"));
        List<UriPermission> kept = RuntimeEnvironment.getApplication().getContentResolver().getPersistedUriPermissions();
        // Only the read grant is persisted, matching the flags the picker gave.
        assertTrue(kept.get(0).isReadPermission());
        assertFalse(kept.get(0).isWritePermission());

        GarenaSdkUtil.login(4);
        String login = unity(0);
        assertTrue(login, login.startsWith(
                "AppMain.OnGarenaSdkLoginResult(success|4|" + connect.openIdOf("guest:5001") + "|"));
    }

    @Test
    public void unusableMissingOrUnpickedGuestFilesKeepNoAccount() throws Exception {
        int grant = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // A guest file without a password gives 1.
        assertEquals(1, ret(migrate(folder("guest.com.sylenix.dat", "{\"guest_account_info\": {\"uid\": \"5001\"}}"), grant)));
        // A folder without the guest file, an empty folder and a canceled picker all give 2.
        assertEquals(2, ret(migrate(folder("notes.txt", "not a guest file"), grant)));
        assertEquals(2, ret(migrate(folder(), grant)));
        assertEquals(2, ret(migrate(null, 0)));
        assertTrue(AccountStore.getInstance().getAllData().isEmpty());
    }
}
