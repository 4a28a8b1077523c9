/*
 * Shows one merchandise record, looked up by the row id passed in the intent, as a list of label
 * and value entries under a header with its id, abbreviation and photo. The photo is a file on
 * external storage whose path is built from one column of the record, and the options menu can
 * replace it from the camera or gallery, remove it, or open the record's web page. A new photo
 * goes through setPhoto, which first deletes the old media-store row; setPhotoImpl then copies the
 * file into place, rescans it and starts a ThumbnailLoader sized to the header image. mTempPath
 * holds the camera target while the camera app runs and is kept in the saved instance state.
 */
package activities.details;

import adapters.StringEntryAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Database;
import data.Merchandise;
import data.Price;
import data.StringEntry;

import framework.BaseActivity;
import framework.BaseApplication;

import helpers.Calculations;
import helpers.Clipboard;
import helpers.IntentUtils;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Profile;
import helpers.StringFormatter;
import helpers.Toast;
import helpers.ViewUtils;

import io.FileName;
import io.FilePath;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public final class MerchandiseDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Opened in onCreate with this activity; supplies the record, the price list and the
	 * permission names.
	 */
	protected Database mDb;
	protected ImageView imgPhoto;
	protected ListView lvList;
	/**
	 * Column whose value names the photo file; falls back to "Id" when the profile gives none.
	 */
	protected String mPhotoColumn;
	protected Profile mProfile;
	protected Merchandise mMerchandise;
	/**
	 * Path of the photo on disk, or null when there is none; drives the remove item, the header
	 * click and setPhoto.
	 */
	protected String mPhotoPath;
	/**
	 * Where the camera app was told to write its picture, a path ending in "_tmp.jpg".
	 */
	protected String mTempPath;

	@Override
	public boolean hasOptionsMenu()
	{
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton();
		mDb.open(this);
		mProfile = new Profile(this);

		mPhotoColumn = mProfile.getMerchandisePhotoColumn();
		if (mPhotoColumn == null)
			mPhotoColumn = "Id";

		final Intent intent = getIntent();

		// Without a row id there is nothing to show, so the activity closes before any layout is
		// inflated.
		if (! intent.hasExtra("com.mayer.esale.extra.ROWID")) {
			finish();
			return;
		}

		mMerchandise = mDb.getMerchandise(intent.getLongExtra("com.mayer.esale.extra.ROWID", -1));
		// The final photo path is kept only if that file already exists, so a null mPhotoPath
		// always means no photo on disk.
		mPhotoPath = getPhotoPath(false);

		if (! FilePath.exists(mPhotoPath))
			mPhotoPath = null;

		// Restores the camera target, so a camera result delivered after the activity was
		// recreated still finds the picture.
		if (savedInstanceState != null)
			mTempPath = savedInstanceState.getString("esale:PATH");

		setContentView(R.layout.activity_details);

		lvList = (ListView)findViewById(R.id.list);

		final LayoutInflater inflater = getLayoutInflater();
		// Inflated against lvList for its layout parameters but not attached, because the ListView
		// adds it as a header itself.
		final ViewGroup lvHeader = (ViewGroup)inflater.inflate(R.layout.listheader_photo, lvList, false);

		final TextView txtId = (TextView)lvHeader.findViewById(R.id.txtId);
		final TextView txtAbbrev = (TextView)lvHeader.findViewById(R.id.txtAbbrev);

		imgPhoto = (ImageView)lvHeader.findViewById(R.id.photo);
		imgPhoto.setOnClickListener(this);

		txtId.setText(mMerchandise.id);
		txtAbbrev.setText(mMerchandise.abbrev);

		if (mPhotoPath != null) {
			// Thumbnail is decoded once the view has its final size
			imgPhoto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout()
				{
					// The listener is removed first so the decode starts only once;
					// ThumbnailLoader reads the view's width and height in its constructor, which
					// are still 0 before layout.
					ViewUtils.removeOnGlobalLayoutListener(imgPhoto.getViewTreeObserver(), this);
					final ThumbnailLoader loader = new ThumbnailLoader(imgPhoto);
					loader.execute(mPhotoPath);
				}
			});
		}

		lvList.setItemsCanFocus(true);
		// The header is added with null data, so getItem at its position returns null;
		// onCreateContextMenu relies on this to skip it.
		lvList.addHeaderView(lvHeader, null, true);
		lvList.setAdapter(new StringEntryAdapter(this, getEntries(mMerchandise)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
			case R.id.request_camera_photo: {
				// The camera wrote to mTempPath; passing true makes setPhotoImpl delete that
				// temporary file after copying it.
				if (resultCode == RESULT_OK)
					setPhoto(mTempPath, true);

				break;
			}
			case R.id.request_gallery_photo: {
				if (resultCode != RESULT_OK)
					break;

				final Uri uri = data.getData();
				if (uri == null)
					break;

				// Without external storage getPhotoPath returns null and there is nowhere to copy
				// the picked image.
				if (FilePath.getExternalStoragePath() == null) {
					Toast.show(this, R.string.toast_no_external_storage);
					break;
				}

				final String scheme = uri.getScheme();
				if (scheme == null)
					break;

				File file = null;

				// Only content and file schemes are resolved; any other scheme leaves file null
				// and the pick is ignored.
				switch (scheme) {
					case ContentResolver.SCHEME_CONTENT: {
						final ContentResolver cr = getContentResolver();
						Cursor cursor = null;

						try {
							// Resolve the picked content URI to a file path
							cursor = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
							// moveToFirst is false when the provider has no row for the URI,
							// leaving file null.
							if (cursor != null && cursor.moveToFirst()) {
								file = new File(cursor.getString(0));
							}
						}
						finally {
							if (cursor != null)
								cursor.close();
						}

						break;
					}
					case ContentResolver.SCHEME_FILE: {
						file = new File(uri.getPath());
						break;
					}
				}

				if (file == null || ! file.exists())
					break;

				// false keeps the picked file, since it is copied from the gallery rather than
				// owned by this screen.
				setPhoto(file.getPath(), false);
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		lvList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registered in onResume and unregistered in onPause, so the context menu is only active
		// while the screen is in front.
		registerForContextMenu(lvList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("esale:PATH", mTempPath);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		unregisterForContextMenu(lvList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.details_merchandise_menu, menu);

		// These two items are set once when the menu is created; the remove item depends on
		// mPhotoPath, which changes, so it is set in onPrepareOptionsMenu each time the menu
		// opens.
		final boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		final boolean hasWebPage = ! TextUtils.isEmpty(mMerchandise.webpage);

		menu.findItem(R.id.mCameraPhoto).setEnabled(hasCamera);
		menu.findItem(R.id.mShowWebPage).setEnabled(hasWebPage);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		final MenuItem removeMI = menu.findItem(R.id.mRemovePhoto);
		removeMI.setEnabled(mPhotoPath != null);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.mCameraPhoto: {
				// Null when there is no record, no external storage or no value in the photo
				// column.
				mTempPath = getPhotoPath(true);
				if (mTempPath == null) {
					Toast.show(this, R.string.toast_path_invalid);
					return false;
				}

				final File file = new File(mTempPath);

				final File parent = file.getParentFile();
				// The photos directory may not exist yet, and the camera app needs it to write the
				// output file.
				if (parent != null && ! parent.exists())
					parent.mkdirs();

				final Uri uri = Uri.fromFile(file);
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes the full image to this URI; onActivityResult then reads it
				// from mTempPath, not from the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				// When no app handles the intent nothing starts, yet the item still counts as
				// handled.
				if (IntentUtils.isIntentAvailable(this, intent))
					startActivityForResult(intent, R.id.request_camera_photo);

				break;
			}
			case R.id.mGalleryPhoto: {
				final Intent intent = new Intent(Intent.ACTION_PICK);

				intent.setType("image/*");

				if (IntentUtils.isIntentAvailable(this, intent))
					startActivityForResult(intent, R.id.request_gallery_photo);

				break;
			}
			case R.id.mRemovePhoto: {
				// Deletes the media-store row matching the path; clearing the field then disables
				// the remove item and makes a header tap show the no-photo toast.
				removePhoto(mPhotoPath);
				mPhotoPath = null;

				imgPhoto.setImageResource(R.drawable.ic_picture);
				Toast.show(this, R.string.toast_merchandise_photo_removed);
				break;
			}
			case R.id.mShowWebPage: {
				showWebpage(mMerchandise.webpage);
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		switch (v.getId()) {
			case R.id.list: {
				// position counts the header, matching the header-aware adapter the ListView
				// returns, so the same index reaches the right entry.
				final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
				final StringEntry entry = (StringEntry)lvList.getAdapter().getItem(adapterMenuInfo.position);
				// The photo header has no entry, and gets no menu.
				if (entry == null)
					break;

				final MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.details_context_menu, menu);

				menu.setHeaderTitle(entry.id);
				break;
			}
			default: {
				super.onCreateContextMenu(menu, v, menuInfo);
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (item.getItemId() != R.id.mCopy)
			return super.onContextItemSelected(item);

		final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The header never gets this menu, so the entry here is not null.
		final StringEntry entry = (StringEntry)lvList.getAdapter().getItem(adapterMenuInfo.position);
		final Clipboard clipboard = new Clipboard(this);

		clipboard.setText(entry.value);
		Toast.show(this, R.string.toast_clipboard_data_added);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getId() != R.id.list)
			return;

		// The switch compares the row id with the web-page label resource, so only a tap on that
		// row opens the page.
		switch ((int)id) {
			case R.string.column_towary_link: {
				showWebpage(mMerchandise.webpage);
				break;
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.photo: {
				if (mPhotoPath == null) {
					Toast.show(this, R.string.toast_no_photo);
					break;
				}

				final File photo = new File(mPhotoPath);
				final Intent intent = IntentUtils.makeViewActivity(photo);

				// FLAG_ACTIVITY_NEW_DOCUMENT exists from Lollipop on, which the TargetApi
				// annotation covers; the viewer opens as a separate entry in recents.
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

				if (IntentUtils.isIntentAvailable(this, intent))
					startActivity(intent);

				break;
			}
		}
	}

	/**
	 * Builds dir + "photos/" + encoded column value + ".jpg", or "_tmp.jpg" when temp is true; dir
	 * is appended directly, so it must end with a separator. Returns null when there is no record,
	 * no storage or no column value.
	 */
	protected String getPhotoPath(boolean temp)
	{
		if (mMerchandise == null)
			return null;

		final String dir = FilePath.getExternalStoragePath();
		if (dir == null)
			return null;

		final Object value = mMerchandise.getValue(mPhotoColumn);
		if (value == null)
			return null;

		final StringBuilder sb = new StringBuilder(100);

		sb.append(dir);
		sb.append("photos/");
		sb.append(FileName.encode(value.toString()));
		sb.append(temp ? "_tmp.jpg" : ".jpg");

		return sb.toString();
	}

	protected String getPermissionsDescription(int permissions)
	{
		// No permission bits means no description; the entry then gets a null value.
		if (permissions == 0)
			return null;

		final StringBuilder sb = new StringBuilder(30);

		Cursor c = null;

		try {
			// Matches every row whose id shares a bit with the mask: a mask of 5 matches ids 1, 4
			// and 5, among others. Names come in the order SQLite returns them, since there is no
			// ORDER BY.
			final String selectQuery = "SELECT nazwa FROM zezwolenia WHERE (id & ?) != 0";
			c = mDb.executeCursor(selectQuery, Integer.toString(permissions));

			while (c.moveToNext()) {
				sb.append(c.getString(0));
				// The separator goes only between names, so the text has no trailing comma.
				if (! c.isLast())
					sb.append(", ");
			}
		}
		finally {
			if (c != null)
				c.close();
		}

		return sb.toString();
	}

	protected ArrayList<StringEntry> getEntries(final Merchandise merchandise)
	{
		if (merchandise == null)
			return null;

		final ArrayList<StringEntry> entries = new ArrayList<>(30);
		final Resources resources = getResources();

		final ArrayList<Price> prices = mDb.getPrices(resources, 0);

		final Locale region = new Preferences(this).getRegion();
		// Currency.getInstance throws IllegalArgumentException when the region locale has no
		// country.
		final Currency currency = Currency.getInstance(region);
		final StringFormatter formatter = new StringFormatter(region);

		String unit = merchandise.unit;
		// The substitute keeps "null" out of the quantity formats; the unit entry below still uses
		// the raw value.
		if (unit == null)
			unit = "";

		entries.add(new StringEntry(R.string.column_towary_nazwa, merchandise.name));

		entries.add(new StringEntry(R.string.column_towary_producent, merchandise.manufacturer));

		double taxRate = merchandise.taxRate;
		// A negative rate means exempt and shows the exempt label; 23 shows as "23.0 %".
		entries.add(new StringEntry(R.string.column_towary_vatstawka, taxRate >= 0 ? formatter.format("%.1f %%", taxRate)
		                                                                          : getString(R.string.tax_rate_exempted)));

		entries.add(new StringEntry(R.string.column_towary_swwpkwiu, merchandise.taxClass));

		entries.add(new StringEntry(R.string.column_towary_jm, merchandise.unit));

		entries.add(new StringEntry(R.string.column_towary_opak,
		                                      formatter.format("%.3f %s", merchandise.packageSize, unit)));

		entries.add(new StringEntry(R.string.column_towary_stan,
		                                      formatter.format("%.3f %s", merchandise.quantity, unit)));

		entries.add(new StringEntry(R.string.column_towary_stanp,
		                                      formatter.format("%.3f %s", merchandise.quantityAux, unit)));

		entries.add(new StringEntry(R.string.column_towary_stanz,
		                                      formatter.format("%.3f %s", merchandise.quantityTotal, unit)));

		entries.add(new StringEntry(R.string.column_towary_grupa, merchandise.group));

		entries.add(new StringEntry(R.string.column_towary_klasa, merchandise.category));

		// Type codes 1, 2 and 3 have their own labels; any other value shows as standard.
		switch (merchandise.type) {
			case 1: {
				entries.add(new StringEntry(R.string.column_towary_typ, getString(R.string.merchandise_service)));
				break;
			}
			case 2: {
				entries.add(new StringEntry(R.string.column_towary_typ, getString(R.string.merchandise_package)));
				break;
			}
			case 3: {
				entries.add(new StringEntry(R.string.column_towary_typ, getString(R.string.merchandise_set)));
				break;
			}
			default: {
				entries.add(new StringEntry(R.string.column_towary_typ, getString(R.string.merchandise_standard)));
				break;
			}
		}

		for (Price price : prices) {
			// Label from the price number; the stored name is appended only when it differs from
			// that label, so it is not shown twice. Price rows use id 0 since they have no fixed
			// label resource.
			String name = getString(R.string.price_name, price.number);
			if (! TextUtils.equals(price.name, name))
				name += " - " + price.name;

			double priceValue = merchandise.getPrice(price.number);
			// Each price row shows "net (gross) currency", the gross value derived from the
			// record's tax rate.
			double priceValueGross = Calculations.getGrossPrice(priceValue, merchandise.taxRate).doubleValue();

			entries.add(new StringEntry(0, name, formatter.format("%.2f (%.2f) %s", priceValue, priceValueGross, currency)));
		}

		double purPrice = merchandise.purchasePrice;
		double purPriceGross = Calculations.getGrossPrice(purPrice, merchandise.taxRate).doubleValue();

		entries.add(new StringEntry(R.string.column_towary_cenaz,
		                                      formatter.format("%.2f (%.2f) %s", purPrice, purPriceGross, currency)));

		double minPrice = merchandise.minPrice;
		double minPriceGross = Calculations.getGrossPrice(minPrice, merchandise.taxRate).doubleValue();

		entries.add(new StringEntry(R.string.column_towary_cenam,
		                                      formatter.format("%.2f (%.2f) %s", minPrice, minPriceGross, currency)));

		double discPrice = merchandise.discountPrice;
		double discPriceGross = Calculations.getGrossPrice(discPrice, merchandise.taxRate).doubleValue();

		entries.add(new StringEntry(R.string.column_towary_cenat,
		                                      formatter.format("%.2f (%.2f) %s", discPrice, discPriceGross, currency)));

		double formalPrice = merchandise.formalPrice;
		// The formal price is stored gross, so the net value is derived and printed first to keep
		// the "net (gross)" order of the other rows.
		double formalPriceNet = Calculations.getNetPrice(formalPrice, merchandise.taxRate).doubleValue();

		entries.add(new StringEntry(R.string.column_towary_cenau,
		                                      formatter.format("%.2f (%.2f) %s", formalPriceNet, formalPrice, currency)));

		entries.add(new StringEntry(R.string.column_towary_idr, merchandise.discountId));

		entries.add(new StringEntry(R.string.column_towary_grupar, merchandise.discountGroup));

		// taxRate is reused here as a plain percentage holder for the discount and margin rows.
		taxRate = merchandise.maxDiscount;
		entries.add(new StringEntry(R.string.column_towary_rabatmax, formatter.format("%.2f %%", taxRate)));

		taxRate = merchandise.minMargin;
		entries.add(new StringEntry(R.string.column_towary_marzamin,
		                                      Double.isInfinite(taxRate) ? getString(R.string.hint_none)
		                                                                 : formatter.format("%.2f %%", taxRate)));

		entries.add(new StringEntry(R.string.column_towary_wymaganezezwolenia,
		                                      getPermissionsDescription(merchandise.requiredPermissions)));

		entries.add(new StringEntry(R.string.column_towary_promocja,
		                                      getString(merchandise.promotional ? R.string.button_yes : R.string.button_no)));

		entries.add(new StringEntry(R.string.column_towary_blokada,
		                                      getString(merchandise.locked ? R.string.button_yes : R.string.button_no)));

		entries.add(new StringEntry(R.string.column_towary_nowy,
		                                      getString(merchandise.created ? R.string.button_yes : R.string.button_no)));

		entries.add(new StringEntry(R.string.column_towary_link, merchandise.webpage));

		entries.add(new StringEntry(R.string.column_towary_barkod, merchandise.barcode));

		entries.add(new StringEntry(R.string.column_towary_info1, merchandise.info1));

		entries.add(new StringEntry(R.string.column_towary_info2, merchandise.info2));
		
		entries.add(new StringEntry(R.string.column_towary_info3, merchandise.info3));

		return entries;
	}

	protected void setPhoto(final String path, final boolean removeOriginal)
	{
		// The same path as the current photo needs no work.
		if (TextUtils.equals(path, mPhotoPath))
			return;

		// Old and new photos share one final path, so the old media-store row is deleted before
		// the copy overwrites the file and the scan registers it again; the new path travels as
		// the cookie to the completion callback.
		if (mPhotoPath != null) {
			// Drop the old photo from the media store before storing the new one
			new AsyncQueryHandler(getContentResolver()) {
				@Override
				protected void onDeleteComplete(int token, Object cookie, int result)
				{
					// Only the delete started above uses token 0.
					if (token != 0)
						return;

					setPhotoImpl((String)cookie, removeOriginal);
				}
			}.startDelete(0, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA
					+ " = ?", new String[] { mPhotoPath });
		}
		else {
			setPhotoImpl(path, removeOriginal);
		}
	}

	protected void setPhotoImpl(final String path, final boolean removeOriginal)
	{
		if (path == null)
			return;

		// The target is always the final path, even when the source is the camera's temporary
		// file.
		final String photoPath = getPhotoPath(false);
		if (photoPath == null)
			return;

		final Context ctx = BaseApplication.getInstance();
		// Without write permission the copy is skipped and the header keeps its current image.
		if (ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			return;

		// A failed copy leaves mPhotoPath and the header unchanged.
		if (!FilePath.copy(path, photoPath))
			return;

		final ThumbnailLoader loader = new ThumbnailLoader(imgPhoto);
		loader.execute(photoPath);

		mPhotoPath = photoPath;

		// Scanning gives the new file a media-store row, which setPhoto and removePhoto later
		// delete by path.
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { mPhotoPath }, null, null);

		if (removeOriginal) {
			// The temporary camera file gets its media-store row deleted and the file removed once
			// it has been copied.
			removePhoto(path);
			new File(path).delete();
		}
	}

	protected void removePhoto(String path)
	{
		if (path == null)
			return;

		// AsyncQueryHandler is abstract, hence the empty subclass; no completion callback is
		// needed here.
		new AsyncQueryHandler(getContentResolver()) {
		}.startDelete(0, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.MediaColumns.DATA + " = ?", new String[]{ path });
	}

	protected void showWebpage(final String url)
	{
		if (TextUtils.isEmpty(url))
			return;

		final Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		if (IntentUtils.isIntentAvailable(this, intent))
			startActivity(intent);
	}

	/**
	 * Holds the view weakly so a slow decode does not keep a closed screen's view alive; the size
	 * is captured on the UI thread at construction.
	 */
	private static final class ThumbnailLoader extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<ImageView> mView;
		private int mWidth, mHeight;

		public ThumbnailLoader(ImageView view)
		{
			if (view == null)
				throw new IllegalArgumentException("ImageView is null");

			mView = new WeakReference<>(view);
			mWidth = view.getWidth();
			mHeight = view.getHeight();
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			if (params == null || params.length == 0)
				return null;

			Bitmap result = null;

			try {
				result = decodeSampledBitmap(params[0], mWidth, mHeight);
			}
			catch (OutOfMemoryError e) {
				LogFile.log(e);
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (result == null)
				return;

			// The view may have been collected while decoding ran.
			final ImageView view = mView.get();
			if (view == null)
				return;

			view.setImageBitmap(result);
		}

		/**
		 * Picks the smaller of the two ratios so the decoded image still covers the view both
		 * ways: 4000x3000 into 400x400 gives 10 and 7, so 7. A zero requested size counts as ratio
		 * 1, so a view not yet laid out gets a full-size decode.
		 */
		private int computeSampleSize(int width, int height, int reqWidth, int reqHeight)
		{
			if (width <= reqWidth && height <= reqHeight)
				return 1;

			int widthSample = reqWidth > 0 ? width / reqWidth : 1;
			int heightSample = reqHeight > 0 ? height / reqHeight : 1;

			return heightSample < widthSample ? heightSample : widthSample;
		}

		private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) throws OutOfMemoryError
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions without allocating pixels; outWidth and
			// outHeight stay -1 when the file cannot be decoded.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, options);

			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1)
				return null;

			options.inJustDecodeBounds = false;
			options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

			return BitmapFactory.decodeFile(path, options);
		}
	}
}
