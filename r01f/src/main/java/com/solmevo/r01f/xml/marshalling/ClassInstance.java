package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.reflection.ReflectionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Mantiene la información de una clase en proceso de construcción a partir de un tag XML.
 */
public class ClassInstance
{
	private static final Logger log = LoggerFactory.getLogger(ClassInstance.class);
	public String tag;
	public ClassMap classMap;
	public Map members;
	public Object instance;
	/** Booleano que indica si se ha asignado, o no (object as member) a su objeto padre. */
	public boolean isBuilt = false;

	/** Constructor vacio. */
	public ClassInstance()
	{}

	/**
	 * Constructor con parametros.
	 * @param newTag tag a partir del cual se instancia una clase del modelo. Como el tag no tiene porque coincidir con el nombre de la clase, el nombre de la clase se obtiene del MappingFile.
	 * @param newMap ClassMap que contiene la información necesaria para la construccion del objeto.
	 * @throws SAXException Cuando no se puede generar un instancia de un objeto.
	 */
	public ClassInstance(final String newTag,final ClassMap newMap) throws SAXException
	{
		this.tag = newTag;
		this.classMap = newMap;
		// Keyed by tag. Adding a member with a tag already present replaces the earlier
		// MemberInstance.
		this.members = new HashMap();

		try
		{
			if (this.classMap != null)
			{
				// With a class map, the real model object is created now and its members are
				// filled in later.
				this.instance = MappingReflectionUtils.getObjectInstance(this.classMap);
				//-- 1.- Compruebo si el XMLElement implementa un elemento propio...
				final MemberMap selfMember = this.classMap.getMemberFromXMLElement(newTag);
				// A tag that maps to a dataType 1 member of its own class is also registered as a
				// member under that same tag.
				if (selfMember != null && selfMember.dataType == 1)
				{
					this.addMember(newTag,selfMember);
				}
			}
			else this.instance = new StringBuffer("");
		}
		catch (final ReflectionException refEx)
		{
			// Rethrown as SAXException so the error can travel through SAX handler methods, which
			// declare only that type.
			throw new SAXException("Error de introspeccion: " + refEx.getMessage(),refEx);
		}
	}

	/**
	 * Agrega un miembro a este objeto como MemberInstance, registrado con el tag indicado.
	 * @param theTag String con el tag del MemberMap.
	 * @param theMap MemberMap del Objeto.
	 * @return instancia del miembro agregado
	 * @throws SAXException si hubo un error al leer la instrospecci&oacute;n.
	 */
	public MemberInstance addMember(final String theTag,final MemberMap theMap) throws SAXException
	{
		final MemberInstance memberInstance = new MemberInstance(theTag,theMap);
		this.members.put(theTag,memberInstance);
		return memberInstance;
	}

	/**
	 * Devuelve, buscado por tag, el objeto de tipo MemberInstance asociado.
	 * @param theTag String con el theTag con que se conocia a este miembro en el XML.
	 * @return objeto miembro si lo encuentra.
	 */
	public MemberInstance getMember(final String theTag)
	{
		return (MemberInstance)this.members.get(theTag);
	}

	/** Define un objeto miembro de cualquier tipo que pueda ser instanciado. */
	public class MemberInstance
	{
		public ClassInstance parentClass;
		public String tag;
		public MemberMap memberMap;
		public Object instance;

		/**
		 * Constructor con parametros.
		 * @param theTag String con el tag o nombre con que se definio a este miembro.
		 * @param newMap MemberMap equivalente a este objeto miembro en el mapa de la aplicacion.
		 * @throws SAXException si hubo un error al leer la instrospecci&oacute;n.
		 */
		public MemberInstance(final String theTag,final MemberMap newMap) throws SAXException
		{
			this.parentClass = ClassInstance.this;
			this.tag = theTag;
			this.memberMap = newMap;
			if (this.memberMap != null)
			{
				// isList is checked before isMap, so a member reporting both gets an ArrayList.
				if (this.memberMap.isList()) this.instance = new ArrayList();
				else if (this.memberMap.isMap())
				{
					// Collection 9 gets a LinkedHashMap so entries keep their insertion order. Any
					// other map type gets a HashMap with no defined order.
					if (this.memberMap.collection == 9) this.instance = new LinkedHashMap();
					else this.instance = new HashMap();
				}
				else if (this.memberMap.dataType != 14) this.instance = new StringBuffer();
				else this.instance = new ClassInstance(theTag,this.memberMap.classMap);
			}
			else
			{
				ClassInstance.log.warn("El tag '" + theTag + "' NO se ha especificado en el fichero de mapeo. Se intentara buscar un miembro en la clase con el mismo nombre");
				// Unmapped tags get a dataType 1 MemberMap named after the tag, so later lookup
				// works by that name, declared by this class.
				this.memberMap = new MemberMap(this.tag,1,false);
				this.memberMap.declaringClassMap = ClassInstance.this.classMap;
				this.instance = new StringBuffer(256);
			}
		}
	}
}
