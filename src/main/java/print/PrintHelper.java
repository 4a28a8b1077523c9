/*
 * Runs a print job on a background thread while a progress dialog with a cancel button is shown,
 * and turns the status messages sent back through a Handler into follow-up dialogs on the thread
 * that first called print. A print call checks the interface setting, may first ask for a copy
 * count, then configures one reused PrintRunnable and starts a new Thread on it. isPrinting blocks
 * a second job while that thread is alive. Abort, error, completion and next-copy messages each
 * decide whether to restart, resume, interrupt or end the job, and the abort, declined-retry,
 * completion, declined-copy and cancelled-count paths call the optional finished listener.
 */
package print;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.mayer.esale.R;

import dialogs.MessageDialog;
import dialogs.NumericDialog;
import dialogs.ProgressDialog;

import helpers.Preferences;
import helpers.Toast;

public final class PrintHelper implements DialogInterface.OnClickListener, Handler.Callback
{
    /**
     * Created lazily on the first real job and reused afterwards; its single button interrupts a
     * running job or closes the dialog.
     */
    protected ProgressDialog mDialog;
    protected Context mContext;
    /**
     * Thread of the current or last job; a new Thread is made for each start or retry because a
     * Java Thread cannot be started twice.
     */
    protected Thread mThread;
    protected PrinterPreferences mPreferences;
    /**
     * Created once and shared by every job, so its Handler stays bound to the Looper of the thread
     * that first called print; its monitor is also what the dialogs notify.
     */
    protected PrintRunnable mRunnable;

    protected OnPrintingFinishedListener mListener;

    /**
     * A null preferences argument falls back to the stored printer preferences. The code table is
     * always reloaded for the chosen model, and a model with a built-in charset overrides the
     * configured one, so PCL and PJL models always get ISO-8859-2.
     */
    public PrintHelper(Context context, PrinterPreferences preferences)
    {
        if (preferences == null)
            preferences = new Preferences(context).getPrinterPreferences();

        mContext = context;
        mPreferences = preferences;
        mPreferences.codes = PrinterModel.getCodes(mContext, mPreferences.model);

        if (mPreferences.model.hasDefaultCharset())
            mPreferences.charset = mPreferences.model.getDefaultCharset();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // While the job's thread is alive a press only interrupts it and disables the button,
        // leaving the dialog open; once the thread has ended a press just closes the dialog.
        if (isPrinting())
        {
            mThread.interrupt();
            mDialog.setButtonEnabled(false);
        }
        else
        {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Each handled token returns true; any other what value falls through to false, so the
        // Handler's own handling still runs.
        switch (msg.what)
        {
            case R.id.token_printing_abort:
                if (mListener != null)
                    mListener.onPrintingFinished();

                mDialog.dismiss();
                return true;
            case R.id.token_printing_error:
                // Hidden rather than dismissed so the same progress dialog can be shown again if
                // the user retries.
                mDialog.hide();

                DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which != DialogInterface.BUTTON_POSITIVE)
                        {
                            mDialog.dismiss();
                            dialog.dismiss();

                            if (mListener != null)
                                mListener.onPrintingFinished();
                        }
                        else
                        {
                            dialog.dismiss();
                            mDialog.setButtonEnabled(true);
                            mDialog.show();

                            // Retry runs the same runnable, with its copies, printable and title
                            // unchanged, on a fresh thread.
                            mThread = new Thread(mRunnable);
                            mThread.start();
                        }
                    }
                };

                MessageDialog errorDialog = new MessageDialog(mContext);
                errorDialog.setTitle(R.string.title_dialog_error);
                errorDialog.setMessage(R.string.message_printing_error);
                errorDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
                errorDialog.setPositiveButton(R.string.button_retry);
                errorDialog.setNegativeButton(R.string.button_ok);
                errorDialog.setOnClickListener(errorListener);
                errorDialog.setCancelable(false);
                errorDialog.show();
                return true;
            case R.id.token_printing_complete:
                mDialog.dismiss();

                // Interface 1 writes to a file, so there is nothing to confirm
                if (mPreferences.intface == 1)
                {
                    if (mListener != null)
                        mListener.onPrintingFinished();

                    Toast.show(mContext, R.string.toast_file_saved);
                    return true;
                }

                DialogInterface.OnClickListener infoListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // notify must be called while holding the runnable's monitor, or it
                            // throws IllegalMonitorStateException; it wakes a thread waiting on
                            // that monitor.
                            synchronized (mRunnable)
                            {
                                mRunnable.notify();
                            }

