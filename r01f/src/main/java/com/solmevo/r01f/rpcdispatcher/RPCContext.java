package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.servlet.RequestParamParser;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Esta clase almacena el contexto de una invocación RPC.
 *
 * Las clases de ejecución de las llamadas RPC deben ejecutar sus métodos
 * utilizando los datos de esta clase.
 */
public class RPCContext
{
    /**
     * All fields are public and set directly by the callers. invalidate() resets rpcCall, request,
     * protocolData, previousCallsResults, token, targetPage and absoluteRedirect, and leaves the
     * others as they are.
     */
    public RPCCall rpcCall;                     // Llamada RPC
    public ServletContext application;              // Application
    public HttpServletRequest request;              // Objeto request de la peticion HTTP
    public HttpServletResponse response;            // Objeto response de la peticion HTTP
    public RequestParamParser requestParamParser;   // Parser de los parámetros de un request
    public Map protocolData;                    // Información de protocolo
    /**
     * Starts empty. invalidate() swaps in a new Stack instead of clearing this one, so a reference
     * taken earlier still holds the old results.
     */
    public Stack previousCallsResults = new Stack();    // Stack con los resultados de las llamadas anteriores
    public String token;                        // Token de seguridad
    public String threadName;               // Nombre del thread que gestiona el RPC
    public String targetPage;               // Pagina de destino
    public boolean absoluteRedirect = false;// Si la redirección es absoluta o relativa (a partir del root del contexto)

    public boolean includeRPCCallResultWrapperHeader = true;
    public String resultObectsToXMLMapFile = null;

    /**
     * @param createNewSession
     * @return the HttpSession
     */
    public HttpSession getSession(boolean createNewSession)
    {
        // Returns null when no request is attached, as after invalidate(). With createNewSession
        // false it can also return null when no session exists yet.
        if (request != null) return request.getSession(createNewSession);

        return null;
    }
    /**
     * Borra los atributos del request y pone a nulo los datos de la llamada
     */
    public void invalidate()
    {
        // Requires a non-null request. The attributes must be removed through the request before
        // it is set to null below.
        rpcCall = null;

        // Borrar todos los atributos
        Enumeration en = request.getAttributeNames();
        while (en.hasMoreElements())
        {
            String attrName = (String) en.nextElement();
            request.removeAttribute(attrName);
        }

        request = null;
        protocolData = null;
        previousCallsResults = new Stack();
        token = null;
        targetPage = null;
        absoluteRedirect = false;
    }
    /**
     * Lanza una excepcion RPC
     */
    public void throwRPCException(String msg) throws RPCException
    {
        throw new RPCException(this, msg);
    }
    public void throwRPCException(int errorCode, String msg) throws RPCException
    {
        throw new RPCException(this, errorCode, msg);
    }
    public void throwRPCException(Exception th) throws RPCException
    {
        throw new RPCException(this, th);
    }
    public void throwRPCException(String msg, Exception th) throws RPCException
    {
        throw new RPCException(this, msg, th);
    }
    public void throwRPCException(int errorCode, String msg, Exception th) throws RPCException
    {
        throw new RPCException(this, errorCode, msg, th);
    }
    /**
     * Este metodo se usa en las llamadas RPC para poder acceder a los datos adicionales
     * de la llamada (datos de protocolo)
     */
    public void setProtocolData(String attrName,String attr)
    {
        // The map is created on the first put. Setting an existing key again replaces its value.
        if (protocolData == null) protocolData = new HashMap();
        protocolData.put(attrName,attr);
    }
    public String getProtocolData(String attrName)
    {
        // Returns "" when there is no map, no key, or a null value, so callers cannot tell a
        // missing entry from an empty one.
        if (protocolData == null) return "";
        String value = (String) protocolData.get(attrName);
        if(value != null) return value;
        return "";
    }
    /**
     * Permite almacenar informacion en el contexto de la aplicación
     * para ello utiliza el objeto Application de JSP
     */
    public void setApplicationAttribute(String attrName, Object attr)
    {
        application.setAttribute(attrName, attr);
    }
    public Object getApplicationAttribute(String attrName)
    {
        return application.getAttribute(attrName);
    }
    /**
     * Permite almacenar informacion en el contexto de la sesion (TOT SESSION)
     */
    public void setSessionAttribute(String attrName,Object attr)
    {
        // Creates the session if none exists yet.
        HttpSession thisSession= request.getSession(true);
        thisSession.setAttribute(attrName,attr);
    }
    public Object getSessionAttribute(String attrName)
    {
        // Does not create a session; returns null when there is none.
        HttpSession thisSession= request.getSession(false);
        if (thisSession == null) return null;
        return thisSession.getAttribute(attrName);
    }
    public void removeSessionAttribute(String attrName)
    {
        // Does nothing when there is no session, since getSession(false) does not create one.
        HttpSession thisSession= request.getSession(false);
        if (thisSession == null) return;
        thisSession.removeAttribute(attrName);
    }

    /**
     * Almacena informacion en el contexto de Request
     */
    public void setRequestAttribute(String attrName,Object attr)
    {
        request.setAttribute(attrName, attr);
    }
    public Object getRequestAttribute(String attrName)
    {
        return request.getAttribute(attrName);
    }

    /**
     * Lee un parametro de la URL
     */
    public String getRequestParameter(String paramName)
    {
        return request.getParameter(paramName);
    }
    /**
     * Genera un texto para ver el contenido de las llamadas sin tener
     * que recurrir al debugger
     */
    public String printDebugInfo()
    {
        // Lines end in \r\n and are indented with tabs. The protocol block is printed even when
        // rpcCall is null.
        StringBuffer sb = new StringBuffer("");
        // La llamada RPC
        if (rpcCall != null)
        {
            sb.append("Llamada RPC\r\n");
            // El xml de la llamada (que se genera al vuelo)
            sb.append("\t");
            sb.append(rpcCall.toXML());
            sb.append("\r\n");
            // Modulo-Funciones
            if (rpcCall != null)
            {
                sb.append("\tMódulo: ");
                sb.append(rpcCall.getModule());
                sb.append("\r\n\tFunciones:\r\n");
                // The function list is written only when it is non-null and non-empty.
                if (rpcCall.getFunctions() != null && ! rpcCall.getFunctions().isEmpty())
                {
                    Iterator it = rpcCall.getFunctions().iterator();
                    while (it.hasNext())
                    {
                        sb.append("\t\t");
                        sb.append(it.next());
                        sb.append("\r\n");
                    }
                }
            }
        }
        // Información de protocolo
        if (protocolData != null && ! protocolData.isEmpty())
        {
            // Keys and values are cast to String, so the map is expected to hold only strings, as
            // setProtocolData puts them.
            sb.append("\tInformacion de protocolo (parametros adicionales)\r\n");
            Iterator it = protocolData.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry me = (Map.Entry) it.next();
                sb.append("\t\t");
                sb.append( (String) me.getKey());
                sb.append(" = ");
                sb.append( (String) me.getValue());
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }
}
