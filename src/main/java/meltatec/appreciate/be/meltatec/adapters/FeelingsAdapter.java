/*
 * Binds a list of Feeling items to rows inflated from listitem_feeling, showing each item's string
 * resource and image. A selected feeling is drawn in the theme color, bold Lato and its selected
 * image. An unselected one uses the text color, regular Lato and its plain image.
 */
package meltatec.appreciate.be.meltatec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import meltatec.appreciate.be.meltatec.R;
import meltatec.appreciate.be.meltatec.model.Feeling;
import meltatec.appreciate.be.meltatec.views.TypefaceTextView;

import java.util.List;

public class FeelingsAdapter extends BaseAdapter {

    private Context context;
    private List<Feeling> feelings;

    public FeelingsAdapter(final Context context, List<Feeling> feelings) {
        this.context = context;
        this.feelings = feelings;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return feelings == null ? 0: feelings.size();
    }

    @Override
    public Object getItem(final int position) {
        return feelings.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every property below is set on each call. Otherwise a reused
            // row would keep the text, color, face and icon of the feeling it showed before.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feeling, parent, false);
        }

        Feeling feeling = (Feeling) getItem(position);
        ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageView_icon);
        TypefaceTextView textViewFeeling = (TypefaceTextView) convertView.findViewById(R.id.textView_feeling);

        textViewFeeling.setText(context.getResources().getString(feeling.getText()));
        textViewFeeling.setTextColor(context.getResources().getColor(feeling.isSelected() ? R.color.theme : R.color.theme_text));
        textViewFeeling.setTypeface(context, feeling.isSelected() ? TypefaceTextView.LATO_BOLD : TypefaceTextView.LATO);
        imageViewIcon.setImageResource(feeling.isSelected() ? feeling.getImageSelected() : feeling.getImage());
        return convertView;
    }
}
