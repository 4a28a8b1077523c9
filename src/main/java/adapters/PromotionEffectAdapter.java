/*
 * Lists promotion effects, with each row showing the object's name and abbreviation, the quantity
 * when it is positive, and a kind label and value text chosen by the effect type.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.PromotionEffect;

import java.util.List;

public final class PromotionEffectAdapter extends BindingAdapter<PromotionEffect>
{
    public PromotionEffectAdapter(final Context context,
        final List<PromotionEffect> shoppingCart)
    {
        super(context, R.layout.listitem_promotion_effect, shoppingCart);
    }

    @Override
    protected BindingAdapter.Binder<PromotionEffect> createBinder(final View view)
    {
        return new EffectBinder(view);
    }

    private final class EffectBinder implements BindingAdapter.Binder<PromotionEffect>
    {
        private TextView mTextView1;
        private TextView mTextView2;
        private TextView mTextView3;
        private TextView mTextView4;
        private TextView mTextView5;

        public EffectBinder(final View view)
        {
            mTextView1 = (TextView)view.findViewById(R.id.txtField1);
            mTextView2 = (TextView)view.findViewById(R.id.txtField2);
            mTextView3 = (TextView)view.findViewById(R.id.txtField3);
            mTextView4 = (TextView)view.findViewById(R.id.txtField4);
            mTextView5 = (TextView)view.findViewById(R.id.txtField5);
        }

        @Override
        public void bind(final PromotionEffect effect)
        {
            mTextView1.setText(effect.objectName);
            mTextView2.setText(effect.objectAbbrev);
            // A quantity of zero or less leaves the field empty; Double.toString is not
            // locale-aware, so 2 shows as "2.0".
            mTextView3.setText(effect.quantity > 0 ? Double.toString(effect.quantity) : null);
            switch (effect.type)
            {
                // Type 0 is a percentage discount, so the value is followed by a percent sign.
                case 0:
                    mTextView4.setText(R.string.effect_discount);
                    // The value is joined by plain string concatenation, without the locale
                    // formatting used by the other adapters.
                    mTextView5.setText(effect.value + " %");
                    break;

                // Types 1 and 2 are amounts and share a fixed currency suffix that does not come
                // from the region locale; they differ only in the label.
                case 1:
                    mTextView4.setText(R.string.effect_price_cut);
                    mTextView5.setText(effect.value + " z\u0142");
                    break;

                case 2:
                    mTextView4.setText(R.string.effect_price);
                    mTextView5.setText(effect.value + " z\u0142");
                    break;
            }
        }
    }
}
