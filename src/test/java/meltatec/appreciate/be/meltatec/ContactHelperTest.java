/*
 * Checks ContactHelper's address rule and how it merges the phone's e-mail contacts with the
 * addresses saved in preferences. Contacts go in through the ContactsProvider registered for the
 * contacts authority, and saved addresses go in through PreferencesHelper.
 */
package meltatec.appreciate.be.meltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import meltatec.appreciate.be.meltatec.utils.ContactHelper;
import meltatec.appreciate.be.meltatec.utils.PreferencesHelper;
import meltatec.stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactHelperTest {

    @Test
    public void addressRuleTakesNamesDotsAndDashesAndATwoToFourLetterDomain() {
        for (String valid : Arrays.asList("jan.de-smet@mail.example.be", "JAN_2@EXAMPLE.INFO")) {
            assertTrue(valid, ContactHelper.isEmailValid(valid));
        }
        for (String invalid : Arrays.asList("", "jan", "jan@example", "jan@example.c", "jan@example.museum", "jan smet@example.be", "jan@@example.be")) {
            assertFalse(invalid, ContactHelper.isEmailValid(invalid));
        }
    }

    @Test
    public void phoneAndExtraAddressesAreListedSortedAndAddedOnlyOnce() {
        // Registering the provider first makes the inserts below and the helper's reads use the
        // same data.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // The repeated "zed" and the empty string check that the merged list drops repeats and
        // blanks.
        for (String address : Arrays.asList("zed@example.com", "Amy@example.com", "zed@example.com", "")) {
            Flow.phoneContact(context, address);
        }
        PreferencesHelper.saveFriendsEmailAddresses(context, Arrays.asList("bob@example.com"));

        // Phone and saved addresses come back as one sorted list, each address once.
        assertEquals(Arrays.asList("Amy@example.com", "bob@example.com", "zed@example.com"), ContactHelper.getAllContacts(context));
        // addContact refuses an address already on the phone or already saved, and returns true
        // only for a new one.
        assertFalse(ContactHelper.addContact(context, "zed@example.com"));
        assertFalse(ContactHelper.addContact(context, "bob@example.com"));
        assertTrue(ContactHelper.addContact(context, "new@example.com"));
        // The result shows that saveExtraContacts keeps the addresses saved before and adds carl,
        // but skips Amy because Amy is already on the phone.
        ContactHelper.saveExtraContacts(context, Arrays.asList("Amy@example.com", "carl@example.com"));
        assertEquals(new HashSet<>(Arrays.asList("bob@example.com", "new@example.com", "carl@example.com")),
                new HashSet<>(PreferencesHelper.getFriendsEmailAddresses(context)));
    }
}
