/*
 * Renders an HTML editor into the JSP page and registers it for the page's JS tag registry.
 * doStartTag writes, when _generateHTML is set, a table with an optional show/hide link, a
 * formatting toolbar built by _getToolBar and an iframe named with _fullPathName, followed by a
 * script that creates the JS Editor object and loads the initial text. doEndTag builds an XTag
 * under the same editor object name and registers it when _generateJS is set. getEditorObjectName
 * is the one source of the JS name that ties the toggle script, toolbar handlers, Editor variable
 * and registry entry together, so all of them must use it.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.TagLibsUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTag;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag para incluir un IFrame JS para edición de HTML
 * 
 * 	<table width="100%" cellspacing="0" cellpadding="0">
 *		<tr>
 *		  <td><TOOL BAR></td>
 *		</tr>
 *		<tr>
 *		  <td><iframe name="_fullPathName" width="xxx" height="xxx"></iframe></td>
 *		</tr>
 *	</table>
 *	<script>
 *		var oEditor_fullPathName = new Editor('_fullPathName');
 *		oEditor_fullPathName.setHTML('_text');
 *	</script>
 * 
 * <br/>&nbsp;<br/>
 * <b>Ejemplo de uso:</b>
 * <pre class='brush:xml'>
 * <xtag:object name="obj1" generateJS="true">
 *   ...
 *   ...
 *   <xtag:edit name="ed01" width="400" height="200" text="Algo de texto...."/> 
 *   ...
 *   ...
 * </xtag:object> 
 * </pre>
 */
