/*
 * Wraps one private SharedPreferences file holding three values: friends' email addresses as a
 * string set, the user's own address, and an agreement flag. Getters return a default when nothing
 * is stored. Each save edits one key and commits it at once.
 */
package meltatec.appreciate.be.meltatec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferencesHelper {

	private static final String PREFERENCES_NAME = "MeltaTecPrefs";
    private static final String PREFERENCE_FRIENDS_MAIL = "friends_email_addresses";
    private static final String PREFERENCE_OWN_MAIL = "own_email_address";
    private static final String PREFERENCE_AGREE = "happy_memory_agree";

	public static SharedPreferences getPreferences (Context context) {

		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

    public static List<String> getFriendsEmailAddresses(Context context) {

        // Returns a new, mutable ArrayList, so callers such as ContactHelper can add to it without
        // changing the stored set; its order follows the set and is not defined.
        Set<String> set = getPreferences(context).getStringSet(PREFERENCE_FRIENDS_MAIL, null);
        if (set == null || set.size() == 0) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(set);
    }

    public static void saveFriendsEmailAddresses(Context context, List<String> emailAddresses) {

        // Save to preferences
        Set<String> inlist = emailAddresses == null ? null : new HashSet(emailAddresses);
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putStringSet(PREFERENCE_FRIENDS_MAIL, inlist);
        // commit writes synchronously and reports success, but its result is not checked here.
        prefs.commit();
    }

    public static String getOwnEmailAddress(Context context) {

        // Returns null until an address has been saved.
        return getPreferences(context).getString(PREFERENCE_OWN_MAIL, null);
    }

    public static void saveOwnEmailAddress(Context context, String emailAddress) {

        // Save to preferences
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putString(PREFERENCE_OWN_MAIL, emailAddress);
        prefs.commit();
    }

    public static boolean getAgree(Context context) {

        // Returns false until agreement has been saved.
        return getPreferences(context).getBoolean(PREFERENCE_AGREE, false);
    }

    public static void saveAgree(Context context, boolean agree) {

        // Save to preferences
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        prefs.putBoolean(PREFERENCE_AGREE, agree);
        prefs.commit();
    }

}
