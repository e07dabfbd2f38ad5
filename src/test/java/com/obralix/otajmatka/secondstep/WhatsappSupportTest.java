/*
 * Drives the support buttons on a signed-in GameBoard and checks the activities they start and
 * what they write to the contacts provider. Each tap idles the main looper and then takes the next
 * started intent. One test checks the contacts permission request and the send intent addressed to
 * the com.whatsapp package. The other checks that the agent contact is inserted only when the
 * contacts lookup returns no row.
 */
package com.obralix.otajmatka.secondstep;

import static android.os.Looper.getMainLooper;
import static com.obralix.otajmatka.secondstep.GameBoardTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class WhatsappSupportTest {

    private GameBoard board;

    @Before
    public void openBoard() throws Exception {
        GameBoardTest.signIn("1");
        board = open(Robolectric.buildActivity(GameBoard.class));
    }

    private Intent tap(int id) {
        board.findViewById(id).performClick();
        // Idling for 600 ms runs the work the click posts with a delay; reading started activities
        // any earlier would find nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(board).getNextStartedActivity();
    }

    @Test
    public void tapAsksContactPermissionAndSendsUserDetailsToWhatsapp() {
        Intent send = tap(R.id.whatsapp_support);
        ShadowActivity.PermissionsRequest asked = shadowOf(board).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, asked.requestedPermissions);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("919876500001@s.whatsapp.net", send.getStringExtra("jid"));
        assertEquals("My Details :\nFullname : Demo User\nMobile No. : 9876543210\nUsername : demo", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withPermissionSavesAgentContactUnlessAlreadySaved() {
        // Both contact permissions are granted, so no permission dialog is needed and the lookup
        // through the content resolver runs directly.
        shadowOf(board.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ShadowContentResolver resolver = shadowOf(board.getContentResolver());
        RoboCursor saved = new RoboCursor();
        // A cursor with one row makes the agent look already saved, so no insert batch may be
        // applied.
        saved.setResults(new Object[][]{{1L, "+91 98765 00001", "Support AGENT"}});
        resolver.setCursor(saved);
        assertEquals("com.whatsapp", tap(R.id.tv_whatsapp).getPackage());
        assertTrue(resolver.getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        RoboCursor none = new RoboCursor();
        // An empty cursor means no match, so the second tap has to build the insert batch.
        none.setResults(new Object[0][]);
        resolver.setCursor(none);
        assertEquals("com.whatsapp", tap(R.id.tv_whatsapp).getPackage());
        List<ContentProviderOperation> ops = resolver.getContentProviderOperations(ContactsContract.AUTHORITY);
        // The data rows take their raw contact id from the first insert by back reference;
        // resolving them against a result for raw contact 7 fills that reference, so the DATA1
        // value each row writes can be read.
        ContentProviderResult[] raw = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        // The order matters: the raw contact comes first, then the display-name row, then the
        // phone row.
        assertEquals(3, ops.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
        assertEquals("Support AGENT", ops.get(1).resolveValueBackReferences(raw, 1).getAsString(ContactsContract.Data.DATA1));
        assertEquals("+91 98765 00001", ops.get(2).resolveValueBackReferences(raw, 2).getAsString(ContactsContract.Data.DATA1));
    }
}
