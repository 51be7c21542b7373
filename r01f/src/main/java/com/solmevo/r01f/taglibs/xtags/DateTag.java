package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.util.TagLibsUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTagConstants;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import jakarta.servlet.jsp.JspException;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag HTML (Date/Fecha) que genera para HTML:
 * <pre>
	<input type="text"  			
	       id "_fullPathName"
	       name="_fullPathName" 
	       value="_day/_month/_year"
	       maxlength="10" size="_size"
	       onClick="_onClick" onDblClick="_onDblClick"
		    onKeyDown="_onKeyDown" onKeyUp="_onKeyUp"
		    onMouseDown="_onMouseDown" onMouseMove="_onMouseMove" onMouseOut="_onMouseOut" onMouseOver="_onMouseOver" onMouseUp="_onMouseUp"
			/>
	<a name="anchr_fullPathName"
	   onclick="JavaScript:showCalendar2('anchr_fullPathName','cast',gE(getParentSection(this,'parentName'),'_fullPathName'),_showYearNavigator,_day,_month,_year)">
		<img src="_calendarImage" border="0"/>
	</a>
 * </pre>
 * y para JS:
 * <pre>
 *  xTags["_fullPathName"] = new DateTag("_fullPathName",
										"_value"...);
 * </pre>
 * @see com.solmevo.r01f.taglibs.xtags.BaseXTagWithEvents
 *
 */
