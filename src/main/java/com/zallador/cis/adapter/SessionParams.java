package com.zallador.cis.adapter;

import com.zallador.cis.adapter.sdo.SessioninfoType;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.server.CISConfig;

import commonj.sdo.DataObject;

/**
 * Session parameters, which are used to enhance the CIS built-in session parameters. Currently those are:
 * <ul>
 * <li>em/fm format</li>
 * <li>thousands-separator char</li>
 * <li>zero padding</li>
 * <li>max year</li>
 * </ul>
 * 
 */
public class SessionParams
{

	/**
	 * local field for time format
	 */
	public static final String TIMEFORMAT = "timeformat";
	/**
	 * local field containing selected style (css)
	 */
	public static final String STYLE = "style";
	/**
	 * field for the first day in week
	 */
	public static final String FIRSTDAYINWEEK = "firstdayinweek";
	/**
	 * field for em/fm format
	 */
	public static final String EMFM = "emfm";
	/**
	 * field for zero padding
	 */
	public static final String ZP = "zp";
	/**
	 * field for max year
	 */
	public static final String MAXYEAR = "maxyear";
	/**
	 * field for thousands separator character
	 */
	public static final String THSEPCH = "thsepch";
	/**
	 * field for thousands separator flag in data view.
	 */
	public static final String THSEP = "thsep";
	/**
	 * field for allowed/forbidden attribute of tab.
	 */
	public static final String DISPLAYALLOWTAB = "displayallowtab";

	public static final String FIELDNUMERICTYPESRIGHTALIGNED = "fieldnumerictypesrightaligned";

	public static final String POPUPPARENTDISABLED = "popupparentdisabled";

	public static final String CUSTOMDATES = "customdates";

	/**
	 * field for date input check.
	 */
	public static final String COMPLETEDATEINPUT = "completedateinput";

	/**
	 * local field indicating whether a change of parameters should be applied to the session context.
	 */
	public static final String TRIGGERUPDATE = "triggerupdate";
	/**
	 * field for date first four digits level check.
	 */
	public static final String COMPLETEDATEINPUTRANGE = "completedateinputrange";

	/**
	 * name of the xmltype for display information
	 */
	public static final String XCISESSIONPARAMS = "xcisessionparams";

	/**
	 * em / fm format.
	 */
	private boolean m_emfm = false;

	/**
	 * thousand separator character.
	 */
	private String m_thsepch = ".";

	/**
	 * zero padding.
	 */
	private boolean m_zp = false;

	/**
	 * Stays 0 unless loadfromData finds maxyear set.
	 */
	private int m_maxyear = 0;

	// -------------------------- properties ------------------------------------

	public boolean isEmfm()
	{
		return m_emfm;
	}

	public void setEmfm(boolean emfm)
	{
		m_emfm = emfm;
	}

	public String getThsepch()
	{
		return m_thsepch;
	}

	public void setThsepch(String thsepch)
	{
		m_thsepch = thsepch;
	}

	public boolean isZp()
	{
		return m_zp;
	}

	public void setZp(boolean zp)
	{
		m_zp = zp;
	}

	public int getMaxyear()
	{
		return m_maxyear;
	}

	public void setMaxyear(int maxyear)
	{
		m_maxyear = maxyear;
	}

	// -------------------------- conversion --------------------------------------

	/**
	 * Fill local session parameters into SessioninfoType.
	 * 
	 * @param si the session information
	 */
	void save2header(SessioninfoType si)
	{
		// Only the separator character and em/fm go into the header; zero padding and max year
		// travel only through the data object.
		si.setThsepchar(m_thsepch);
		si.setEmfm(m_emfm);
	}

	/**
	 * Load session parameters from SessioninfoType.
	 * 
	 * @param si updating local parameters
	 */
	void loadfromHeader(SessioninfoType si)
	{
		// Header values overwrite local ones only when present; otherwise the local value stays.
		if (si.isSetEmfm())
			m_emfm = si.getEmfm();
		if (si.getThsepchar() != null)
			m_thsepch = si.getThsepchar();
	}

	/**
	 * Make session paramaeters consistent: For instance, check if m_thsepch is different to CISSessionContext.decimalSeparator.
	 * 
	 * This command makes the property <code>m_thsepch</code> consistent with provided attributes.
	 * 
	 * @param sc the CIS session context
	 */
	void makeConsistent(SessionContext sc)
	{
		// Without a context nothing is checked, not even an empty or null separator.
		if (sc == null)
			return;

		// Defaults an empty or null separator to "." first, so the comparison below never runs on
		// null.
		if (m_thsepch == null || m_thsepch.length() == 0)
			m_thsepch = ".";
		// Swaps the thousands separator when it equals the decimal separator, so a number never
		// shows one character in both roles. Decimal "," with thsep "," gives "."; decimal "."
		// with thsep "." gives ",". A null decimal separator matches nothing and leaves the value
		// as is.
		if (m_thsepch.equalsIgnoreCase(sc.getDecimalSeparator()))
		{
			if (",".equalsIgnoreCase(sc.getDecimalSeparator()))
				m_thsepch = ".";
			else
				m_thsepch = ",";
		}

	}

