/*
 * Lists files with their name, formatted size, short date-time of the last change, and the icon of
 * the app that would open the file. Icons come from resolving a view intent built for each file.
 * They are cached per MIME type in a WeakHashMap, so files of the same type share one lookup.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mayer.esale.R;

import helpers.IntentUtils;
import helpers.Preferences;
import helpers.StringFormatter;

import java.io.File;
import java.text.DateFormat;
import java.util.List;
import java.util.WeakHashMap;

public final class FileAdapter extends BindingAdapter<File> {

	protected StringFormatter mFormatter;

	protected DateFormat mDateFormat;

	protected PackageManager mPackageManager;

	protected WeakHashMap<String, Drawable> mIconCache;

	public FileAdapter(Context context, List<File> list) {
		super(context, R.layout.listitem_file, list);

		mFormatter = new StringFormatter(new Preferences(context).getRegion());
		mDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		mPackageManager = context.getPackageManager();
		// The cache is sized from the initial list length, so the list must not be null here.
		mIconCache = new WeakHashMap<String, Drawable>(list.size());
	}

	protected Drawable getFileIcon(File file) {
		// Null and directories get no icon, so setImageDrawable(null) clears the image.
		if (file == null || file.isDirectory()) {
			return null;
		}

		Intent intent = IntentUtils.makeViewActivity(file);
		final String mimeType = intent.getType();

		Drawable icon = mIconCache.get(mimeType);
		if (icon != null) {
			return icon;
		}

		// MATCH_DEFAULT_ONLY limits the match to activities that accept the default category, the
		// ones an implicit view intent would start.
		int flags = PackageManager.MATCH_DEFAULT_ONLY;
		ResolveInfo info = mPackageManager.resolveActivity(intent, flags);

		if (info != null) {
			icon = info.loadIcon(mPackageManager);
		} else {
			// When no app handles the type, the system's default activity icon is used and cached
			// as well, so the lookup is not repeated.
			icon = mPackageManager.getDefaultActivityIcon();
		}

		mIconCache.put(mimeType, icon);

		return icon;
	}

	protected Binder<File> createBinder(View view) {
		return new FileBinder(view);
	}

	private final class FileBinder implements Binder<File> {

		private TextView txtField1;

		private TextView txtField2;

		private TextView txtField3;

		private ImageView imgIcon;

		public FileBinder(View view) {
			txtField1 = (TextView) view.findViewById(R.id.txtField1);
			txtField2 = (TextView) view.findViewById(R.id.txtField2);
			txtField3 = (TextView) view.findViewById(R.id.txtField3);
			imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
		}

		@Override
		public void bind(File file) {
			txtField1.setText(file.getName());
			txtField2.setText(mFormatter.formatSize(file.length()));
			txtField3.setText(mDateFormat.format(file.lastModified()));
			imgIcon.setImageDrawable(getFileIcon(file));
		}
	}
}
