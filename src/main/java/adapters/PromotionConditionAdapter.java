/*
 * Lists promotion conditions, with each row showing the object's name and abbreviation in two text
 * fields. Bind reads fields with no null check, so each list element must be non-null.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.PromotionCondition;

import java.util.List;

public final class PromotionConditionAdapter extends BindingAdapter<PromotionCondition>
{
    public PromotionConditionAdapter(final Context context,
        final List<PromotionCondition> shoppingCart)
    {
        // The row layout must contain txtField1 and txtField2, or the looked-up views are null and
        // bind throws.
        super(context, R.layout.listitem_promotion_condition, shoppingCart);
    }

    @Override
    protected BindingAdapter.Binder<PromotionCondition> createBinder(final View view)
    {
        return new ConditionBinder(view);
    }

    private final class ConditionBinder implements BindingAdapter.Binder<PromotionCondition>
    {
        private TextView mTextView1;
        private TextView mTextView2;

        public ConditionBinder(final View view)
        {
            mTextView1 = (TextView)view.findViewById(R.id.txtField1);
            mTextView2 = (TextView)view.findViewById(R.id.txtField2);
        }

        @Override
        public void bind(final PromotionCondition condition)
        {
            mTextView1.setText(condition.objectName);
            mTextView2.setText(condition.objectAbbrev);
        }
    }
}