public class DateTag
     extends BaseXTagWithEvents {

	/**
	 * Only diagnostic messages are logged here, at debug level, on tag open and close.
	 */
	private static final Logger log = LoggerFactory.getLogger(DateTag.class);

/////////////////////////////////////////////////////////////////////////////////////////
//  Serialization
/////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 1669285286322856581L;
	
	// Directorio de contenidos estáticos
	private static String _contenidosEJIE = XMLProperties.getProperty("r01ft",
																	  "uri/utilEjie/staticContent");
	
/////////////////////////////////////////////////////////////////////////////////////////
//  Constructor/release
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 */
    public DateTag() {
		super();
		
		// Tipo de tag: fecha
		_tagType = 25;
	}
	/**
	 * Rellena con nulls todas las propiedades del bean (llamado entre invocaciones a un taglib)
	 */
	@Override
	public void release() {
		// Resets the tag to its defaults between invocations. After release the calendar image is
		// the fixed "/r01/images/r01calendario.gif" path, not the one built from the
		// static-content property.
		super.release();
		_type = null;
		_size = null;
		_day = null; _month = null; _year = null;
		_idioma = "cast";
		_calendarImage = "/r01/images/r01calendario.gif";
		_showYearNavigator = false;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  Startup...
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Evento start-tag
	 * @return 
	 * @throws JspException
	 */
	@Override
	public int doStartTag() throws JspException {
		// [1] - Mostrar log
		log.debug("Abriendo XTAG:Date '{}'",_fullPathName);
		// [2] - Repintar el HTML
		if (!_generateHTML) return SKIP_BODY;
		StringBuffer html = new StringBuffer();
		// All markup is written at start-tag time, and the body is never evaluated.
		ResponseUtils.write(pageContext,_composeDateTag());		
		return SKIP_BODY;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  Tag funciones de pintado
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Compone el tag HTML (input de tipo fecha)
	 * @return el html
	 */
	private String _composeDateTag() {
		StringBuffer sb = new StringBuffer();
		
		// The tag must be nested inside an ObjectTag. With no such ancestor the cast yields null
		// and reading its name throws a NullPointerException.
		ObjectTag parentObjXTag = (ObjectTag)findAncestorWithClass(this,ObjectTag.class);		
		String parentName = parentObjXTag._fullPathName;
		String anchorName = new StringBuilder("anchr").append(_fullPathName)
													  .toString();

		// campo INPUT
		sb.append("<input type=\"text\"");
		sb.append(_prepareXTagAttrs())
		  .append(_prepareCommonAttrs())
	 	  .append(" value=\"" + (getValue()==null ? "" 
	 											  : StringUtils.filterChars(getValue(),XTagConstants.htmlToEscapeChars,XTagConstants.htmlEscapedChars)) + "\"")
	 	  .append(_prepareNavigationAttrs())
	 	  .append(" maxlength=\"10\"");
		// The size attribute is emitted only when one was set.
		if (_size != null) sb.append(" size=\"" + _size + "\"");
		sb.append(_prepareStyles())
	 	  .append(_prepareEventHandlers());
		sb.append("/>\n");
			   
		// link calendario
		if (!_disabled) {
			// Disabled fields get the text input only, with no calendar link.
			String js = new StringBuilder("showCalendar2('")
										.append(anchorName).append("',")
										.append("'").append(_idioma).append("',")
										.append("gE(getParentSection(this,'").append(parentName).append("'),'").append(_fullPathName).append("'),")
										.append(String.valueOf(_showYearNavigator))
										.toString();
			// The date parts are passed to showCalendar2 only when all three are set and made of digits. They are
			// appended unquoted, so day "5", month "3", year "2024" give "...,false,5,3,2024)".
			if (_day != null && _month != null && _year != null
			 && _day.matches("\\d+") && _month.matches("\\d+") && _year.matches("\\d+")) {
				js = new StringBuilder(js)
						.append(",").append(_day)
						.append(",").append(_month)
						.append(",").append(_year)
						.toString();
			}
			js = new StringBuilder(js)
						.append(")")
						.toString();
			
			// The script goes inside a double-quoted onclick attribute, so it is passed through
			// TagLibsUtils.fixQuotations first.
			sb.append(new StringBuilder("<a name=\"").append(anchorName).append("\"")
											.append(" onclick=\"JavaScript:").append(TagLibsUtils.fixQuotations(js)).append("\">\n").toString());
			sb.append(new StringBuilder("\t<img src=\"").append(_calendarImage).append("\" border=\"0\"/>\n").toString());
			sb.append("</a>\n");
		}
		return sb.toString();
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  Shutdown...
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Evento end-tag
	 * @return 
	 * @throws JspException
	 */
    @Override
	public int doEndTag() throws JspException {
    	// [1] - Mostrar log
 		log.debug("Cerrando XTAG:Date '{}'",_fullPathName);
 		// [2] - Generar el registro JS
 		if (_generateJS) _registerChildTag();
 		// [3] - Continuar la evaluación de la página JSP
		return EVAL_PAGE;
	}	
/////////////////////////////////////////////////////////////////////////////////////////
//  Getters/Setters
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @return devuelve el valor 
	 */
	public String getValue() {
		return getDate();
	}
	/**
	 * @param x el valor
	 */
	public void setValue(final String x) {
		setDate(x);
	}
	/**
	 * @return Devuelve la fecha en formato "01/01/2003"
	 */
	public String getDate() {
		// Returns "" rather than null when any part is missing. The parts are joined as stored,
		// with no padding: "5", "3", "2024" give "5/3/2024".
		if (_day != null && _month != null && _year != null) {
			return new StringBuilder(_day)
						.append("/")
						.append(_month)
						.append("/")
						.append(_year)
						.toString();
		}
		return "";
	}
	/**
	 * @param x que debe estar en formato "dd/mm/yyyy"
	 */
	public void setDate(final String x) {
		if (x == null) return;
		StringTokenizer stk = new StringTokenizer(x,
											 	  "/",
											 	  false);
		// The input needs exactly three slash-separated tokens. Otherwise all three fields keep
		// their previous values. Consecutive slashes collapse, so "01//2003" has two tokens and is
		// ignored. No numeric or range check is made: "aa/bb/cc" is stored as is.
		if (stk == null || stk.countTokens() != 3) return;
		
		int i = 0;
		while(stk.hasMoreTokens()) {
			switch(i) {
			case 0:
				_day = stk.nextToken();
				break;
			case 1:
				_month = stk.nextToken();
				break;
			case 2:
				_year = stk.nextToken();
				break;
			
			}
			i++;
		}
	}
	/**
	 * @return el día
	 */
	public String getDay() {
		return _day;
	}
	/**
	 * @param x el día
	 */
	public void setDay(final String x) {
		_day = x;
	}
	/**
	 * @return el mes
	 */
	public String getMonth() {
		return _month;
	}
	/**
	 * @param x el mes
	 */
	public void setMonth(final String x) {
		_month = x;
	}
	/**
	 * @return el año
	 */
	public String getYear() {
		return _year;
	}
	/**
	 * @param x el año
	 */
	public void setYear(final String x) {
		_year = x;
	}
	/**
	 * @return el tamaño
	 */
	public String getSize() {
		return _size;
	}
	/**
	 * @param x el tamaño
	 */
	public void setSize(final String x) {
		_size = x;
	}
	/**
	 * @return el idioma
	 */
	public String getIdioma() {
		return _idioma;
	}
	/**
	 * @param x el idioma
	 */
	public void setIdioma(final String x) {
		_idioma = x;
	}
	/**
	 * @return la imagen de calendario
	 */
	public String getCalendarImage() {
		return _calendarImage;
	}
	/**
	 * @param x la imagen de calendario
	 */
	public void setCalendarImage(final String x) {
		_calendarImage = x;
	}
	/**
	 * @return si se tiene que mostrar o no el combo de navegación de año
	 */
	public boolean getShowYearNavigator() {
		return _showYearNavigator;
	}
	/**
	 * @param x si se tiene que mostrar o no el combo de navegación de año
	 */
	public void setShowYearNavigator(final boolean x) {
		_showYearNavigator = x;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//
//  Campos 
//
/////////////////////////////////////////////////////////////////////////////////////////
	private String _type = null;
	private String _size = null;
	private String _day = null;
	private String _month = null;
	private String _year = null;
	private String _idioma = "cast";	
	/**
	 * If the property is absent, String.valueOf turns the null into the text "null" at the start
	 * of the path.
	 */
	private String _calendarImage = new StringBuilder(String.valueOf(_contenidosEJIE)).append("/images/r01calendario.gif").toString();
	private boolean _showYearNavigator = false;
}
