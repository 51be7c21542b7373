/*
 * Base class for custom JSP tags that hold the common HTML attributes: access key, tab order,
 * title, inline style, CSS class, event-handler scripts, and the disabled and readonly flags.
 * Setters store each value, and the style and event-handler values are first passed through
 * TagLibsUtils.fixQuotations. The four _prepare* methods each build a fragment of space-prefixed
 * name="value" pairs from the fields that are set, for subclasses to splice into their tag output.
 * release() puts every field back to its initial value so a reused instance starts empty.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.TagLibsUtils;

public abstract class BaseXTagWithEvents
	 	   extends BaseXTag {

	private static final long serialVersionUID = 6802338239923003304L;

	/**
	 * A null value means the attribute is left out of the rendered output entirely.
	 */
	protected String _accesskey  = null;
	protected String _tabindex   = null;
	protected String _onclick    = null;
	protected String _ondblclick = null;
	protected String _onmouseover = null;
	protected String _onmouseout = null;
	protected String _onmousemove= null;
	protected String _onmousedown= null;
	protected String _onmouseup  = null;
	protected String _onkeydown  = null;
	protected String _onkeyup    = null;
	protected String _onkeypress = null;
	protected String _onselect   = null;
	protected String _onchange   = null;
	protected String _onblur     = null;
	protected String _onfocus    = null;

	/**
	 * These flags are written only when true, and they are emitted by _prepareEventHandlers rather
	 * than by _prepareStyles.
	 */
	protected boolean _disabled = false;
	protected boolean _readonly = false;
	protected String _style      = null;
	protected String _styleClass = null;

	protected String _title = null;

	public BaseXTagWithEvents() {
		super();
	}
	@Override
	public void release() {
		super.release();
		_accesskey = null;
		_tabindex = null;
		_onclick = null;
		_ondblclick = null;
		_onmouseover = null;
		_onmouseout = null;
		_onmousemove = null;
		_onmousedown = null;
		_onmouseup = null;	
		_onkeydown = null;
		_onkeyup = null;
		_onkeypress = null;
		_onselect = null;
		_onchange = null;
		_onblur = null;
		_onfocus = null;
		_disabled = false;
		_readonly = false;
		_style = null;
		_styleClass = null;
		_title = null;
	}


	/**
	 * Each value is placed as stored inside double quotes, with a leading space. For example,
	 * accesskey "a" and tabindex "3" give ` accesskey="a" tabindex="3"`. It returns "" when both
	 * are null.
	 */
	protected String _prepareNavigationAttrs() {
		StringBuffer accessAttrs = new StringBuffer();
		if(_accesskey != null) accessAttrs.append(" accesskey=\""+ _accesskey +"\"");
		if(_tabindex != null) accessAttrs.append(" tabindex=\""+ _tabindex +"\"");

		return accessAttrs.toString();
	}

	/**
	 * Only title is handled, and it returns "" when title is null.
	 */
	protected String _prepareCommonAttrs() {
		StringBuffer commonAttrs = new StringBuffer();
		if(_title!=null) commonAttrs.append(" title=\""+ _title +"\"");
		
		return commonAttrs.toString();
	}
	/**
	 * Style is written before class. _style was passed through fixQuotations by its setter, but
	 * _styleClass is written exactly as given.
	 */
	protected String _prepareStyles() {
		StringBuffer styles = new StringBuffer();
		if(_style != null) styles.append(" style=\""+ _style +"\"");
		if(_styleClass != null) styles.append(" class=\""+ _styleClass +"\"");

		return styles.toString();
	}

	/**
	 * The output order is fixed: mouse handlers, then key handlers, then select and change, then
	 * blur and focus, then the flags. For example, onclick "go()" with disabled true gives `
	 * onclick="go()" disabled="disabled"`.
	 */
	protected String _prepareEventHandlers() {
		StringBuffer handlers = new StringBuffer();

		if(_onclick 		!= null) handlers.append(" onclick=\""+ _onclick +"\"");
		if(_ondblclick  != null) handlers.append(" ondblclick=\""+ _ondblclick +"\"");
		if(_onmouseover != null) handlers.append(" onmouseover=\""+ _onmouseover +"\"");
		if(_onmouseout  != null) handlers.append(" onmouseout=\""+ _onmouseout +"\"");
		if(_onmousemove != null) handlers.append(" onmousemove=\""+ _onmousemove +"\"");
		if(_onmousedown != null) handlers.append(" onmousedown=\""+ _onmousedown +"\"");
		if(_onmouseup   != null) handlers.append(" onmouseup=\""+ _onmouseup +"\"");

		if(_onkeydown   != null) handlers.append(" onkeydown=\""+ _onkeydown +"\"");
		if(_onkeyup     != null) handlers.append(" onkeyup=\""+ _onkeyup +"\"");
		if(_onkeypress != null) handlers.append(" onkeypress=\""+ _onkeypress +"\"");

		if(_onselect != null) handlers.append(" onselect=\""+ _onselect +"\"");
		if(_onchange != null) handlers.append(" onchange=\""+ _onchange +"\"");

		if(_onblur != null) handlers.append(" onblur=\""+ _onblur +"\"");
		if(_onfocus != null) handlers.append(" onfocus=\""+ _onfocus +"\"");

		// A subclass that skips this method also loses the disabled and readonly attributes, since
		// no other method emits them.
		if(_disabled) handlers.append(" disabled=\"disabled\"");
		if(_readonly) handlers.append(" readonly=\"readonly\"");

		return handlers.toString();
	}


	public void setDisabled(boolean x) { _disabled = x; }
	public boolean getDisabled() { return _disabled; }

	public void setReadonly(boolean x) { _readonly = x; }
	public boolean getReadonly() { return _readonly; }

	/**
	 * Unlike class, title, accesskey and tabindex, the style value goes through fixQuotations. The
	 * getter therefore returns the converted text, not the original input.
	 */
	public void setStyle(String x) { _style = TagLibsUtils.fixQuotations(x); }
	public String getStyle() { return _style; }

	public void setStyleClass(String x) {	_styleClass = x; }
	public String getStyleClass() {	return _styleClass; }

	public String getTitle() { return _title; }
	public void setTitle(String x) {_title=x; }

	public void setAccesskey(String x) { _accesskey = x; }
	public String getAccesskey() { return _accesskey; }

	/**
	 * Tabindex is kept as a String, so no numeric check is made and any text is rendered as given.
	 */
	public void setTabindex(String x) { _tabindex = x; }
	public String getTabindex() { return _tabindex; }


	/**
	 * Each event setter stores the fixQuotations result, and its getter returns that stored form.
	 */
	public void setOnclick(String x) { _onclick = TagLibsUtils.fixQuotations(x); }
	public String getOnclick() { return _onclick; }

	public void setOndblclick(String x) { _ondblclick = TagLibsUtils.fixQuotations(x); }
	public String getOndblclick() { return _ondblclick; }

	public void setOnmousedown(String x) { _onmousedown = TagLibsUtils.fixQuotations(x); }
	public String getOnmousedown() { return _onmousedown; }

	public void setOnmouseup(String x) { _onmouseup = TagLibsUtils.fixQuotations(x); }
	public String getOnmouseup() { return _onmouseup; }

	public void setOnmousemove(String x) { _onmousemove = TagLibsUtils.fixQuotations(x); }
	public String getOnmousemove() { return _onmousemove; }

	public void setOnmouseover(String x) { _onmouseover = TagLibsUtils.fixQuotations(x); }
	public String getOnmouseover() { return _onmouseover; }

	public void setOnmouseout(String x) { _onmouseout = TagLibsUtils.fixQuotations(x); }
	public String getOnmouseout() { return _onmouseout; }

	public void setOnkeydown(String x) { _onkeydown = TagLibsUtils.fixQuotations(x); }
	public String getOnkeydown() { return _onkeydown; }

	public void setOnkeyup(String x) { _onkeyup = TagLibsUtils.fixQuotations(x); }
	public String getOnkeyup() { return _onkeyup; }

	public void setOnkeypress(String x) { _onkeypress = TagLibsUtils.fixQuotations(x); }
	public String getOnkeypress() { return _onkeypress; }

	public void setOnchange(String x) { _onchange = TagLibsUtils.fixQuotations(x); }
	public String getOnchange() { return _onchange; }

	public void setOnselect(String x) { _onselect = TagLibsUtils.fixQuotations(x); }
	public String getOnselect() { return _onselect; }

	public void setOnblur(String x) { _onblur = TagLibsUtils.fixQuotations(x); }
	public String getOnblur() { return _onblur; }

	public void setOnfocus(String x) { _onfocus = TagLibsUtils.fixQuotations(x); }
	public String getOnfocus() { return _onfocus; }

}