	// ----------------- conversion from/to DataObject ------------------------------------------

	void save2data(DataObject data)
	{
		// Writes only into an existing xcisessionparams object and never creates one, so without
		// it nothing is saved.
		if (!data.isSet(XCISESSIONPARAMS))
			return;

		DataObject params = data.getDataObject(XCISESSIONPARAMS);
		params.setString(THSEPCH, m_thsepch);
		params.setInt(MAXYEAR, m_maxyear);
		params.setBoolean(ZP, m_zp);
		params.setBoolean(EMFM, m_emfm);
	}

	void loadfromData(final DataObject data)
	{
		if (!data.isSet(XCISESSIONPARAMS))
			return;

		DataObject params = data.getDataObject(XCISESSIONPARAMS);

		if (params.isSet(EMFM))
			m_emfm = params.getBoolean(EMFM);
		if (params.isSet(MAXYEAR))
			m_maxyear = params.getInt(MAXYEAR);
		if (params.isSet(THSEPCH))
			m_thsepch = params.getString(THSEPCH);
		if (params.isSet(ZP))
			m_zp = params.getBoolean(ZP);
	}

	// --------------------------- conversion from/to SessioninfoType --------------------------------------

	/**
	 * Fill SessioninfoType with values from SessionContext.
	 * 
	 * @param sc the session context to be stored
	 * @param si the values of si updated
	 */
	static void ciscontext2header(SessionContext sc, SessioninfoType si)
	{
		ciscontext2header(sc, si, false);
	}

	/**
	 * Fill SessioninfoType with values from SessionContext.
	 * 
	 * @param sc          the session context to be stored
	 * @param si          the values of si updated
	 * @param useBmstyle  if true, the bmstyle property is used in the session context, otherwise css
	 */
	static void ciscontext2header(SessionContext sc, SessioninfoType si, boolean useBmstyle)
	{
		// A null context leaves the header untouched.
		if (sc == null)
			return;

		si.setLanguage(sc.getLanguage());
		si.setDateformat(sc.getDateDisplay());
		si.setTimeformat(sc.getTimeDisplay());
		si.setDirection(sc.getDirection());
		si.setDecsep(sc.getDecimalSeparator());
		si.setThsep(sc.getThousandSeparator());
		String css = getStyle(sc, useBmstyle);
		si.setStyle(css);
	}

	/**
	 * Fill SessionContext from SessioninfoType with values to updated.
	 * 
	 * @param si the session information
	 * @param sc the session context to be updated
	 */
	static void header2ciscontext(SessioninfoType si, SessionContext sc)
	{
		header2ciscontext(si, sc, false);
	}

	/**
	 * Fill SessionContext from SessioninfoType with values to updated.
	 * 
	 * @param si         the session information
	 * @param sc         the session context to be updated
	 * @param useBmstyle if true, the bmstyle property is used in the session context, otherwise css
	 */
	static void header2ciscontext(SessioninfoType si, SessionContext sc, boolean useBmstyle)
	{
		// Null header fields keep the current context value. The thousand-separator flag below has
		// no such check, so the header always decides it.
		if (si.getLanguage() != null)
			sc.setLanguage(si.getLanguage());
		if (si.getDateformat() != null)
			sc.setDateDisplay(si.getDateformat());
		if (si.getTimeformat() != null)
			sc.setTimeDisplay(si.getTimeformat());
		if (si.getDirection() != null)
			sc.setDirection(si.getDirection());
		if (si.getDecsep() != null)
			sc.setDecimalSeparator(si.getDecsep());
		if (si.getStyle() != null)
		{
			setStyle(sc, si.getStyle(), useBmstyle);
		}
		sc.setThousandSeparator(si.getThsep());

	}

	// --------------------------- conversion from/to CIS SessionContext --------------------------------------

	/**
	 * Fill DataObject with values from SessionContext.
	 * 
	 * @param sc   the session context to be stored
	 * @param data the values of data updated
	 */
	static void ciscontext2data(final SessionContext sc, DataObject data)
	{
		ciscontext2data(sc, data, false);
	}

