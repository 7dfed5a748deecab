/*
 * Shows a list of mail strings and narrows it as the user types, using a case-insensitive
 * substring filter. allMails keeps the full set and selectedMails holds the rows shown. getCount,
 * getItem and getView all read selectedMails, while the filter reads allMails and publishes a new
 * selectedMails. setMails replaces both lists and redraws.
 */
package meltatec.appreciate.be.meltatec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.views.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable {

    private List<String> allMails;
    private List<String> selectedMails;
    private LayoutInflater inflater;
    private MailFilter filter;

    public SearchAdapter(Context context, List<String> mails) {
        inflater = LayoutInflater.from(context);
        // Both fields start as the same list; only filtering gives selectedMails a list of its
        // own.
        selectedMails = mails;
        allMails = mails;
    }

    public void setMails(List<String> mails) {
        allMails = mails;
        selectedMails = mails;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return selectedMails == null ? 0 : selectedMails.size();
    }

    @Override
    public Object getItem(final int position) {
        return selectedMails.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mail, parent, false);
            MailViewHolder holder = new MailViewHolder();
            holder.textViewMail = (TypefaceTextView) convertView.findViewById(R.id.textView_mail);
            // The holder keeps the text view in the row's tag, so findViewById runs only when a
            // row is first inflated, not on every rebind.
            convertView.setTag(holder);
        }

        String mail = (String) getItem(position);
        MailViewHolder holder = (MailViewHolder) convertView.getTag();
        holder.textViewMail.setText(mail);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and reused, so all later callers share one filter.
        if (filter == null) filter = new MailFilter();

        return filter;
    }

    private class MailFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the results
                results.values = allMails;
                results.count = allMails.size();
            } else {
                // We perform filtering operation
                List<String> mails = new ArrayList<>();
                // Both the mail and the constraint are lower-cased, so the constraint "AN" keeps
                // "Joanne" and "anna" but not "bob".
                for (String mail : allMails) {
                    if (mail.toLowerCase().contains(constraint.toString().toLowerCase())) mails.add(mail);
                }
                results.values = mails;
                results.count = mails.size();
            }

            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // A filter with no matches leaves selectedMails as it was and only invalidates the
            // data set; any match replaces the shown list and redraws. The framework runs
            // performFiltering off the UI thread and this method on it.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                selectedMails = (List<String>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    private static class MailViewHolder {
        TypefaceTextView textViewMail;
    }
}