                            if (mListener != null)
                                mListener.onPrintingFinished();
                        }
                    }
                };

                MessageDialog infoDialog = new MessageDialog(mContext);
                infoDialog.setTitle(R.string.title_dialog_info);
                infoDialog.setMessage(R.string.message_printing_finish);
                infoDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
                infoDialog.setPositiveButton(R.string.button_ok);
                infoDialog.setOnClickListener(infoListener);
                infoDialog.setCancelable(false);
                infoDialog.show();
                return true;
            case R.id.token_printing_next_copy:
                // Hidden, not dismissed, so a Yes answer can bring the same progress dialog back.
                mDialog.hide();

                DialogInterface.OnClickListener questionListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // Yes wakes a thread waiting on the runnable's monitor and shows the
                            // progress dialog again.
                            synchronized (mRunnable)
                            {
                                mRunnable.notify();
                                mDialog.show();
                            }
                        }
                        else
                        {
                            synchronized (mRunnable)
                            {
                                // No interrupts the job thread instead; an interrupt also breaks a
                                // wait on the monitor with InterruptedException.
                                mThread.interrupt();
                            }

                            if (mListener != null)
                                mListener.onPrintingFinished();
                        }
                    }
                };

                MessageDialog questionDialog = new MessageDialog(mContext);
                questionDialog.setTitle(R.string.title_dialog_question);
                questionDialog.setMessage(R.string.message_print_next_copy);
                questionDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
                questionDialog.setPositiveButton(R.string.button_yes);
                questionDialog.setNegativeButton(R.string.button_no);
                questionDialog.setOnClickListener(questionListener);
                questionDialog.setCancelable(false);
                questionDialog.show();
                return true;
        }

        return false;
    }

    /**
     * False before the first job and after the job's thread has finished.
     */
    public boolean isPrinting()
    {
        return (mThread != null && mThread.isAlive());
    }

    public void print(Printable printable)
    {
        // A negative count means the user is asked for the number of copies first.
        printImpl(printable, null, -1);
    }

    public void print(Printable printable, String jobTitle)
    {
        printImpl(printable, jobTitle, -1);
    }

    public void print(Printable printable, String jobTitle, int copies)
    {
        printImpl(printable, jobTitle, copies);
    }

    public void setOnPrintingFinishedListener(OnPrintingFinishedListener listener)
    {
        mListener = listener;
    }

    /**
     * Does nothing while a job runs, when preferences are missing or when the interface setting is
     * 0. A count of 0 also does nothing, interface 1 forces one copy, a negative count opens a 1
     * to 9 picker, and a positive count is capped at 9, so 12 copies become 9.
     */
    protected void printImpl(final Printable printable, final String jobTitle, int copies)
    {
        if (!isPrinting() && mPreferences != null && mPreferences.intface != 0)
        {
            if (copies == 0)
                return;

            if (mPreferences.intface == 1)
                copies = 1;

            // A negative count asks the user for the number of copies first
            if (copies < 0)
            {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            dialog.dismiss();
                            // Re-enters with the picked value, which takes the printing branch
                            // when it is 1 or more and ends silently when it is 0.
                            printImpl(printable, jobTitle, (int)((NumericDialog)dialog).getValue());
                        }
                        else
                        {
                            // cancel rather than dismiss, so the cancel listener runs and reports
                            // the end to the finished listener.
                            dialog.cancel();
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (mListener != null)
                            mListener.onPrintingFinished();
                    }
                };

                NumericDialog dialog = new NumericDialog(mContext);
                dialog.setTitle(R.string.title_enter_copies);
                dialog.setRange(1,  9);
                // Touching outside also cancels, taking the same path as the negative button.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(cancelListener);
                dialog.setOnClickListener(listener);
                dialog.show();
            }
            else
            {
                copies = Math.min(copies, 9);

                if (mDialog == null)
                {
                    mDialog = new ProgressDialog(mContext);
                    mDialog.setTitle(R.string.title_print);
                    mDialog.setMessage(R.string.message_printing);
                    mDialog.setProgressStyle(0);
                    mDialog.setButtonText(R.string.button_cancel);
                    mDialog.setOnClickListener(this);
                    mDialog.setCancelable(false);
                }

                // Re-enabled because a cancel press during an earlier job leaves the button
                // disabled.
                mDialog.setButtonEnabled(true);
                mDialog.show();

                if (mRunnable == null)
                    mRunnable = new PrintRunnable(mContext, new Handler(this));

                // All settings are applied before the thread starts, since the runnable still
                // holds the previous job's values.
                mRunnable.setNumberOfCopies(copies);
                mRunnable.setPreferences(mPreferences);
                mRunnable.setPrintable(printable);
                mRunnable.setJobTitle(jobTitle);

                mThread = new Thread(mRunnable);
                mThread.start();
            }
        }
    }

    /**
     * Called when a job ends or the copy-count prompt is cancelled.
     */
    public interface OnPrintingFinishedListener
    {
        void onPrintingFinished();
    }
}
