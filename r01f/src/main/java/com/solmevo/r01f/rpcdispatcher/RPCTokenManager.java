package com.solmevo.r01f.rpcdispatcher;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esta clase genera y comprueba un token de seguridad almacenado en la sesion.
 */
public class RPCTokenManager
{
    /** Logger de la clase */
    private final static Logger log = LoggerFactory.getLogger(RPCTokenManager.class);

    /** Generador aleatorio para los tokens */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Genera un token y lo almacena en la sesion
     * @return the new token, or null if it could not be composed
     */
    public static String generateToken(HttpServletRequest request)
    {
        String newToken = null;
        newToken = _composeToken();

        if (newToken == null) return null;

        // Almacenar en la sesion
        HttpSession session = request.getSession(true);
        if (session != null)
        {
            // isTokenValid reads this same key. Each call overwrites the stored token, so a token
            // issued earlier stops validating.
            session.setAttribute("com.solmevo.r01f.rpcdispatcher.TOKEN", newToken);
        }
        return newToken;
    }
    /**
     * Devuelve el token almacenado en el objeto RPCContext. Si no existe lo genera
     */
    public static String getToken(HttpServletRequest request)
    {
        // If the context is missing or has no token, a fresh token is generated, which also
        // replaces the one in the session.
        RPCContext context = (RPCContext) request.getAttribute("com.solmevo.r01f.rpcdispatcher.CONTEXT");
        if (context == null) return generateToken(request);
        if (context.token == null) return generateToken(request);
        return context.token;
    }
    /**
     * Comprueba que el token recibido en la petición coincide con el que está escrito en la sesion
     * Si no hay sesion devuelve false
     */
    public static boolean isTokenValid(HttpServletRequest request)
    {
        String savedToken = null;
        String receivedToken = null;
        HttpSession session = request.getSession(false);
        if (session == null) return false;

        savedToken = (String) session.getAttribute("com.solmevo.r01f.rpcdispatcher.TOKEN");
        // The client must send the token in the "RPCToken" request parameter.
        receivedToken = request.getParameter("RPCToken");

        // Los valores de los tokens no se escriben en el log
        log.debug("\r\nToken almacenado en la sesion: " + (savedToken != null ? "****" : "null"));
        log.debug("Token recibido del cliente:     " + (receivedToken != null ? "****" : "null") + "\r\n");

        // If either side is missing, the check fails. Otherwise the match must be exact and
        // case-sensitive.
        if (savedToken == null || receivedToken == null) return false;
        return savedToken.equals(receivedToken);
    }
    /**
     * Genera el token
     */
    private static String _composeToken()
    {
        // nextDouble() lies in [0,1), so a value of 0.25 gives "token0.25".
        return new StringBuilder("token").append(Double.toString(RANDOM.nextDouble())).toString();
    }
}
