package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 *
 * Llamadas POST a paginas de una aplicacion externa.
 */
public class R01FRedirect {

    /**
     * This field is static, so one value is shared by every call and thread; calls that take a
     * request keep their cookie in a local variable instead.
     */
    static String searchSession = null;
    private static final String moduleName = "r01f.util";

    /**
     * Funcion estatica irJSP sobrecargada
     * Permite redirigir a un html de la aplicacion externa
     * @param urlDest String URL de la pagina a llamar
     * @param request HttpServletRequest La request
     */
    public static String irJSP (String urlDest, HttpServletRequest request) throws Exception
    {
        // The client name is empty, so the cookie is kept under the session attribute
        // "searchSession".
        return irJSP(new HashMap(), urlDest, request,"");
    }

    /**
     * Funcion estatica irJSP sobrecargada
     * Permite redirigir a un html de la aplicacion externa
     * @param attrib HashMap de atributos a incluir en la cabecera del mensaje al llamar a la URL
     * @param urlDest String URL de la pagina a llamar
     * @param request HttpServletRequest La request
     */
    public static String irJSP (HashMap attrib, String urlDest, HttpServletRequest request) throws Exception
    {
        return irJSP(attrib,urlDest, request,"");
    }
    /**
     * Funcion estatica irJSP sobrecargada
     * Permite redirigir a un html de la aplicacion externa
     * @param urlDest String URL de la pagina a llamar
     */
    public static String irJSP(String urlDest) throws Exception
    {
        return irJSP(new HashMap(), urlDest);
    }
    /**
     * Funcion estatica irJSP sobrecargada
     * Permite redirigir a un html de la aplicacion externa
     * @param attrib HashMap de atributos a incluir en la cabecera del mensaje al llamar a la URL
     * @param urlDest String URL de la pagina a llamar
     */
    public static String irJSP(HashMap attrib, String urlDest) throws Exception
    {
        InputStream serverInput = null;

        Iterator en = attrib.keySet().iterator();
        URL apExterna = new URL(urlDest);
        URLConnection connection = apExterna.openConnection();

        String param = "";
        // Headers must be set before the connection opens its streams. Keys and values must be
        // Strings.
        while(en.hasNext()){
            String key = (String)en.next();
            connection.setRequestProperty(key,(String)attrib.get(key));
        }

        // Only http and https URLs yield an HttpURLConnection; any other URL fails with
        // ClassCastException here.
        HttpURLConnection httpConnection = (HttpURLConnection)connection;
        httpConnection.setRequestMethod("POST");

		R01FClientHttpRequest req = new R01FClientHttpRequest(connection);

        // This must be set before getOutputStream, otherwise the connection will not provide an
        // output stream.
        httpConnection.setDoOutput(true);

        OutputStreamWriter ow = new OutputStreamWriter(
                                connection.getOutputStream());

        Writer out = new BufferedWriter(ow);

        // The POST is sent with an empty body; all data travels in the headers.
        out.write("");
        out.flush();

        out.close();

        serverInput = httpConnection.getInputStream();
        try {

        String inputLine;
        BufferedReader in = new BufferedReader(
                            new InputStreamReader(serverInput));

        String html = "";

        // readLine drops line breaks, so each line gets its own back.
        while ((inputLine = in.readLine()) != null)
            html += inputLine + "\n";

        in.close();

        return html;
        } finally {
            serverInput.close();
        }


    }

    /**
     * Funcion estatica irJSP.
     * Permite redirigir a un html de la aplicacion externa
     * @param attrib HashMap de atributos a incluir en la cabecera del mensaje al llamar a la URL
     * @param urlDest String URL de la pagina a llamar
     * @param request HttpServletRequest
     * @param clientName String Nombre del cliente del buscador para utilizar varios buscadores Avantia
     */
	public static String irJSP(HashMap attrib, String urlDest, HttpServletRequest request,String clientName) throws Exception
	{

   		InputStream serverInput = null;

   		Iterator en = attrib.keySet().iterator();

   		URL apExterna = new URL(urlDest);

   		URLConnection connection = apExterna.openConnection();

   		String param = "";

   		while(en.hasNext()){

    		String key = (String)en.next();

    		connection.setRequestProperty(key,(String)attrib.get(key));
   		}

        HttpSession session = request.getSession();

   		// Each client name keeps its own cookie, so several search clients can share one session.
   		// A cookie captured on an earlier call is sent back as a header.
   		String searchSession = (String)session.getAttribute("searchSession"+
                            clientName);

   		//si hay una sesion la introducimos
   		if(searchSession!=null)
       		connection.setRequestProperty("cookie", searchSession);

   		HttpURLConnection httpConnection = (HttpURLConnection)connection;

   		httpConnection.setRequestMethod("POST");

		R01FClientHttpRequest req = new R01FClientHttpRequest (connection);

   		httpConnection.setDoOutput(true);

   		OutputStreamWriter ow = new OutputStreamWriter(connection.getOutputStream());

    	java.io.Writer out = new BufferedWriter(ow);

    	out.write("");

		out.flush();

    	out.close();

    	serverInput = httpConnection.getInputStream();
    	try {
    	// Obtenemos la cookie

   		String str_session = "";

   		// Header index 0 is the status line, whose key is null, so the scan starts at 1 and stops
   		// at the first missing key.
   		int i = 1;

   		while(str_session!=null){

            str_session = connection.getHeaderFieldKey(i);

       		// The header name match ignores case, and the cookie name is lowercased before
       		// comparison.
       		if(str_session !=null)

           		if(str_session.equalsIgnoreCase("Set-Cookie")){

               		str_session = connection.getHeaderField(i);

               		String key = str_session.substring(0,str_session.indexOf("="));

               		key = key.toLowerCase();

               		if(key.compareTo("r01ksearchenginewarcookie") == 0){

							// Only "name=value" up to the first ';', if any, is kept, which assumes
							// the header contains '='.
							searchSession = str_session.indexOf(";") >= 0 ? str_session.substring(0,str_session.indexOf(";")) : str_session;

               		session.setAttribute("searchSession"+clientName,searchSession);

         		}
             }
			i++;
   	    }
  	    if (session == null){
  	        R01FLog.to(moduleName)
  	                .finer("Caducada");
  	    }

       	BufferedReader in = new BufferedReader(
                            new InputStreamReader(serverInput));

		String inputLine;

		String html = "";

		// Lee el html
		while ((inputLine = in.readLine()) != null)
    		html += inputLine + "\n";

        in.close();

		return html;
    	} finally {
    	    serverInput.close();
    	}



	}

    public static void main(String[] args){
        // This prints the value after the first '='.
        String cookie = "r01kSearchEngineWarCookie=SESSION_ID_PLACEHOLDER";
        R01FLog.to("r01f.test").info(cookie.substring(cookie.indexOf("=")+1));
    }





}
