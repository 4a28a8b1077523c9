/*
 * Lists company data files as rows showing a display name, the file size, the last-modified time
 * and an icon level that marks the file the database singleton currently has open. Size is
 * formatted by a StringFormatter for the region from Preferences, and the time by a short
 * date-time format of the default locale.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;

import helpers.Preferences;
import helpers.StringFormatter;

import io.FilePath;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

public final class CompanyAdapter extends BindingAdapter<File> {

	protected Database mDb = Database.getSingleton();

	protected StringFormatter mFormatter;

	protected DateFormat mDateFormat;

	public CompanyAdapter(Context context, List<File> list) {
		super(context, R.layout.listitem_company, list);

		mFormatter = new StringFormatter(new Preferences(context).getRegion());
		mDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}

	protected Binder<File> createBinder(View view) {
		return new CompanyBinder(view);
	}

	private final class CompanyBinder implements Binder<File> {

		private TextView txtField1;

		private TextView txtField2;

		private TextView txtField3;

		private ImageView imgIcon;

		public CompanyBinder(View view) {
			txtField1 = (TextView) view.findViewById(R.id.txtField1);
			txtField2 = (TextView) view.findViewById(R.id.txtField2);
			txtField3 = (TextView) view.findViewById(R.id.txtField3);
			imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
		}

		@Override
		public void bind(File file) {
			String name = file.getName();
			// The file named default.dat gets a localized label instead of its name; any other
			// file shows its name without the extension.
			if ("default.dat".equals(name)) {
				txtField1.setText(mResources.getString(R.string.companies_default));
			} else {
				txtField1.setText(FilePath.getNameWithoutExtension(name));
			}
			txtField2.setText(mFormatter.formatSize(file.length()));
			txtField3.setText(mDateFormat.format(file.lastModified()));
			// Level 1 when the file name equals the database's current name, otherwise 0; the icon
			// drawable picks its image from this level.
			imgIcon.setImageLevel(name.equals(mDb.getName()) ? 1 : 0);
		}
	}
}
