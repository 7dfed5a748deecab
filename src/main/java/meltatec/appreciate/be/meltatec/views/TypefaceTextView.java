/*
 * A TextView that maps an integer to one of three font files in the app assets and applies it over
 * the inherited typeface, either from the typeface XML attribute at inflation or through
 * setTypeface(Context, int).
 */
package meltatec.appreciate.be.meltatec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import meltatec.appreciate.be.meltatec.R;

public class TypefaceTextView extends TextView {

    public static final int PACIFICO = 1;
    public static final int LATO = 2;
    public static final int LATO_BOLD = 3;

    public TypefaceTextView(Context context){
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        // With 0 as the default style attribute, no theme-supplied default style is applied
        // through this constructor.
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs != null){
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0);

            // When the attribute is absent the value is 0, which selects no font.
            int typefaceNumber = a.getInt(R.styleable.TypefaceTextView_typeface, 0);
            setTypeface(context, typefaceNumber);

            a.recycle();
        }
    }


    /**
     * Example: 3 selects Lato-Bold.ttf, which is loaded from assets and replaces the current
     * typeface.
     */
    public void setTypeface(Context context, int typefaceNumber){
        String typeface = null;
        if(typefaceNumber == PACIFICO){
            typeface = "Pacifico.ttf";
        } else if(typefaceNumber == LATO){
            typeface  = "Lato-Regular.ttf";
        } else if(typefaceNumber == LATO_BOLD){
            typeface = "Lato-Bold.ttf";
        }

        // There is no edit-mode check here, so fonts also load in layout previews. An unmatched
        // number keeps typeface null and leaves the view unchanged.
        if(!TextUtils.isEmpty(typeface)){
            setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
        }
    }
}
