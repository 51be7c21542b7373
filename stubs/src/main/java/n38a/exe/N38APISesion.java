package n38a.exe;

import n38c.exe.N38API;

import org.w3c.dom.Document;

/**
 * STAND-IN for the XLNets application-session client (not the real client): an application's session
 * is the file {@code app-[appCode].xml} of the folder N38API reads; without the file there is none.
 */
public class N38APISesion {
	public Document n38APISesionCrearApp(final String appCode) throws Exception {
		return N38API.load("app-" + appCode + ".xml");
	}
}
