package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import helpers.LocaleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LocaleAdapter extends BindingAdapter<Locale>
{
	/**
	 * Display mode - display language and country name.
	 */
	public static final int DISPLAY_DEFAULT = 0;
	/**
	 * Display mode - display language name.
	 */
	public static final int DISPLAY_LANGUAGE = 1;
	/**
	 * Display mode - display country name.
	 */
	public static final int DISPLAY_COUNTRY = 2;
	/**
	 * Display mode - display variant name.
	 */
	public static final int DISPLAY_VARIANT = 3;

	protected int mDisplayMode = DISPLAY_DEFAULT;

	/**
	 * Constructor.
	 *
	 * @param context  Context.
	 * @param layout   Layout.
	 * @param locales  List of locales.
	 */
	public LocaleAdapter(final Context context, final int layout,
	    final List<Locale> locales)
	{
		super(context, layout, locales);
	}

	/**
	 * Indexof method.
	 *
	 * @param locale  Locale to find.
	 * @return Local position or -1 if not exists.
	 */
	public int indexOf(final Locale locale)
	{
		// Uses Locale.equals, so language, country and variant must all match.
		return mObjects.indexOf(locale);
	}

	/**
	 * Indexof method.
	 *
	 * @param language  ISO-639 language code to find.
	 * @param country  ISO-3166 country code to find.
	 *
	 * @return Local position or -1 if not exists.
	 */
	public int indexOf(final String language, final String country)
	{
		// The locale built here has an empty variant, so an entry that carries a variant is never
		// found through this overload.
		return indexOf(new Locale(language, country));
	}

	/**
	 * Set display mode.
	 *
	 * @param displayMode  Display mode. One of {@link #DISPLAY_VARIANT},
	 * {@link #DISPLAY_COUNTRY}, {@link #DISPLAY_LANGUAGE} and
	 * {@link #DISPLAY_DEFAULT}.
	 */
	public void setDisplayMode(final int displayMode)
	{
		// Not validated. Any value other than the four constants is shown like DISPLAY_DEFAULT.
		mDisplayMode = displayMode;
	}

	/**
	 * Create adapter from ISO countries list.
	 *
	 * @param context  Context.
	 * @param layout   Layout.
	 * @return Created adapter.
	 */
	public static LocaleAdapter createFromISOCountries(final Context context,
	    final int layout)
	{
		final String[] countries = Locale.getISOCountries();
		final ArrayList<Locale> locales = new ArrayList<Locale>(countries.length);
		for (final String country : countries)
			locales.add(new Locale("", country));
		// Sorted by the same name that is displayed, so the list order matches what the user
		// reads.
		Collections.sort(locales, LocaleUtils.LocaleComparator.getInstance(DISPLAY_COUNTRY));
		final LocaleAdapter adapter = new LocaleAdapter(context, layout, locales);
		adapter.setDisplayMode(DISPLAY_COUNTRY);
		return adapter;
	}

	/**
	 * Create adapter form string array resource with locales in
	 *  {language}_{country}_{variant} format.
	 *
	 * @param context    Context.
	 * @param layout     Layout.
	 * @param localeRes  String array resource.
	 * @return Created adapter.
	 */
	public static LocaleAdapter createFromResource(final Context context,
	    final int layout, final int localeRes)
	{
		final String[] langs = context.getResources().getStringArray(localeRes);
		final ArrayList<Locale> locales = LocaleUtils.toLocales(langs);
		return new LocaleAdapter(context, layout, locales);
	}

	@Override
	protected BindingAdapter.Binder<Locale> createBinder(final View view)
	{
		return new LocaleBinder(view);
	}

	private final class LocaleBinder implements BindingAdapter.Binder<Locale>
	{
		private WeakReference<TextView> mTextView;

		public LocaleBinder(final View view)
		{
			// The row view itself must be a TextView. It is held weakly, and bind does nothing
			// once it has been collected.
			mTextView = new WeakReference<TextView>((TextView)view);
		}

		@Override
		public void bind(final Locale locale)
		{
			final TextView view = mTextView.get();
			if (view == null)
				return;

			// A null or ROOT locale shows the "default locale" label instead of a name.
			if (locale != null && !LocaleUtils.ROOT.equals(locale))
			{
				String value;
				switch (mDisplayMode)
				{
					default:
					case DISPLAY_DEFAULT:
						value = locale.getDisplayName();
						break;
					case DISPLAY_LANGUAGE:
						// The language name is given in that language itself, while the other
						// modes use the device default locale.
						value = locale.getDisplayLanguage(locale);
						break;
					case DISPLAY_COUNTRY:
						value = locale.getDisplayCountry();
						break;
					case DISPLAY_VARIANT:
						value = locale.getDisplayVariant();
						break;
				}

				// Capitalises only the first character, since some names come back in lowercase,
				// e.g. "français" becomes "Français".
				if (value != null && value.length() > 0)
					value = Character.toUpperCase(value.charAt(0)) + value.substring(1);
				view.setText(value);
			}
			else view.setText(R.string.settings_default_locale);
		}
	}
}