public class EditTag
    extends BaseXTag {

	private static final Logger log = LoggerFactory.getLogger(EditTag.class);

/////////////////////////////////////////////////////////////////////////////////////////
//  Serialization
/////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 7308410391798719337L;
	/** Characters a JS name can't hold (default editor object name) */
	private static final Pattern NON_NAME_CHARS = Pattern.compile("\\W");
	
	// Directorio de contenidos estáticos
	private static String _contenidosEJIE = XMLProperties.getProperty("r01ft",
																	  "uri/utilEjie/staticContent");
/////////////////////////////////////////////////////////////////////////////////////////
//  Constructor/release
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 */
    public EditTag() {
		super();
	}
	/**
	 * Rellena con nulls todas las propiedades del bean (llamado entre invocaciones a un taglib)
	 */
	@Override
	public void release() {
		// Puts every attribute back to the values the field initializers give (width "400", height
		// "350", toggle link shown, no text, no handlers), so a pooled instance renders like a new
		// one. Resetting _editorObjectName to null makes getEditorObjectName fall back to the name
		// derived from _fullPathName.
		_text = null;
		_width = "400";
		_height = "350";
		_editorObjectName = null;			
		_toolBarShowHideOption = true;
		_onFocus = null;
		_onLoad = null;
		_onActivate = null;
		_onDeActivate = null;
		_onBlur = null;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  Startup...
/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int doStartTag() throws JspException {
		// [1] - Mostrar log
		log.debug("Abriendo XTAG:Edit '{}'",_fullPathName);
		// [2] - Renderizar el HTML (si procede)
		if (_generateHTML) _composeEditTag();
		// The body is never evaluated; the editor's content comes only from the text attribute.
		return SKIP_BODY;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  Shutdown...
/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int doEndTag() throws JspException {
		// [1] - Mostrar log
		log.debug("Cerrando XTAG:Edit '{}'",_fullPathName);
		// [2] - Registrar el XTag (si procede); 24 = tipo de tag editor
		XTag newXTag = new XTag(_xmlElemName,
								getEditorObjectName(),
								24,
								_check,
								false,true);
		// The XTag is built on every end tag but only registered when JS generation is on; it
		// carries getEditorObjectName, so the registry and the page script refer to the same JS
		// variable.
		if (_generateJS) _registerChildTag(newXTag);
		return EVAL_PAGE;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  Tag funciones de pintado
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 *  Compone el HTML del editor (barra de herramientas + iframe) y el script de inicialización
	 */		
	public void _composeEditTag() throws JspTagException {		
		// The JspWriter calls can throw IOException; the catch below turns it into a
		// JspTagException carrying only the message.
		try {
			// [1] - Input(s)
			// =====================================================================================================
			if(_name == null || _name.equals("")) throw new JspTagException("Propiedad Name no valida o null");
			pageContext.getRequest();	
			// Everything is written straight to the page writer in order, so the table, toolbar,
			// iframe and script appear in the response exactly in the sequence of the calls below.
			JspWriter out = pageContext.getOut();
			
			out.println("<table width='100%' cellspacing='0' cellpadding='0'>");
			// With the option on, the code emits a visibility flag named editor name plus
			// "ToolBarVisibility" and a function named editor name plus "ToggleEdit". The function
			// hides or shows the toolbar row and swaps the link text. For the editor
			// "oEditorcliente_notas" these are oEditorcliente_notasToolBarVisibility and
			// oEditorcliente_notasToggleEdit().
			if (_toolBarShowHideOption) {
				out.println("<tr><td align='right'>");
				out.println("<script>");
					// Starts as true because the toolbar row is first rendered visible and the
					// link first reads "[No Edit]"; the flag and the link text must stay in step.
					out.println("var " + getEditorObjectName() + "ToolBar" + "Visibility = true;");
					out.println("function " + getEditorObjectName() + "ToggleEdit() {");
						out.println("if (" + getEditorObjectName() + "ToolBar" + "Visibility) {");
							// Refers to the toolbar row by the id written further down (editor
							// name plus "ToolBar"); renaming either side stops the toggle from
							// finding the row.
							out.println(getEditorObjectName() + "ToolBar" + ".style.display='none';");
							out.println(getEditorObjectName() + "ToolBar" + "Visibility = false;");
							out.println("window.event.srcElement.innerHTML = '[Edit]';");
						out.println("} else {");
							out.println(getEditorObjectName() + "ToolBar" + ".style.display='';");
							out.println(getEditorObjectName() + "ToolBar" + "Visibility = true;");
							out.println("window.event.srcElement.innerHTML = '[No Edit]';");
						out.println("}");
					out.println("}");
				out.println("</script>");
				// The link calls the toggle function on click; its name and href reuse the toolbar
				// id.
				out.println("<a name='#" + getEditorObjectName() + "ToolBar" + "' href='#" + getEditorObjectName() + "ToolBar" + "' onClick='JavaScript:" + getEditorObjectName() + "ToggleEdit()'"  + ">[No Edit]</a>");
				out.println("</td></tr>");
			}
			// This id is what the toggle script hides and shows, so the whole toolbar, selects and
			// buttons alike, sits inside this single row.
			out.println("<tr id='" + getEditorObjectName() + "ToolBar" + "'><td>");
			out.println(_getToolBar());
			out.println("</td></tr>");
			out.println("<tr><td>");
			// The iframe is named with the full path name. The Editor constructor below receives
			// that same name as a string.
			out.println("<iframe name='" + _fullPathName + "' width='" + _width + "' height='" + _height + "' ");
			// Each event attribute is written only when its setter gave a value, so unset handlers
			// leave no empty attribute. The values were passed through TagLibsUtils.fixQuotations
			// by their setters and are placed inside double quotes here.
			if (_onFocus != null) out.println("onFocus=\"" + _onFocus + "\" ");
			if (_onLoad != null) out.println("onLoad=\"" + _onLoad + "\" ");
			if (_onActivate != null) out.println("onActivate=\"" + _onActivate + "\" ");
			if (_onDeActivate != null) out.println("onDeActivate=\"" + _onDeActivate + "\" ");
			if (_onBlur != null) out.println("onBlur=\"" + _onBlur + "\" ");
			out.println("style='width: 100%; text-align: center;'>");
			out.println("</iframe>");
			out.println("</td></tr>");
			out.println("</table>");				
			out.println("<script>");
				out.println("   window.focus();");
				// The JS variable takes getEditorObjectName, the name that the toolbar's onchange
				// and onclick handlers call format and createLink on. The constructor receives the
				// iframe's name, _fullPathName, as a string literal.
				out.println("   var " + getEditorObjectName() + " = new Editor('" + _fullPathName + "');");			
				// The initial text goes inside a single-quoted JS literal in an inline script, so
				// it is escaped by _toJSStringLiteral first; a null text gives setHTML('').
				out.println("   " + getEditorObjectName() + ".setHTML('" + (_text == null ? "" : _toJSStringLiteral(_text)) + "');");
			out.println("</script>");
		} catch(IOException ioEx) {
			throw new JspTagException(ioEx.getMessage());
		}
	}
	private static String _toJSStringLiteral(final String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '&': sb.append("\\u0026"); break;
			// U+2028 and U+2029 count as line terminators inside JS string literals in older
			// engines and would end the literal, so they are written as escapes.
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Builds the toolbar HTML: a style block, then a first row of four selects (block format,
	 * font, size, colour) and a second row whose script writes the button strip. Every handler
	 * calls methods on the JS variable named by getEditorObjectName, so it must match the Editor
	 * variable created in _composeEditTag.
	 */
	private String _getToolBar() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<style>  \r\n");
			// Style list
			sb.append("select.htmlEditSelect {font:8pt verdana,arial,sans-serif;background:#EEEEFF}   \r\n");
			sb.append(".htmlEditToolbar {margin-bottom:3pt;height:28;overflow:hidden;background:lightgrey;border:1px black solid}  \r\n");
			sb.append(".htmlEditHeading {color:navy;background:lightgrey}  \r\n");		
		sb.append("</style>  \r\n");	
		sb.append("<table class='htmlEditToolbar' cellspacing='2' cellpadding='0' style='padding-top: 1pt;margin-bottom: 2pt'>  \r\n");
		sb.append("<tr><td valign='middle' nowrap='true'>  \r\n");	
			// Each select sends its choice to format and then resets selectedIndex to 0, so the
			// heading option shows again and picking the same entry a second time still fires
			// onchange.
			sb.append("<select class='htmlEditSelect' onchange=\"" + getEditorObjectName() + ".format('formatBlock',this[this.selectedIndex].value);this.selectedIndex=0\">  \r\n");
			sb.append("<option class='htmlEditHeading' selected='true'>Párrafo</option>   \r\n");
			sb.append("<option value='<P>'>Normal &lt;P&gt;</option>                      \r\n");
			sb.append("<option value='<H1>'>Heading 1 &lt;H1&gt;</option>  \r\n");
			sb.append("<option value='<H2>'>Heading 2 &lt;H2&gt;</option>  \r\n");
			sb.append("<option value='<H3>'>Heading 3 &lt;H3&gt;</option>  \r\n");
			sb.append("<option value='<H4>'>Heading 4 &lt;H4&gt;</option>  \r\n");
			sb.append("<option value='<H5>'>Heading 5 &lt;H5&gt;</option>  \r\n");
			sb.append("<option value='<H6>'>Heading 6 &lt;H6&gt;</option>  \r\n");
			sb.append("<option value='<PRE>'>Pre &lt;PRE&gt;</option>      \r\n");
			sb.append("<option value='removeFormat' style='color: darkred'>-Eliminar Formato-</option>  \r\n");
			sb.append("</select>  \r\n");
			sb.append("<select class='htmlEditSelect' onchange=\"" + getEditorObjectName() + ".format('fontname',this[this.selectedIndex].value);this.selectedIndex=0\">  \r\n");
			sb.append("<option class='htmlEditHeading' selected='true'>Font</option>      \r\n");
			sb.append("<option value='arial,geneva,sans-serif'>Arial</option>             \r\n");
			sb.append("<option value='verdana,arial,geneva,sans-serif'>Verdana</option>   \r\n");
			sb.append("<option value='times,serif'>Times</option>                         \r\n");
			sb.append("<option value='courier,monospace'>Courier</option>                 \r\n");
			sb.append("</select>  \r\n");
			sb.append("<select class='htmlEditSelect' onchange=\"" + getEditorObjectName() + ".format('fontSize',this[this.selectedIndex].value);this.selectedIndex=0\">  \r\n");
			sb.append("<option class='htmlEditHeading' selected='true'>Size</option>  \r\n");
			sb.append("<option value='1'>1</option>  \r\n");
			sb.append("<option value='2'>2</option>  \r\n");
			sb.append("<option value='3'>3</option>  \r\n");
			sb.append("<option value='4'>4</option>  \r\n");
			sb.append("<option value='5'>5</option>  \r\n");
			sb.append("<option value='6'>6</option>  \r\n");
			sb.append("<option value='7'>7</option>  \r\n");
			sb.append("</select>  \r\n");
			// The colour options have no value attribute, so the handler passes the option's
			// style.color. For example, choosing "Navy" sends format('forecolor','navy').
			sb.append("<select class='htmlEditSelect'  onchange=\"" + getEditorObjectName() + ".format('forecolor',this[this.selectedIndex].style.color);this.selectedIndex=0\">  \r\n");
			sb.append("<option class='htmlEditHeading' selected='true'>Color</option>                 \r\n");
			sb.append("<option style='background-color:black;color:black'>Black</option>              \r\n");
			sb.append("<option style='background-color:Gray;color:Gray'>Gray</option>                 \r\n");
			sb.append("<option style='background-color:DarkRed;color:DarkRed'>Dark Red</option>       \r\n");
			sb.append("<option style='background-color:navy;color:navy'>Navy</option>                 \r\n");
			sb.append("<option style='background-color:darkgreen;color:darkgreen'>Dark Green</option> \r\n");
			sb.append("</select>  \r\n");		
		sb.append("</td></tr>  \r\n");	
		sb.append("<tr><td valign='middle' nowrap='true'>   \r\n");	
			sb.append("<script>  \r\n");
				// getToolbar draws every button as a slice of one sprite image. The width array
				// gives each slice's pixel width; entries of 4 are separators.
				sb.append("function getToolbar() {                                                                                                                                                                                                                                    \r\n");

				    // Array de botones
				    sb.append("// var buttons = new Array(24,23,23,4,23,23,23,4,23,23,23,23,4,23,23,4,23);                                                                                                                                                                            \r\n");
				    sb.append("// var action = new Array('bold','italic','underline','','justifyleft','justifycenter','justifyright','','insertorderedlist','insertunorderedlist','outdent','indent','','createLink','insertImage','','setMode');                                     \r\n");
				    sb.append("// var tooltip = new Array('Bold Text','Italic Text','Underline Text','','Left Justify','Center Justify','Right Justify','','Ordered List','Unordered List','Remove Indent','Indent','','Create Hyperlink','Insert Image','','Edit Source');           \r\n");
				    // The three arrays are parallel: index i gives the width, the action name and
				    // the tooltip of one slot, and each now holds 14 entries. Adding or removing a
				    // button means changing all three at the same index.
				    sb.append("var buttons = new Array(24,23,23,4,23,23,23,4,23,23,23,23,4,23);                                                                                                                                                                                       \r\n");
				    sb.append("var action = new Array('bold','italic','underline','','justifyleft','justifycenter','justifyright','','insertorderedlist','insertunorderedlist','outdent','indent','','createLink');                                                                   \r\n");
				    sb.append("var tooltip = new Array('Bold Text','Italic Text','Underline Text','','Left Justify','Center Justify','Right Justify','','Ordered List','Unordered List','Remove Indent','Indent','','Create Hyperlink');                                              \r\n");			
				    // Variables para determinar posición del botón
				    sb.append("var left = 0;      \r\n");
				    sb.append("var width = 0;     \r\n");
				    sb.append("var s = '';        \r\n");
				    sb.append("for (var i=0;i<buttons.length;i++) {     \r\n");
				    sb.append("width += buttons[i];                 \r\n"); // Suma el ancho de los botones para deteminar el ancho total
				    // inline-block: a plain inline span takes no width, and the buttons would lie on top of each other
				    sb.append("s += \"<span style='display:inline-block;position:relative;height:26;width: \" + buttons[i] + \"'>\";           \r\n");
				    // The inner span is absolutely positioned, clips to the button's width and 25
				    // pixels of height, and hides the overflow, so only that button's part of the
				    // sprite shows.
				    sb.append("s +=       \"<span style='position:absolute;margin:0px;padding:0;height:26;top:0;left:0;width:\" + (buttons[i]) + \";clip:rect(0 \" + buttons[i] + \" 25 \" + 0 + \");overflow:hidden'>\";             \r\n");
				    // The sprite is drawn at 317×99. The hover handlers below move it vertically
				    // (top 0, -25, -49, -73) to show a different band of the same slice.
				    sb.append("s += \t\"<img border='0' src='" + _contenidosEJIE + "/images/r01HTMLEditorToolbar.gif' style='position:absolute;top:0;left:-\" + left + \"' width='317' height='99'\";                                                \r\n");
									
				    // Separator slots (width 4) get no handlers or title, only their slice of the
				    // image.
				    sb.append("if (buttons[i] != 4) {         \r\n");
				    // createLink calls the editor's createLink; insertImage calls format with two
				    // extra arguments. setMode picks the sprite band from editMode. Other actions
				    // reach the default branch.
				    sb.append("switch (action[i]) {       \r\n");
				    sb.append("case 'createLink':     \r\n");
				    sb.append("s += \" onmouseover=\\\"this.style.top=-25\\\" onmouseout=\\\"this.style.top=0\\\" \";          \r\n");
				    sb.append("s += \" onclick=\\\"" + getEditorObjectName() + ".createLink();this.style.top=0\\\"   \";            \r\n");
				    sb.append("s += \" title='\" + tooltip[i] + \"'\";                                            \r\n");
				    sb.append("case 'insertImage':                                                                    \r\n");
				    sb.append("s += \" onmouseover=\\\"this.style.top=-25\\\" onmouseout=\\\"this.style.top=0\\\"     \";          \r\n");
				    sb.append("s += \" onclick=\\\"" + getEditorObjectName() + ".format('insertImage',null,true);this.style.top=0\\\" \";   \r\n");
				    sb.append("s += \" title='\" + tooltip[i] + \"'\";                                                \r\n");
				    sb.append("case 'setMode':                                                                            \r\n");
				    sb.append("s += \" onmouseover=\\\"if (" + getEditorObjectName() + ".editMode) this.style.top=-25; else this.style.top=-49;\\\"    \";    \r\n");
				    sb.append("s += \" onmouseout=\\\"if (" + getEditorObjectName() + ".editMode) this.style.top=0; else this.style.top=-73;\\\"       \";       \r\n");
				    sb.append("s += \" onclick=\\\"if (" + getEditorObjectName() + ".editMode) this.style.top=-49; else this.style.top=0; oEditorHTML.setEditMode(!oEditorHTML.editMode);\\\"      \";       \r\n");
				    sb.append("s += \" title='\" + tooltip[i] + \"'\";                                             \r\n");
				    sb.append("default:                                                                                   \r\n");
				    sb.append("s += \" onmouseover=\\\"this.style.top=-25\\\" onmouseout=\\\"this.style.top=0\\\"     \";              \r\n");
				    // The default branch passes the action name straight to format. For example,
				    // the 'bold' slot produces onclick="<editor>.format('bold');this.style.top=0".
				    sb.append("s += \" onclick=\\\"" + getEditorObjectName() + ".format('\" + action[i] + \"');this.style.top=0\\\"         \";     \r\n");
				    sb.append("s += \" title='\" + tooltip[i] + \"'\";                                                \r\n");
				    sb.append("}                          \r\n");
				    sb.append("}                              \r\n");
				    // These close the img tag and both spans. left then moves past this slot, so
				    // the next slice starts where this one ended.
				    sb.append("s +=       \">\";              \r\n");
				    sb.append("s +=       \"</span>\";        \r\n");
				    sb.append("s +=   \"</span>\";            \r\n");
				    sb.append("left += buttons[i];            \r\n");
				    sb.append("}                                  \r\n");
				    sb.append("// Devolver la barra de herramientas entre divs        \r\n");
				    // width is the sum of all slot widths: 266 for the current arrays, so the div
				    // is 269 wide. Returning false from onselectstart and ondragstart keeps clicks
				    // on the images from selecting or dragging them.
				    sb.append("return \"<div class='htmlEditToolbar' style='width: \" + (width+3) + \"' onselectstart='return false' ondragstart='return false'>\" + s + \"</div>\";        \r\n");
				sb.append("}                                      \r\n");
				// document.write runs while the page is being parsed, so the button strip is
				// inserted exactly where this script sits in the second toolbar row.
				sb.append("document.write( getToolbar() );        \r\n");
			sb.append("</script>                                   \r\n");
		sb.append("</td></tr>                                       \r\n");		
		sb.append("</table>                                         \r\n");
		return sb.toString();
	}	
/////////////////////////////////////////////////////////////////////////////////////////
//  Getters/Setters
/////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * @param x el nombre para el objeto Editor
	 */
	public void setEditorObjectName(final String x) {
		// A name set here replaces the derived default everywhere the editor name is used,
		// including the registered XTag. It must therefore be a valid JS variable name, because it
		// is written unchanged into var declarations and handlers.
		_editorObjectName = x;
	}
	/**
	 * @return el nombre con el que identificar el objeto JS Editor
	 */
	public String getEditorObjectName() {
		// The default name is "oEditor" plus the full path name, with "_" for the characters a
		// JS name can't hold ("cliente/notas" gives "oEditorcliente_notas"). The same name
		// identifies the JS Editor variable, the toolbar row, the visibility flag and the
		// registered XTag.
		if(_editorObjectName == null) return new StringBuilder("oEditor").append(NON_NAME_CHARS.matcher(_fullPathName).replaceAll("_")).toString();
		else return _editorObjectName;		
	}	
	/**
	 * @param x el texto HTML inicial del editor
	 */
	public void setText(final String x) {
		_text = x;
	}
	/**
	 * @return el texto HTML inicial del editor
	 */
	public String getText() {
		return _text;
	}
	/**
	 * @param x el ancho
	 */
	public void setWidth(final String x) {
		_width = x;
	}
	/**
	 * @return el ancho
	 */
	public String getWidth() {
		return _width;
	}	
	/**
	 * @param x el alto
	 */
	public void setHeight(final String x) {
		_height = x;
	}
	/**
	 * @return el alto
	 */
	public String getHeight() {
		return _height;
	}	
	/**
	 * @param x si mostrar o no la opción para mostrar/ocultar la barra de herramientas
	 */
	public void setToolBarShowHideOption(final boolean x) {
		_toolBarShowHideOption = x;
	}
	/**
	 *  @return si mostrar o no la opción para mostrar/ocultar la barra de herramientas
	 */	
	public boolean getToolBarShowHideOption() {
		return _toolBarShowHideOption;
	}	
	/**
	 * @param x el onFocus
	 */
	public void setOnFocus(final String x) {
		// Each of the five event setters stores the value after TagLibsUtils.fixQuotations, so its
		// getter returns the processed string, not the raw attribute.
		_onFocus = TagLibsUtils.fixQuotations(x);
	}
	/** 
	 * @return el onFocus
	*/ 
	public String getOnFocus() {	
		return _onFocus;
	}	
	/**
	 * @param x el onLoad
	 */
	public void setOnLoad(final String x) {
		_onLoad = TagLibsUtils.fixQuotations(x);
	}
	/** 
	 * @return el onLoad
	*/ 
	public String getOnLoad() {	
		return _onLoad;
	}	
	/**
	 * @param x el onActivate
	 */
	public void setOnActivate(final String x) {
		_onActivate = TagLibsUtils.fixQuotations(x);
	}
	/** 
	 * @return el onActivate
	*/ 
	public String getOnActivate() {	
		return _onActivate;
	}	
	/**
	 * @param x el onDeActivate
	 */
	public void setOnDeActivate(final String x) {
		_onDeActivate = TagLibsUtils.fixQuotations(x);
	}
	/** 
	 * @return el onDeActivate
	*/ 
	public String getOnDeActivate() {	
		return _onDeActivate;
	}	
	/**
	 * @param x el onBlur
	 */
	public void setOnBlur(final String x) {
		_onBlur = TagLibsUtils.fixQuotations(x);
	}
	/** 
	 * @return el onBlur
	*/ 
	public String getOnBlur() {	
		return _onBlur;
	}	
/////////////////////////////////////////////////////////////////////////////////////////
//  Campos
/////////////////////////////////////////////////////////////////////////////////////////
	private String _text;
	/**
	 * These initializers and the values in release must stay equal, or a reused tag would render
	 * differently from a new one.
	 */
	private String _width = "400";
	private String _height = "350";
	private String _editorObjectName;			// nombre del objeto JS con el que luego accederemos
	private boolean _toolBarShowHideOption = true;
	private String _onFocus;
	private String _onLoad;
	private String _onActivate;
	private String _onDeActivate;
	private String _onBlur;	

}
