/*
 * Describes each supported printer model by page width, page height, line feed count and default
 * charset, and loads the model's command byte codes. Declaration order matters: valueOf(int) picks
 * a model by ordinal and getNames returns display names in the same order, so a stored index and a
 * list position refer to the same model. getCodes takes user-defined codes from the stored
 * preferences and reads every other model's codes from an XML resource.
 */
package print;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.mayer.esale.R;

import helpers.Convert;
import helpers.Preferences;
import helpers.XmlUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public enum PrinterModel
{
    USER_DEFINED,
    PCL_BASED,
    PJL_BASED,
    EPSON,
    EPSON_TM_U200,
    IBM,
    HP,
    FP600,
    KAFKA_SQ,
    MEFA_2010K,
    NOVITUS,
    NOVITUS_II,
    ULT_1131,
    CPCL_BASED,
    CPCL_BASED_NARROW,
    VLINE_112;

    public boolean hasDefaultCharset()
    {
        return getDefaultCharset() != null;
    }

    public int getPageWidth()
    {
        switch (this)
        {
            case NOVITUS:
            case NOVITUS_II:
                return 40;
            case CPCL_BASED:
            case MEFA_2010K:
            case ULT_1131:
                return 50;
            case CPCL_BASED_NARROW:
                return 48;
            default:
                return 80;
        }
    }

    /**
     * Only IBM, HP, the PCL and PJL models and the two Epson models return a height; every other
     * model returns 0.
     */
    public int getPageHeight()
    {
        switch (this)
        {
            case IBM:
            case HP:
                return 70;
            case PCL_BASED:
            case PJL_BASED:
            case EPSON:
            case EPSON_TM_U200:
                return 80;
            default:
                return 0;
        }
    }

    /**
     * USER_DEFINED, PCL_BASED, PJL_BASED and both CPCL models fall to the default of 0.
     */
    public int getLineFeeds()
    {
        switch (this)
        {
            case NOVITUS:
                return 5;
            case NOVITUS_II:
                return 8;
            case MEFA_2010K:
            case ULT_1131:
            case FP600:
            case KAFKA_SQ:
                return 3;
            case EPSON:
            case EPSON_TM_U200:
            case IBM:
            case HP:
                return 10;
            case VLINE_112:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Only the PCL and PJL models name a charset; null keeps the configured charset, and
     * hasDefaultCharset is decided by this null.
     */
    public String getDefaultCharset()
    {
        switch (this)
        {
            case PCL_BASED:
            case PJL_BASED:
                return "ISO-8859-2";
            default:
                return null;
        }
    }

    /**
     * The index is the ordinal, so a value outside 0 to 15 throws ArrayIndexOutOfBoundsException.
     */
    public static PrinterModel valueOf(int which)
    {
        PrinterModel[] values = PrinterModel.values();
        return values[which];
    }

    public static String[] getNames(Resources resources)
    {
        // One entry per constant in declaration order, so position i names valueOf(i).
        return new String[]{
            resources.getString(R.string.settings_custom_model),
            resources.getString(R.string.settings_pcl_model),
            resources.getString(R.string.settings_pjl_model),
            "Epson",
            "Epson TM-U200",
            "IBM",
            "HP",
            "FP600",
            "Kafka SQ",
            "Mefa 2010K",
            "Novitus",
            "Novitus II",
            "ULT-1131",
            resources.getString(R.string.settings_cpcl_model),
            resources.getString(R.string.settings_cpcl_narrow_model),
            "VLine-112"
        };
    }

    /**
     * Returns null when the resource has no matching printer or cannot be read.
     */
    public static HashMap<PrinterCommand, byte[]> getCodes(Context context, PrinterModel model)
    {
        if (model == USER_DEFINED)
            return new Preferences(context).getPrinterCodes();

        XmlResourceParser parser = null;
        HashMap<PrinterCommand, byte[]> codes = null;
        // An enum's toString is its constant name, so the XML model attribute must match that name
        // ignoring case, for example novitus_ii.
        String printer = model.toString();

        try
        {
            parser = context.getResources().getXml(R.xml.printers);
            XmlUtils.beginDocument(parser, "printers");

            // Reads the codes of the first <printer> element matching the model
            while (true)
            {
                switch (parser.next())
                {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        if ("printer".equals(name))
                        {
                            // A matching printer element starts a new map; codes stays null for
                            // any other printer, so code elements outside the match are skipped.
                            if (parser.getAttributeCount() != 0 && printer.equalsIgnoreCase(parser.getAttributeValue(null, "model")))
                                codes = new HashMap<>(9);
                        }
                        else if ("code".equals(name) && codes != null)
                        {
                            // Code elements without a key are ignored; the key must spell a
                            // PrinterCommand name exactly, since enum valueOf is case-sensitive.
                            String code = parser.getAttributeValue(null, "key");

                            if (code != null)
                            {
                                String value = parser.getAttributeValue(null, "value");
                                codes.put(PrinterCommand.valueOf(code), Convert.toByteArray(value));
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        // Stops at the end of the matched printer, or at the end of the printers
                        // root, where codes is still null if nothing matched.
                        if ("printers".equals(name) || ("printer".equals(name) && codes != null))
                            return codes;

                        break;
                    case XmlPullParser.END_DOCUMENT:
                        return codes;
                }
            }
        }
        catch (IOException | XmlPullParserException e)
        {
            // A read or parse failure discards any partly read codes and returns null.
            e.printStackTrace();
            codes = null;
        }
        finally
        {
            // The parser is released on every exit, including the returns inside the loop.
            if (parser != null)
                parser.close();
        }

        return codes;
    }
}
