/*
 * Serializable authorization context for a logged-in user, holding the user, string attributes,
 * the login time, profiles keyed by OID and authorized targets keyed by URI pattern. The accessors
 * read the public fields with null guards. isValid checks the whole graph, and toXML marshals the
 * object with a mapping file located through XMLProperties.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class R01FAuthCtx
  implements Serializable {
  private static final long serialVersionUID = 5697699783433808308L;
  
  public boolean override = false;	  
  public R01FUserCtx user = null;	

  public Map<String,String> attributes = null;
  
  public Date loginDate = new Date();	
  
  public Map<String,R01FProfileCtx> profiles = null;
  
  public Map<String,R01FTargetCtx> authorizedTargets = null;
  
  /**
   * Leaves the user and every map null, while loginDate still defaults to the moment of
   * construction.
   */
  R01FAuthCtx() { }
  
  /**
   * authorizedTargets is not set here, so it stays null until the field is assigned directly, and
   * isValid returns false until then.
   */
  public R01FAuthCtx(boolean theOverride,
          			 R01FUserCtx theUser, 
                     Map<String,String> authAttrs,
                     Date theLoginDate, 
                     Map<String,R01FProfileCtx> theProfiles) {
	  this.override = theOverride;
	  this.user = theUser;
	  this.attributes = authAttrs;
	  this.loginDate = theLoginDate;
	  this.profiles = theProfiles;
  }
  	
  public boolean isOverridingAuthorization() {
	  return override;	
  }
  
  public R01FUserCtx getUser() {
	  return user;
  }
  
  public Date getLoginDate() {
	  return loginDate;
  }
  
  /**
   * Returns null rather than an empty iterator when no profiles map is set, so callers must check
   * before looping.
   */
  public Iterator <R01FProfileCtx> getProfilesIterator() {
	  if (profiles == null) return null;
	  return profiles.values().iterator();
  }
  
  public R01FProfileCtx getProfile(final String profileOID) { 
	  if (profiles == null || profileOID == null) return null;
	  return profiles.get(profileOID);
  }
  
  /**
   * Looks up the exact pattern string used as the key; it does not match a URI against the
   * patterns.
   */
  public R01FTargetCtx getTargetAuth(final String uriPattern) {
	  if (authorizedTargets == null) return null;		
	  return authorizedTargets.get(uriPattern);
  }
  

  public String getAttribute(final String attrName) {
	  if (attrName == null) return null;
	  if (attributes == null) return null;
	  return attributes.get(attrName);
  }
  
  public boolean hasProfile(final String profileOID) {
	  if (profileOID == null || this.profiles == null) return false;
	  return profiles.containsKey(profileOID);
  }
  
  /**
   * True only when the user is valid, profiles and authorizedTargets are both non-empty, and every
   * profile and target reports valid; the first invalid entry ends the check.
   */
  public boolean isValid() {
    if (this.user == null || !this.user.isValid()) return false;
    
    if (this.profiles == null || this.profiles.size() == 0) return false;
    
    R01FProfileCtx currProfile = null;
    Iterator <R01FProfileCtx> it = this.profiles.values().iterator();
    while (it.hasNext()) {
      currProfile = it.next();
      if (!currProfile.isValid()) return false;	
    }
    
    if (this.authorizedTargets == null || this.authorizedTargets.size() == 0) return false;
    
    R01FTargetCtx currRes = null;
    Iterator <R01FTargetCtx> ites = this.authorizedTargets.values().iterator();
    while (ites.hasNext()) {
      currRes = ites.next();
      if (!currRes.isValid()) return false;
    }
    
    return true;	
  }
  
  public String toXML() throws XOMarshallerException {
	String xmlFile = XMLProperties.get("r01ft","authMapPath","/html/datos/r01fAuthMapping.xml");
	if (xmlFile != null) {
	  return XOManager.getXML(xmlFile,
		        		  this);
	} else {
	  // Reached only if the property lookup yields null; an empty string, not an exception, then
	  // means no XML was produced.
	  return "";	
	}
  }
}
