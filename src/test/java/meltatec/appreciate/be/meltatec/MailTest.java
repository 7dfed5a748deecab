/*
 * Drives the mail screen, which Flow reaches with a drawn card. The tests cover how the rows of
 * address fields are checked and saved before the confirm screen, and the contact picker that
 * fills one row through an activity result. They also cover the hints screen and the way back to
 * the preview. Rows are read through Flow.mailRow, which knows their place among the layout's
 * children.
 */
package meltatec.appreciate.be.meltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import meltatec.appreciate.be.meltatec.activities.ContactsActivity;
import meltatec.appreciate.be.meltatec.activities.HintsActivity;
import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.fragments.ConfirmFragment;
import meltatec.appreciate.be.meltatec.fragments.MailFragment;
import meltatec.appreciate.be.meltatec.fragments.PreviewFragment;
import meltatec.appreciate.be.meltatec.utils.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailTest {

    @Test
    public void validAddressesAreSavedAndHandedToTheConfirmScreen() throws Exception {
        MainActivity activity = Flow.toMail();
        Flow.phoneContact(activity, "friend@example.com");
        LinearLayout rows = activity.findViewById(R.id.layout_mail);
        // Six children means three address rows, each followed by another child; the add icon
        // appends one more pair, giving eight.
        assertEquals(6, rows.getChildCount());
        AppHost.click(activity, R.id.imageView_add);
        assertEquals(8, rows.getChildCount());

        Flow.mailRow(activity, 0).setText("me@example.com");
        Flow.mailRow(activity, 1).setText("friend@example.com");
        // Row 2 stays empty, so the check below shows that empty rows are skipped while the others
        // keep their order.
        Flow.mailRow(activity, 3).setText("new@example.org");
        AppHost.click(activity, R.id.imageView_next);

        Fragment shown = AppHost.shown(activity);
        assertTrue(shown instanceof ConfirmFragment);
        assertEquals(Arrays.asList("me@example.com", "friend@example.com", "new@example.org"), shown.getArguments().getStringArrayList("email_addresses"));
        assertEquals("me@example.com", PreferencesHelper.getOwnEmailAddress(activity));
        assertEquals(new HashSet<>(Arrays.asList("me@example.com", "new@example.org")), new HashSet<>(PreferencesHelper.getFriendsEmailAddresses(activity)));
        AppHost.click(activity, R.id.imageView_previous);
        // Going back rebuilds the mail screen with the own address filled in again.
        assertEquals("me@example.com", Flow.mailRow(activity, 0).getText().toString());
    }

    @Test
    public void anEmptyOwnAddressOrAnInvalidOneIsRefused() throws Exception {
        MainActivity activity = Flow.toMail();

        // With every row empty, the own address is checked first and its own message is shown.
        AppHost.click(activity, R.id.imageView_next);
        assertEquals(activity.getString(R.string.error_own_email), ShadowToast.getTextOfLatestToast());

        Flow.mailRow(activity, 0).setText("me@example.com");
        Flow.mailRow(activity, 2).setText("not an address");
        AppHost.click(activity, R.id.imageView_next);
        assertEquals(activity.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast());
        // The invalid row takes focus and the screen stays, so the user can correct the address in
        // place.
        assertTrue(Flow.mailRow(activity, 2).hasFocus());
        assertTrue(AppHost.shown(activity) instanceof MailFragment);
    }

    @Test
    public void pickerListsSearchesAddsAndPicksIntoItsRow() throws Exception {
        MainActivity activity = Flow.toMail();
        Flow.phoneContact(activity, "zoe@example.com");
        Flow.phoneContact(activity, "Anna@example.com");
        // The picker should list phone contacts and saved addresses together.
        PreferencesHelper.saveFriendsEmailAddresses(activity, Arrays.asList("bob@example.com"));
        // The add icon makes row 3; on the next line, child 1 of that row's layout is its picker
        // button.
        AppHost.click(activity, R.id.imageView_add);

        ((LinearLayout) Flow.mailRow(activity, 3).getParent()).getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The default 0 here differs from the picker's own default, so a 3 proves the index was
        // really put on the intent.
        assertEquals(3, open.getIntExtra("edit_index", 0));
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.listView_contacts);
        assertEquals(Arrays.asList("Anna@example.com", "bob@example.com", "zoe@example.com"), shownAddresses(list));

        TextView search = picker.findViewById(R.id.editText_search);
        search.setText("ZO");
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        search.setText("not an address");
        AppHost.click(picker, R.id.imageView_add);
        assertEquals(picker.getString(R.string.error_email_invalid), ShadowToast.getTextOfLatestToast());
        search.setText("carl@example.org");
        AppHost.click(picker, R.id.imageView_add);
        // After the add, all four addresses show again in sorted order, although the search field
        // still holds carl's address.
        assertEquals(Arrays.asList("Anna@example.com", "bob@example.com", "carl@example.org", "zoe@example.com"), shownAddresses(list));
        assertTrue(PreferencesHelper.getFriendsEmailAddresses(picker).contains("carl@example.org"));

        list.performItemClick(null, 3, 3);
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the mail screen as the system would hand it, with the
        // request that opened the picker.
        shadowOf(activity).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("zoe@example.com", Flow.mailRow(activity, 3).getText().toString());
        // Only the row whose index went through the picker is filled; row 1 stays empty.
        assertEquals("", Flow.mailRow(activity, 1).getText().toString());
    }

    private static List<String> shownAddresses(ListView list) {
        // Reads the adapter's current items, so any filtering in effect shows here.
        String[] shown = new String[list.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = (String) list.getAdapter().getItem(i);
        return Arrays.asList(shown);
    }

    @Test
    public void hintsIconOpensTheHintsScreen() throws Exception {
        MainActivity activity = Flow.toMail();

        AppHost.click(activity, R.id.imageView_hints);

        // The hints screen is started with startActivity, not for a result.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(HintsActivity.class.getName(), open.getComponent().getClassName());
        HintsActivity hints = Robolectric.buildActivity(HintsActivity.class, open).setup().get();
        TextView text = hints.findViewById(R.id.textView_hints);
        assertTrue(text.isShown());
        assertEquals(hints.getString(R.string.hints_text), text.getText().toString());
    }

    @Test
    public void previousArrowReturnsToThePreview() throws Exception {
        MainActivity activity = Flow.toMail();

        AppHost.click(activity, R.id.imageView_previous);

        assertTrue(AppHost.shown(activity) instanceof PreviewFragment);
    }
}
