/*
 * Holds one authorization target's configuration: a URI pattern, a kind code (restrict or allow)
 * and a map of resource entries, each an inner ResourceCfg with an OID, a type, a mandatory flag
 * and a bilingual name. Callers read the resources either by iterating the map's values or by
 * looking one up with getResource, which casts the map value to ResourceCfg. The inner class is
 * not static, so each ResourceCfg is bound to an enclosing R01FTargetCfg instance. toString
 * renders the whole target, one resource per line, for logging.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.util.StringBilingue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//--------------------------------------------------------------//
// C L A S E    T A R G E T  C F G    ( Declaración del Target ) //
//--------------------------------------------------------------//
public class R01FTargetCfg
implements Serializable {

	private static final long serialVersionUID = -3619681298463900886L;
	
	
	/**
	 * Integer kind codes with matching string forms; kind starts as RESTRICT_KIND (0) until
	 * something assigns it.
	 */
	public static int RESTRICT_KIND = 0;
        public static String RESTRICT_KIND_STR = "restrict";
	public static int ALLOW_KIND = 1;
		public static String ALLOW_KIND_STR = "allow";
	public String uriPattern = null;
	public int kind = R01FTargetCfg.RESTRICT_KIND;
	/**
	 * Values must be ResourceCfg instances, because getResource casts them and any other type
	 * throws ClassCastException.
	 */
	public Map resources = new HashMap();
	
	public String getURIPattern(){
		return this.uriPattern;
	}
	public int getKind(){
		return this.kind;
	}
	public Iterator getResourcesIterator(){
		return this.resources.values().iterator();
	}
	public ResourceCfg getResource(String resourceOID){
		// The field is public, so it can be set to null; the lookup then answers null instead of
		// throwing.
		if (this.resources != null){
			return (ResourceCfg) this.resources.get(resourceOID);
		}else{
			return null;
		}
	}
	//----- Recurso

	public class ResourceCfg
	implements Serializable {

		private static final long serialVersionUID = -5044952456280782506L;
		
		public String oid = null;
		public String type = null;
		boolean mandatory = false;
		public StringBilingue name = null;
		/**
		 * Not a static nested class, so it must be built as outerInstance.new ResourceCfg(...).
		 */
		public ResourceCfg(String newOid, String newType, boolean newMandatory, StringBilingue newName){
			this.oid = newOid;
			this.type = newType;
			this.mandatory = newMandatory;
			this.name = newName;
		}
		public String getOID(){
			return this.oid;
		}
		public String getType(){
			return this.type;
		}
		public StringBilingue getName(){
			return this.name;
		}
		public String getNameEs(){
			// Answers null when no name was given, instead of throwing.
			return this.name == null?null:this.name.getEs();
		}
		public String getNameEu(){
			return this.name == null?null:this.name.getEu();
		}
		@Override
		public String toString(){
			// For example, type "function", oid "F1" and mandatory true give a tab followed by
			// "(function)F1: " + name + " mandatory".
			return "\t("+this.type + ")" + this.oid + ": " + this.name + (this.mandatory?" mandatory":"");
		}
	}
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("Target uri='"+(this.uriPattern==null?"":this.uriPattern)+"'\r\n");
		if (this.resources != null){
			sb.append("->Elementos:\r\n");
			for (Iterator it = this.resources.values().iterator();it.hasNext();){
				sb.append(it.next());
				// Separators go only between entries; a single CRLF then closes the list.
				if (it.hasNext()){
					sb.append("\r\n");
				}
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}
}
