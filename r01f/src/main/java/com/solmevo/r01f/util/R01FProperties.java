package com.solmevo.r01f.util;

import com.solmevo.r01f.xmlproperties.XMLProperties;

/**
 * Obtencion de las rutas de recursos web a partir de las propiedades XML <br>
 * de la aplicacion <br>
 */
public class R01FProperties extends XMLProperties{

	
    /**
     * constructor
     */
    public R01FProperties() {
        super();
    }

	
	
     /**
     * Obtencion de una imagen <br />
     * 		La localizacion relativa depende de la definicion actual,
     *      en caso de una definicion similar de XML:
     * @param appCode codigo de la aplicacion (por su locale)
     * @param image contiene el nombre de la imagen (la extension)
     * @return String contiene la localizacion completa de la imagen
     * se trata de:
     * <ul><li>
     * <li>htmlRootPath
     * <li>imagesDir
     * <li>image
     * </ul>
     */
    public static String getImage(final String appCode, final String image){
        // No separators are added, so the root, folder and entry values must carry their own
        // slashes, e.g. "/html/" + "img/" + "logo.gif" gives "/html/img/logo.gif".
        String htmlRootPath 	= 
        						XMLProperties.getProperty(appCode, 
					   			"webApps/htmlRootPath");
        
        String folder          	= 
        						XMLProperties.getProperty(appCode, 
        						"webApps/imagesDir");       
        // An undefined root or folder becomes empty so the path is still built from what exists.
        // The image entry itself is appended as returned.
        String strImagePath 	=
        						(htmlRootPath==null?"":htmlRootPath) +
								(folder==null?"":folder) +
								XMLProperties.getProperty(appCode, "webApps/images/" + image);
    
        return strImagePath;
    }
    /**
     * Obtencion de una scripts <br />
     * 		La localizacion relativa depende de la definicion actual,
     *      en caso de una definicion similar de XML:
     * @param appCode codigo de la aplicacion (por su locale)
     * @param script contiene el nombre del script (la extension)
     * @return String contiene la localizacion completa del script
     * se trata de:
     * <ul><li>
     * <li>htmlRootPath
     * <li>scriptsDir
     * <li>script
     * </ul>
     */
    public static String getScript(final String appCode, final String script){
       	String htmlRootPath 	= 
        						XMLProperties.getProperty(appCode, 
					   			"webApps/htmlRootPath");        
        String folder          	= 
        						XMLProperties.getProperty(appCode, 
        						"webApps/scriptsDir");       
        // This uses the same composition as getImage, with the scriptsDir folder and the
        // webApps/scripts entry.
        String strScript 	=   (htmlRootPath==null?"":htmlRootPath) +
        						(folder==null?"":folder) +
								XMLProperties.getProperty(appCode, "webApps/scripts/" + script);
    
    	return strScript;
	}
    /**
     * Obtencion de una hojas de estilos <br />
     * 		La localizacion relativa depende de la definicion actual,
     *      en caso de una definicion similar de XML:
     * @param appCode codigo de la aplicacion (por su locale)
     * @param style contiene el nombre del fichero de estilos (la extension)
     * @return String contiene la localizacion completa de la hoja de estilos
     * se trata de:
     * <ul><li>
     * <li>htmlRootPath
     * <li>stylesDir
     * <li>style
     * </ul>
     */
    public static String getStyle(final String appCode, final String style){
        String htmlRootPath 	= 
        						XMLProperties.getProperty(appCode, 
					   			"webApps/htmlRootPath");        
        String folder          	= 
        						XMLProperties.getProperty(appCode, 
						        "webApps/stylesDir");       
        // This uses the same composition, with the stylesDir folder and the webApps/styles entry.
        String strStylePath 	=   
        						(htmlRootPath==null?"":htmlRootPath) +
								(folder==null?"":folder) +
								XMLProperties.getProperty(appCode, "webApps/styles/" + style);
    
		return strStylePath;
    }
        
    /**
     * Obtencion de un html <br />
     * 		La localizacion depende de la definicion actual,
     *      en caso de una definicion similar de XML:
     * @param appCode codigo de la aplicacion (por su locale)
     * @param htmls contiene el nombre del html
     * @return String contiene la localizacion del html
     * se trata de:
     * <ul>
     * <li>htmls
     * </ul>
     */
    public static String getHtmls(final String appCode, final String htmls){
        // Unlike the other getters, no root or folder is prefixed; the entry is returned as
        // configured.
        String htmlPath 	=   
        						XMLProperties.getProperty(appCode, "webApps/htmls/" + htmls);
        return htmlPath;
    }
}
