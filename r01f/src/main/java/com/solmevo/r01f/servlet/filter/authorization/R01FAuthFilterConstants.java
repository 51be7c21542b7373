package com.solmevo.r01f.servlet.filter.authorization;

/**
 * Constantes para el filtro de autorizacion
 */
public class R01FAuthFilterConstants {
    
    /**
     * Session and request attributes share this same key.
     */
    public static final String AUTHCTX_SESSIONATTR = "R01FAuthCtx";
    public static final String AUTHCTX_REQUESTATTR = "R01FAuthCtx";

}
