/*
 * Shows every known address in a list that narrows as the user types in the search field. The add
 * icon checks the typed text as an address, stores it through ContactHelper and reloads the whole
 * list into the adapter. Text that is not a valid address only raises a toast. Tapping an entry
 * ends the screen with RESULT_OK and hands back the address together with the row index the screen
 * was opened for.
 */
package meltatec.appreciate.be.meltatec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.adapters.SearchAdapter;
import meltatec.appreciate.be.meltatec.utils.ContactHelper;
import meltatec.appreciate.be.meltatec.views.TypefaceEditText;

/**
 * Lets the user pick an address for the row "edit_index" of the mail screen, search the list or
 * add a typed address to it.
 */
public class ContactsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SearchAdapter adapter;
    private TypefaceEditText editTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        editTextSearch = (TypefaceEditText) findViewById(R.id.editText_search);
        ImageView imageViewAdd = (ImageView) findViewById(R.id.imageView_add);
        ListView listViewContacts = (ListView) findViewById(R.id.listView_contacts);

        // The list is read once here, from ContactHelper.getAllContacts, and read again only after
        // a successful add.
        adapter = new SearchAdapter(this, ContactHelper.getAllContacts(this));
        listViewContacts.setAdapter(adapter);
        listViewContacts.setOnItemClickListener(this);
        imageViewAdd.setOnClickListener(this);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the adapter with the whole current text, not just the
                // part that changed.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        String mail = editTextSearch.getText().toString();
        if (ContactHelper.isEmailValid(mail)) {
            ContactHelper.addContact(this, mail);
            // The full list is fetched again rather than one entry appended, so the new address
            // shows in its sorted place: carl lands between bob and zoe.
            adapter.setMails(ContactHelper.getAllContacts(this));
        } else {
            Toast.makeText(this, R.string.error_email_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent data = new Intent();
        // The position is the tapped row in the list as it is shown, and getItem reads from that
        // same adapter.
        data.putExtra("email_address", (String) adapter.getItem(position));
        // The caller's row index goes back unchanged so the caller knows which field to fill; an
        // intent without it yields 1.
        data.putExtra("edit_index", getIntent().getIntExtra("edit_index", 1));
        setResult(RESULT_OK, data);
        finish();
    }
}