	/**
	 * Fill DataObject with values from SessionContext.
	 * 
	 * @param sc   the session context to be stored
	 * @param data the values of data updated
	 * @param useBmStyle defines whether the SessionContext bmstyle or css property is used for the style
	 */
	static void ciscontext2data(final SessionContext sc, DataObject data, boolean useBmStyle)
	{
		if (sc == null) return;

		// Like save2data, this never creates the params object.
		if (!data.isSet(XCISESSIONPARAMS))
			return;

		DataObject params = data.getDataObject(XCISESSIONPARAMS);
		params.setString(FIRSTDAYINWEEK, sc.getFirstDayInWeek());

		String css = getStyle(sc, useBmStyle);
		params.setString(STYLE, css);
		params.setBoolean(DISPLAYALLOWTAB, sc.isDisplayallowtab());
		params.setBoolean(FIELDNUMERICTYPESRIGHTALIGNED, sc.isFieldnumerictypesrightaligned());
		params.setBoolean(POPUPPARENTDISABLED, sc.isPopupparentdisabled());
		params.setString(CUSTOMDATES, sc.getCustomdates());
		params.setBoolean(COMPLETEDATEINPUT, sc.isCompletedateinput());
		params.setInt(COMPLETEDATEINPUTRANGE, sc.getCompletedateinputrange());
		params.setBoolean(THSEP, sc.getThousandSeparator());
		params.setString(TIMEFORMAT, sc.getTimeDisplay());
	}

	/**
	 * Fill SessionContext from DataObject  with triggerupdate to updated parameters.
	 * 
	 * @param data the session information
	 * @param sc   the session context to be updated
	 */
	static void data2ciscontext(DataObject data, SessionContext sc)
	{
		data2ciscontext(data, sc, false);
	}

	/**
	 * Fill SessionContext from DataObject  with triggerupdate to updated parameters.
	 * 
	 * @param data       the session information
	 * @param sc         the session context to be updated
	 * @param useBmStyle defines whether the SessionContext bmstyle or css property is used for the style
	 */
	static void data2ciscontext(DataObject data, SessionContext sc, boolean useBmStyle)
	{
		// Requires a non-null context whenever the params object is set and triggerupdate allows
		// the update.
		if (!data.isSet(XCISESSIONPARAMS))
			return;

		DataObject params = data.getDataObject(XCISESSIONPARAMS);

		// Only an explicit triggerupdate=false blocks the update; an unset flag counts as true.
		if (params.isSet(TRIGGERUPDATE) && !params.getBoolean(TRIGGERUPDATE))
			return;

		if (params.isSet(STYLE))
		{
			String css = params.getString(STYLE);
			// An empty style falls back to the bmstyle or the configured default CSS. The fallback
			// is written back into the data object so it shows the applied style. If the fallback
			// is empty too, the original empty value is still passed on.
			if (css == null || css.length() == 0)
			{
				if (useBmStyle)
				{
					css = sc.getBMStyle();
				}
				else
				{
					css = CISConfig.getInstance().getDefaultCSS();
				}
				if (css != null && css.length() != 0)
				{
					params.setString(STYLE, css);
				}
			}
			setStyle(sc, params.getString(STYLE), useBmStyle);
		}
		if (params.isSet(FIRSTDAYINWEEK))
		{
			String firstDayInWeek = params.getString(FIRSTDAYINWEEK);
			// An empty first day is replaced by the context's current value, so the context keeps
			// it and the data object shows it.
			if (firstDayInWeek == null || firstDayInWeek.length() == 0)
				params.setString(FIRSTDAYINWEEK, sc.getFirstDayInWeek());
			sc.setFirstDayInWeek(params.getString(FIRSTDAYINWEEK));

		}
		if (params.isSet(DISPLAYALLOWTAB))
			sc.setDisplayallowtab(params.getBoolean(DISPLAYALLOWTAB));
		if (params.isSet(FIELDNUMERICTYPESRIGHTALIGNED))
			sc.setFieldnumerictypesrightaligned(params.getBoolean(FIELDNUMERICTYPESRIGHTALIGNED));
		if (params.isSet(POPUPPARENTDISABLED))
			sc.setPopuppareentdisabled(params.getBoolean(POPUPPARENTDISABLED));
		if (params.isSet(CUSTOMDATES))
			sc.setCustomdates(params.getString(CUSTOMDATES));
		if (params.isSet(COMPLETEDATEINPUT))
			sc.setCompletedateinput(params.getBoolean(COMPLETEDATEINPUT));
		if (params.isSet(COMPLETEDATEINPUTRANGE))
			sc.setCompletedateinputrange(params.getInt(COMPLETEDATEINPUTRANGE));

		if (params.isSet(THSEP))
			sc.setThousandSeparator(params.getBoolean(THSEP));

		if (params.isSet(TIMEFORMAT))
			sc.setTimeDisplay(params.getString(TIMEFORMAT));
	}

	/**
	 * Chooses between the bmstyle and the css property; setStyle below must use the same flag so
	 * reads and writes hit one property.
	 */
	private static String getStyle(final SessionContext sc, boolean useBmStyle)
	{
		if (useBmStyle)
		{
			return sc.getBMStyle();
		}

		return sc.getStyle();
	}

	private static void setStyle(final SessionContext sc, final String css, boolean useBmStyle)
	{
		if (useBmStyle)
		{
			sc.setBMStyle(css);
		}
		else
		{
			sc.setStyle(css);
		}
	}

}
