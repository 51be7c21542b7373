/*
 * Stand-in for the static-content server's browser script library that the output of the r01f JSP
 * tags (com.solmevo.r01f.taglibs.xtags) calls. That server can't be had: this file holds only the
 * names the tags' output calls, written from those calls, doing their work in a current browser.
 * A page that uses the tags loads it with <script src="[uri/utilEjie/staticContent]/js/r01fxtags.js">.
 */

/* ---- elements ---- */
/** gE(id): the element with that id; gE(parent, id): the first one with that id under parent. */
function gE(parent, id) {
	if (id === undefined) return document.getElementById(parent);
	var all = _xtElems(parent, id);
	return all.length > 0 ? all[0] : null;
}
function _xtElems(parent, id) {
	var found = [];
	var nodes = (parent || document).getElementsByTagName("*");
	for (var i = 0; i < nodes.length; i++) if (nodes[i].id == id) found.push(nodes[i]);
	return found;
}
/** The nearest ancestor of el (el included) whose id is the given one. */
function getParentSection(el, id) {
	while (el != null && el.id != id) el = el.parentNode;
	return el;
}

/* ---- XML ---- */
function _xmlEscape(s) {
	return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;")
	                .replace(/"/g, "&quot;").replace(/'/g, "&apos;");
}
function XMLAttribute(name, value) {
	this.name = name;
	this.value = value;
}
/** An element; nodeText may hold "<![CDATA[...]]>", which is written as is. */
function XMLNode(name, text) {
	this.nodeName = name;
	this.nodeText = text;
	this.attributes = [];
	this.childNodes = [];
}
XMLNode.prototype.addNode = function(node) {
	if (node != null) this.childNodes.push(node);
};
XMLNode.prototype.addAttribute = function(attr) {
	if (attr != null && attr.value != null) this.attributes.push(attr);
};
XMLNode.prototype.toString = function() {
	var s = "<" + this.nodeName;
	for (var i = 0; i < this.attributes.length; i++) {
		s += " " + this.attributes[i].name + "=\"" + _xmlEscape(this.attributes[i].value) + "\"";
	}
	s += ">";
	var text = this.nodeText == null ? "" : String(this.nodeText);
	s += text.indexOf("<![CDATA[") == 0 ? text : _xmlEscape(text);
	for (var j = 0; j < this.childNodes.length; j++) s += this.childNodes[j].toString();
	return s + "</" + this.nodeName + ">";
};
/** Node listName holding, for each div, the node that the function named funcName makes of it. */
function getNodeListFromDivs(divs, listName, funcName) {
	var list = new XMLNode(listName);
	for (var i = 0; i < divs.length; i++) list.addNode(window[funcName](divs[i]));
	return list;
}

/* ---- the controls of an object div ---- */
function XTag(div) {
	this.div = div;
}
/** The element(s) with that id under the div: null, the element, or an array when there are several. */
XTag.prototype.getElementTag = function(id) {
	var all = _xtElems(this.div, id);
	if (all.length == 0) return null;
	return all.length == 1 ? all[0] : all;
};
/** The value of the control: a String, an Array with "codigo" and "descripcion" for a select, or the div of a nested object. */
XTag.prototype.getElement = function(id) {
	var el = gE(this.div, id);
	if (el == null) return null;
	var tag = el.tagName.toUpperCase();
	if (tag == "SELECT") {
		if (el.selectedIndex < 0) return null;
		var opt = el.options[el.selectedIndex];
		var arr = new Array();
		arr["codigo"] = opt.hasAttribute("value") ? opt.value : "";
		arr["descripcion"] = opt.text;
		return arr;
	}
	if (tag == "INPUT" && (el.type == "checkbox" || el.type == "radio")) return el.checked ? el.value : "";
	if (tag == "INPUT" || tag == "TEXTAREA") return el.value;
	return el;
};
/** The item divs (id itemId) of the list div listId under the div. */
XTag.prototype.getElementList = function(listId, itemId) {
	var list = gE(this.div, listId);
	return list == null ? [] : _xtElems(list, itemId);
};

/* ---- calendar ---- */
var _xtMonths = ["Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"];
var _xtDays = ["L", "M", "X", "J", "V", "S", "D"];
/** Shows a month at the anchor; a click on a day writes d/m/yyyy into input. */
function showCalendar2(anchorName, lang, input, showYearNav, day, month, year) {
	var anchor = document.getElementsByName(anchorName)[0];
	var shown = document.getElementById("r01fCalendar");
	if (shown != null) shown.parentNode.removeChild(shown);
	var parts = (input && input.value ? input.value : "").split("/");
	var d = new Date();
	if (year) d = new Date(year, month - 1, 1);
	else if (parts.length == 3 && !isNaN(parseInt(parts[2], 10))) d = new Date(parseInt(parts[2], 10), parseInt(parts[1], 10) - 1, 1);
	var cal = document.createElement("div");
	cal.id = "r01fCalendar";
	cal.style.cssText = "position:absolute;background:#fff;border:1px solid #888;padding:4px;z-index:1000;font:9pt sans-serif";
	var r = anchor.getBoundingClientRect();
	cal.style.left = (r.left + window.scrollX) + "px";
	cal.style.top = (r.bottom + window.scrollY) + "px";
	document.body.appendChild(cal);
	_xtDrawMonth(cal, input, d.getFullYear(), d.getMonth(), showYearNav);
}
function _xtDrawMonth(cal, input, y, m, showYearNav) {
	var html = "<table><tr><td><a href='#' data-m='-1'>&lt;</a></td><td colspan='5' align='center'>" + _xtMonths[m] + " ";
	if (showYearNav) {
		html += "<select>";
		for (var yy = y - 10; yy <= y + 10; yy++) html += "<option" + (yy == y ? " selected" : "") + ">" + yy + "</option>";
		html += "</select>";
	} else {
		html += y;
	}
	html += "</td><td><a href='#' data-m='1'>&gt;</a></td></tr><tr>";
	for (var i = 0; i < 7; i++) html += "<th>" + _xtDays[i] + "</th>";
	html += "</tr><tr>";
	var first = (new Date(y, m, 1).getDay() + 6) % 7;
	var last = new Date(y, m + 1, 0).getDate();
	for (var c = 0; c < first; c++) html += "<td></td>";
	for (var dd = 1; dd <= last; dd++) {
		html += "<td><a href='#' data-d='" + dd + "'>" + dd + "</a></td>";
		if ((first + dd) % 7 == 0) html += "</tr><tr>";
	}
	cal.innerHTML = html + "</tr></table>";
	cal.onclick = function(ev) {
		var t = ev.target;
		if (t.getAttribute("data-d")) {
			input.value = t.getAttribute("data-d") + "/" + (m + 1) + "/" + y;
			cal.parentNode.removeChild(cal);
		} else if (t.getAttribute("data-m")) {
			var nd = new Date(y, m + parseInt(t.getAttribute("data-m"), 10), 1);
			_xtDrawMonth(cal, input, nd.getFullYear(), nd.getMonth(), showYearNav);
		}
		return false;
	};
	var sel = cal.getElementsByTagName("select")[0];
	if (sel) sel.onchange = function() { _xtDrawMonth(cal, input, parseInt(sel.value, 10), m, showYearNav); };
}

/* ---- HTML editor ---- */
/** Editor over the iframe of that name, in design mode. */
function Editor(frameName) {
	this.frame = document.getElementsByName(frameName)[0];
	this.editMode = true;
	this._doc().designMode = "on";
}
Editor.prototype._doc = function() {
	return this.frame.contentDocument;
};
Editor.prototype._body = function() {
	var doc = this._doc();
	if (doc.body == null) doc.documentElement.appendChild(doc.createElement("body"));
	return doc.body;
};
Editor.prototype.setHTML = function(s) {
	if (this.editMode) this._body().innerHTML = s;
	else this._body().textContent = s;
};
Editor.prototype.getHTML = function() {
	return this.editMode ? this._body().innerHTML : this._body().textContent;
};
Editor.prototype.format = function(cmd, value, ui) {
	if (!this.editMode) return;
	if (value == "removeFormat") { cmd = "removeFormat"; value = null; }
	if (cmd == "insertImage" && value == null) value = prompt("URL de la imagen", "http://");
	if (cmd == "insertImage" && !value) return;
	this.frame.contentWindow.focus();
	this._doc().execCommand(cmd, false, value == null ? null : value);
};
Editor.prototype.createLink = function() {
	var url = prompt("URL del enlace", "http://");
	if (url) this.format("createLink", url);
};
/** true: formatted view; false: the HTML source as text. */
Editor.prototype.setEditMode = function(b) {
	if (b == this.editMode) return;
	var html = this.getHTML();
	this.editMode = b;
	this.setHTML(html);
};

/* ---- tabs ---- */
/** Tabs(group, tab1, tab2, ...): rows tab<Group><Tab>, menu links menu<Group><Tab>. */
function Tabs(group) {
	this.group = group;
	this.tabs = Array.prototype.slice.call(arguments, 1);
}
Tabs.prototype.selectTab = function(tab) {
	for (var i = 0; i < this.tabs.length; i++) {
		var row = document.getElementById("tab" + this.group + this.tabs[i]);
		var menu = document.getElementById("menu" + this.group + this.tabs[i]);
		if (row != null) row.style.display = this.tabs[i] == tab ? "" : "none";
		if (menu != null) menu.style.fontWeight = this.tabs[i] == tab ? "bold" : "normal";
	}
};

/* ---- RPC calls ---- */
function Parameter(name, type, value) {
	this.name = name;
	this.type = type;
	this.value = value;
}
function FunctionElement(name) {
	this.name = name;
	this.params = [];
}
FunctionElement.prototype.addParam = function(p) {
	this.params.push(p);
};
function RPC(module) {
	this.module = module;
	this.functions = [];
}
RPC.prototype.addFunction = function(f) {
	this.functions.push(f);
};
/** The call as the dispatcher reads it, with no blanks between tags; an XML parameter goes as is. */
RPC.prototype.toXML = function() {
	var s = "<rpcCall module='" + _xmlEscape(this.module) + "'>";
	for (var i = 0; i < this.functions.length; i++) {
		var f = this.functions[i];
		s += "<function name='" + _xmlEscape(f.name) + "'>";
		for (var j = 0; j < f.params.length; j++) {
			var p = f.params[j];
			var v = p.value == null ? "null" : String(p.value);
			s += "<param name='" + _xmlEscape(p.name) + "' type='" + p.type + "'>" + (p.type == "XML" ? v : _xmlEscape(v)) + "</param>";
		}
		s += "</function>";
	}
	return s + "</rpcCall>";
};
/** Sends calls through the form of that name (fields xmlRPC and xmlRPCProtocolData). */
function RPCForm(formName) {
	this.formName = formName;
	this.protocolData = {};
}
RPCForm.prototype.addProtocolData = function(key, value) {
	this.protocolData[key] = value;
};
RPCForm.prototype.sendRPCCall = function(rpc) {
	var form = document.forms[this.formName];
	form.elements["xmlRPC"].value = rpc.toXML();
	var map = "";
	for (var k in this.protocolData) map += "<" + k + ">" + _xmlEscape(this.protocolData[k]) + "</" + k + ">";
	form.elements["xmlRPCProtocolData"].value = map == "" ? "" : "<Map>" + map + "</Map>";
	form.submit();
};

/* ---- search navigation ---- */
/** Moves through the pages of the search searchID run by the module's executor. */
function SearchNav(rpcForm, module, searchID) {
	this.rpcForm = rpcForm;
	this.module = module;
	this.searchID = searchID;
}
SearchNav.prototype._send = function(funcName, page) {
	var f = new FunctionElement(funcName);
	f.addParam(new Parameter("searchID", "String", this.searchID));
	if (page !== undefined) f.addParam(new Parameter("page", "int", page));
	var rpc = new RPC(this.module);
	rpc.addFunction(f);
	this.rpcForm.sendRPCCall(rpc);
};
SearchNav.prototype.prevPg = function() { this._send("buscadorPrevPg"); };
SearchNav.prototype.nextPg = function() { this._send("buscadorNextPg"); };
SearchNav.prototype.pg = function(n) { this._send("buscadorPg", n); };
