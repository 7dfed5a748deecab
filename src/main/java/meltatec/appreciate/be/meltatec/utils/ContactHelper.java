/*
 * Builds the list of email addresses offered as recipients by merging addresses from the device
 * contacts with extra addresses kept in preferences. Phone contacts are queried again on every
 * call. An address is stored as an extra only when it is in neither source at that moment. Also
 * checks whether an address has a plausible format.
 */
package meltatec.appreciate.be.meltatec.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactHelper {

    private static List<String> getExtraContacts(Context context) {
        return PreferencesHelper.getFriendsEmailAddresses(context);
    }

    private static List<String> getPhoneContacts(Context context) {

        List<String> emailContacts = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Email.DATA};
        // Rows with an empty address are filtered out by the query itself.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                filter, null, null);
        if (cur.moveToFirst()) {
            do {
                String emailAddress = cur.getString(0);

                // keep unique only
                if (!emailContacts.contains(emailAddress)) {
                    emailContacts.add(emailAddress);
                }
            } while (cur.moveToNext());
        }
        cur.close();
        return emailContacts;
    }

    public static List<String> getAllContacts(Context context) {

        List<String> phoneContacts = getPhoneContacts(context);
        List<String> extraContacts = getExtraContacts(context);
        // The two sources are merged without deduplication, so an address present in both appears
        // twice; the sort is case-sensitive natural String order.
        phoneContacts.addAll(extraContacts);
        Collections.sort(phoneContacts);
        return phoneContacts;
    }

    public static void saveExtraContacts(Context context, List<String> chosenContacts) {

        List<String> phoneContacts = getPhoneContacts(context);
        List<String> extraContacts = getExtraContacts(context);
        for (String chosenContact:chosenContacts) {
            // Chosen addresses already known from either source are skipped, and the full extras
            // list, old plus new, is written back.
            if (!phoneContacts.contains(chosenContact) && !extraContacts.contains(chosenContact)) {
                extraContacts.add(chosenContact);
            }
        }
        PreferencesHelper.saveFriendsEmailAddresses(context, extraContacts);
    }

    public static boolean addContact(Context context, String newContact) {

        boolean result = false;
        List<String> phoneContacts = getPhoneContacts(context);
        List<String> extraContacts = getExtraContacts(context);
        // Returns false without writing when the address is already known, and true only when it
        // was added and saved.
        if (!phoneContacts.contains(newContact) && !extraContacts.contains(newContact)) {
            extraContacts.add(newContact);
            PreferencesHelper.saveFriendsEmailAddresses(context, extraContacts);
            result = true;
        }
        return result;
    }

    public static boolean isEmailValid(String email)
    {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

}
