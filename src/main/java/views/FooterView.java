/*
 * A footer bar of five CheckedTextView buttons inflated from a layout, each passing its clicks to
 * the one listener set through setOnClickListener. Callers address the buttons by index 0 to 4 to
 * set their text, icon, checked state and enabled state.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.mayer.esale.R;

public final class FooterView extends LinearLayout implements View.OnClickListener
{
    private CheckedTextView[] mButtons;
    private View.OnClickListener mListener;

    public FooterView(Context context)
    {
        this(context, null);
    }
    
    public FooterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mButtons = new CheckedTextView[5];
        // In the layout editor nothing is inflated, so all five slots stay null.
        if (isInEditMode())
            return;
        LinearLayout.inflate(context, R.layout.view_footer, this);
        mButtons[0] = (CheckedTextView) findViewById(R.id.bFooterA);
        mButtons[1] = (CheckedTextView) findViewById(R.id.bFooterB);
        mButtons[2] = (CheckedTextView) findViewById(R.id.bFooterC);
        mButtons[3] = (CheckedTextView) findViewById(R.id.bFooterD);
        mButtons[4] = (CheckedTextView) findViewById(R.id.bFooterE);
        for (int i = 0; i < 5; i++)
            mButtons[i].setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if (mListener != null)
            mListener.onClick(view);
    }
    
    public void setButton(int which, int textResId, int drawableResId)
    {
        CheckedTextView textView = mButtons[which];
        if (textResId != 0)
            textView.setText(textResId);
        else
            textView.setText(null);
        // The icon is drawn above the text; a drawable id of 0 removes it.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
        // With neither text nor icon the button turns INVISIBLE, which keeps its place so the
        // other buttons do not shift.
        textView.setVisibility(textResId == 0 && drawableResId == 0 ? View.INVISIBLE : View.VISIBLE);
    }
    
    public void setChecked(int which)
    {
        // Only the button at which is checked; an index outside 0 to 4 unchecks all five.
        for (int i = 0; i < 5; i++)
            mButtons[i].setChecked(which == i ? true : false);
    }
    
    public void setEnabled(int which, boolean enabled)
    {
        mButtons[which].setEnabled(enabled);
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
        // The listener is kept for the buttons rather than set on the layout, so it receives the
        // clicked button view.
        mListener = listener;
    }
    
}
