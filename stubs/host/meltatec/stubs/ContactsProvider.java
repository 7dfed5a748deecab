/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), a host piece:
 * e-mail rows in the "data1" column (ContactsContract's Email.DATA), queried as the caller writes
 * it. The start and the tests register it with Robolectric.setupContentProvider.
 */
package meltatec.stubs;

public class ContactsProvider extends SqliteTableProvider {

    public ContactsProvider() {
        // Every Uri reaches this one table, unlike Android's contacts provider, which picks its
        // rows by the Uri.
        super("data", "data1");
    }
}
