package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mayer.esale.R;

import framework.BaseDialog;

import helpers.ViewUtils;

/**
 * Szablon okna dialogowego<br>
 */
public final class ListDialog extends BaseDialog implements AdapterView.OnItemClickListener
{
    /** Listener*/
    protected DialogInterface.OnClickListener mListener;
    /** Adapter */
    protected ListAdapter mAdapter;
    /** Obecnie wybrany element */
    protected int mSelected = -1;
    /** Lista wyboru */
    protected ListView lvList;

    //< Konstruktor
    public ListDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Okno nie korzysta z klawiatury ekranowej
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Ustaw widok okna
        setContentView(R.layout.dialog_list);
        // Pobierz listę wyboru
        lvList = (ListView)findViewById(R.id.list);
        // The adapter may be assigned before onCreate. It is applied here, and setAdapter updates
        // the live list after that.
        lvList.setAdapter(mAdapter);
        lvList.setOnItemClickListener(this);
        // Ustaw zaznaczony element
        if (mSelected > -1)
            setSelectedItemPosition(mSelected);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The dialog is dismissed before the listener is told, so the listener runs with the
        // dialog already closing. The row position is passed as the "which" argument.
        dismiss();
        if (mListener != null)
            mListener.onClick(this, position);
    }

    /**
     * Pobiera adapter
     * @return Obiekt adaptera
     */
    public ListAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Ustawia adapter przypisany do istniejącej listy
     * @param adapter Obiekt adaptera
     */
    public void setAdapter(ListAdapter adapter)
    {
        // Before onCreate the adapter is only stored and is applied when the list is created.
        mAdapter = adapter;
        if (lvList != null)
            lvList.setAdapter(adapter);
    }

    /**
     * Ustawia zaznaczony element
     * @param position Pozycja zaznaczanego wiersza
     */
    public void setSelectedItemPosition(int position)
    {
        // This may be called before onCreate: the position is kept in mSelected and reapplied in
        // onCreate. Any value of -1 or below clears the checked row. Single-choice mode is
        // switched on only when a row is actually selected.
        if (lvList != null)
        {
            if (position > -1)
            {
                lvList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lvList.setItemChecked(position, true);
                ViewUtils.ensureVisible(lvList, position);
            }
            else
                lvList.clearChoices();
        }
        mSelected = position;
    }

    /**
     * Ustawia zdarzenie po naciśnięciu przycisku
     * @param listener Zdarzenie
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }
}
