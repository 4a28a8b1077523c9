/*
 * Shows the files of the application's external files folder as a list and lets the user open one
 * in another app or delete it after confirmation. onCreate fills mFiles from the folder, sorts it
 * with FileName.COMPARATOR and hands it to a FileAdapter. The inner MessagesObserver then keeps
 * mFiles in step with creations, deletions, moves and writes, and posts each change to the UI
 * thread. A deletion made from the screen pauses the observer around the file removal and resumes
 * it afterwards, so mFiles is edited once per removal. The observer is stopped when the activity
 * finishes or is destroyed.
 */
package activities;

import adapters.FileAdapter;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mayer.esale.R;

import dialogs.MessageDialog;

import framework.BaseActivity;

import helpers.IntentUtils;
import helpers.LogFile;
import helpers.Toast;
import helpers.ViewUtils;

import io.FileName;
import io.FilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import views.FooterView;
import views.ListView;

public final class MessagesActivity
		extends BaseActivity
		implements View.OnClickListener, ListView.OnItemDoubleClickListener {

	protected FileAdapter mAdapter;

	/**
	 * Backing list shared by the adapter and the observer; it is changed in place, so each change
	 * is followed by notifyDataSetChanged.
	 */
	protected ArrayList<File> mFiles;

	/**
	 * Stays null, like mObserver, when no external storage path is available; the list then stays
	 * empty and every observer call is guarded against null.
	 */
	protected File mDir;

	protected MessagesObserver mObserver;

	protected ListView lvList;

	protected TextView empty;

	protected FooterView fvFooter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFiles = new ArrayList<File>(10);

		mAdapter = new FileAdapter(this, mFiles);

		String path = FilePath.getExternalStoragePath();
		if (path != null) {
			path += "com.mayer.esale/files";

			mDir = new File(path);
			mObserver = new MessagesObserver(path);

			// The folder is created before it is listed and watched, so a first run starts with an
			// empty folder that can be watched.
			if (!mDir.exists()) {
				mDir.mkdirs();
			}

			File[] files = mDir.listFiles();
			// listFiles returns null on an I/O error, in which case the list simply starts empty.
			if (files != null) Collections.addAll(mFiles, files);
			Collections.sort(mFiles, FileName.COMPARATOR);

			// Watching starts only after the initial snapshot is sorted, so events are applied to
			// a list that is already populated.
			mObserver.startWatching();
		}

		setContentView(R.layout.activity_list);

		lvList = (ListView) findViewById(R.id.list);
		empty = (TextView) findViewById(R.id.empty_list);
		fvFooter = (FooterView) findViewById(R.id.footer);

		View lvListHeader = getLayoutInflater().inflate(R.layout.listheader_file, lvList, false);

		empty.setText(R.string.empty_messages);

		// The header cannot be selected but still takes list position 0, so list positions run one
		// ahead of mFiles indexes.
		lvList.addHeaderView(lvListHeader, null, false);
		lvList.setEmptyView(empty);
		lvList.setAdapter(mAdapter);

		fvFooter.setButton(0, R.string.footer_view, R.drawable.ic_menu_view_message);
		fvFooter.setButton(1, R.string.footer_remove, R.drawable.ic_menu_remove_message);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Focus is forced only on first creation, so focus restored from saved state is left
		// alone.
		if (savedInstanceState == null) lvList.requestFocus();

		lvList.setOnItemDoubleClickListener(this);
		fvFooter.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The observer is stopped here only when the activity is finishing, so changes made while
		// the screen is merely paused are still picked up.
		if (isFinishing() && mObserver != null) mObserver.stopWatching();
	}

	@Override
	protected void onDestroy() {
		// Covers destruction without finishing, such as a configuration change, where onPause left
		// the observer running.
		if (mObserver != null) mObserver.stopWatching();

		super.onDestroy();
	}

	@Override
	public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
		openFile(position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bFooterA:
				openFile(lvList.getCheckedItemPosition());
				break;

			case R.id.bFooterB:
				removeFile(lvList.getCheckedItemPosition());
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void openFile(int position) {
		if (position < 0) {
			Toast.show(this, R.string.toast_no_selection_file);
			return;
		}

		// getItemAtPosition accounts for the header itself, so the list position is used
		// unchanged.
		File file = (File)lvList.getItemAtPosition(position);
		// The file may have vanished since the list was built; such a request is ignored without a
		// message.
		if (file == null || !file.exists() || file.isDirectory()) return;

		Intent intent = IntentUtils.makeViewActivity(file);

		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// NEW_DOCUMENT comes from API 21, which the TargetApi annotation covers; it lets the
		// viewer open as its own task entry.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

		// When no installed app can handle the intent, a toast is shown instead of calling
		// startActivity.
		if (!IntentUtils.isIntentAvailable(this, intent)) {
			Toast.show(this, R.string.toast_file_unknown);
			return;
		}

		startActivity(intent);
	}

	protected void removeFile(final int position) {
		if (position < 0) {
			Toast.show(this, R.string.toast_no_selection_file);
			return;
		}

		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						removeFileImpl(position, true);
						break;

					default:
						dialog.cancel();
						break;
				}
			}
		};

		MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.title_dialog_question);
		dialog.setMessage(R.string.message_file_removal);
		// No is the default button, so confirming by default keeps the file.
		dialog.setDefaultButton(DialogInterface.BUTTON_NEGATIVE);
		dialog.setPositiveButton(R.string.button_yes);
		dialog.setNegativeButton(R.string.button_no);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnClickListener(onClick);
		dialog.show();
	}

	/**
	 * Deletes the file at the given list position, then drops it from mFiles, either after a
	 * slide-out animation on its row or at once when animate is false or the row is scrolled out
	 * of view.
	 */
	protected void removeFileImpl(int position, boolean animate) {
		final File file = (File)lvList.getItemAtPosition(position);

		if (file == null || !file.exists() || file.isDirectory()) return;

		// Pause watching so the deletion is not reported back by the observer
		if (mObserver != null) mObserver.stopWatching();

		String name = file.getName();
		boolean result = file.delete();

		if (result) {
			LogFile.log("Message removed; Name = " + name);

			// RESULT_OK tells the caller that at least one file was removed.
			setResult(RESULT_OK);

			if (animate && ViewUtils.isItemVisible(lvList, position)) {
				Animation.AnimationListener listener = new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Choices are cleared as the animation starts, so the checked position
						// does not point at a row that is about to disappear.
						lvList.clearChoices();
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// mFiles is shortened only when the animation ends, so the row stays in
						// place while it slides out, and watching resumes only after that.
						mFiles.remove(file);
						mAdapter.notifyDataSetChanged();

						if (mObserver != null) mObserver.startWatching();

						Toast.show(MessagesActivity.this, R.string.toast_file_removed);
					}
				};

				Animation animation = AnimationUtils.makeOutAnimation(this, true);
				animation.setAnimationListener(listener);

				// getChildAt takes an index among the visible children, so the first visible
				// position is subtracted; position 7 with first visible position 5 gives child 2.
				View v = lvList.getChildAt(position - lvList.getFirstVisiblePosition());
				v.startAnimation(animation);
			} else {
				mFiles.remove(file);
				mAdapter.notifyDataSetChanged();

				if (mObserver != null) mObserver.startWatching();

				Toast.show(MessagesActivity.this, R.string.toast_file_removed);
			}
		} else {
			// After a failed delete the list is left as it is and watching resumes.
			if (mObserver != null) mObserver.startWatching();
		}
	}

	private final class MessagesObserver
			extends FileObserver {

		protected File mObservable;


		public MessagesObserver(String path) {
			// Each event in this mask has its own case in onEvent below.
			super(path, CREATE | DELETE | DELETE_SELF | ATTRIB | CLOSE_WRITE | MOVED_FROM | MOVED_TO);

			mObservable = new File(path);
		}

		@Override
		public void onEvent(final int event, final String path) {
			// Events that carry no file name are ignored.
			if (path == null) return;

			// FileObserver calls onEvent on its own thread, so every list change is posted to the
			// UI thread, where the adapter reads mFiles.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (event) {
						case FileObserver.ATTRIB:
						case FileObserver.CLOSE_WRITE:
							// A write or attribute change refreshes only the row of that file, if
							// it is listed.
							int position = findFileByName(path);
							if (position != -1) {
								ViewUtils.notifyDataChanged(lvList, position);
							}
							break;
						case FileObserver.MOVED_FROM:
						case FileObserver.DELETE:
							position = findFileByName(path);
							if (position != -1) {
								mFiles.remove(position);
								mAdapter.notifyDataSetChanged();
							}
							break;
						case FileObserver.MOVED_TO:
						case FileObserver.CREATE:
							// path is relative to the watched folder, so it is resolved against
							// mObservable, and the list is sorted again to keep the comparator's
							// order.
							File file = new File(mObservable, path);
							mFiles.add(file);
							Collections.sort(mFiles, FileName.COMPARATOR);
							mAdapter.notifyDataSetChanged();
							break;
						case FileObserver.DELETE_SELF:
							// The watched folder itself was deleted, so every entry is dropped.
							mFiles.clear();
							mAdapter.notifyDataSetChanged();
							break;
					}
				}
			});
		}

		protected int findFileByName(String name) {
			if (name == null) return -1;

			// Locks on the activity instance while scanning mFiles, and returns -1 when no file
			// has that name.
			synchronized (MessagesActivity.this) {
				int size = mFiles.size();
				for (int i = 0; i < size; i++) {
					File file = mFiles.get(i);
					if (name.equals(file.getName()))
						return i;
				}

				return -1;
			}
		}

	}

}
