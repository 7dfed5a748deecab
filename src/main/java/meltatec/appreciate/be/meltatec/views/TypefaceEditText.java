/*
 * An EditText whose font is chosen by an integer, read from the typeface XML attribute during
 * inflation or passed later to setTypeface(Context, int). The constructors chain to the
 * three-argument one, which hands the attribute value to the same lookup used at runtime.
 */
package meltatec.appreciate.be.meltatec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import meltatec.appreciate.be.meltatec.R;

public class TypefaceEditText extends EditText {

    public static final int PACIFICO = 1;
    public static final int LATO = 2;
    public static final int LATO_BOLD = 3;

    public TypefaceEditText(Context context){
        this(context, null);
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle as the default style attribute keeps the theme's usual EditText
        // styling for inflated views.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs != null){
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceEditText, 0, 0);

            // 0, the default when the attribute is absent, matches no constant, so the typeface
            // stays unchanged.
            int typefaceNumber = a.getInt(R.styleable.TypefaceEditText_typeface, 0);
            setTypeface(context, typefaceNumber);

            a.recycle();
        }
    }


    public void setTypeface(Context context, int typefaceNumber){
        String typeface = null;
        if(typefaceNumber == PACIFICO){
            typeface = "Pacifico.ttf";
        } else if(typefaceNumber == LATO){
            typeface  = "Lato-Regular.ttf";
        } else if(typefaceNumber == LATO_BOLD){
            typeface = "Lato-Bold.ttf";
        }

        // In the layout editor preview (isInEditMode) no asset is loaded. A number outside 1 to 3
        // leaves typeface null, so nothing changes.
        if(!TextUtils.isEmpty(typeface) && !isInEditMode()){
            // Each call creates a fresh Typeface from the assets folder; the named file must be
            // present there.
            setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
        }
    }
}
