/*
 * Keeps bindings in a map the factory hands in and shares among every context built over it, so a
 * bind through one context is seen by lookups through another; Name arguments become strings
 * first.
 */
package com.solmevo.r01f.stubs.naming;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * STAND-IN for the application server's naming service: a flat context over one in-memory namespace of
 * MemoryInitialContextFactory (names are kept whole, with their slashes). Binding, rebinding, unbinding
 * and lookup work; the other operations are not supported.
 */
public class MemoryContext implements Context {

	private final Map<String,Object> _bindings;
	private final Hashtable<Object,Object> _env = new Hashtable<>();

	MemoryContext(final Map<String,Object> bindings,final Hashtable<?,?> environment) {
		_bindings = bindings;
		if (environment != null) _env.putAll(environment);
	}
	@Override
	public Object lookup(final String name) throws NamingException {
		if (name.isEmpty()) return this;
		// The whole name is one map key, so a name with slashes is not resolved through
		// subcontexts as a JNDI provider does: it must match the bound string exactly.
		Object obj = _bindings.get(name);
		if (obj == null) throw new NameNotFoundException(name + " is not bound");
		return obj;
	}
	@Override
	public void bind(final String name,final Object obj) throws NamingException {
		if (_bindings.putIfAbsent(name,obj) != null) throw new NameAlreadyBoundException(name);
	}
	@Override
	public void rebind(final String name,final Object obj) {
		_bindings.put(name,obj);
	}
	@Override
	public void unbind(final String name) {
		_bindings.remove(name);
	}
	@Override public Object lookup(final Name name) throws NamingException { return lookup(name.toString()); }
	@Override public void bind(final Name name,final Object obj) throws NamingException { bind(name.toString(),obj); }
	@Override public void rebind(final Name name,final Object obj) { rebind(name.toString(),obj); }
	@Override public void unbind(final Name name) { unbind(name.toString()); }
	@Override public Hashtable<?,?> getEnvironment() { return new Hashtable<>(_env); }
	@Override public void close() { }
	@Override public String getNameInNamespace() { return ""; }

	@Override public void rename(final String oldName,final String newName) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public void rename(final Name oldName,final Name newName) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public Object lookupLink(final String name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public Object lookupLink(final Name name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public String composeName(final String name,final String prefix) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public Name composeName(final Name name,final Name prefix) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public Object addToEnvironment(final String propName,final Object propVal) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public Object removeFromEnvironment(final String propName) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public NamingEnumeration<NameClassPair> list(final String name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public NamingEnumeration<NameClassPair> list(final Name name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public NamingEnumeration<Binding> listBindings(final String name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public NamingEnumeration<Binding> listBindings(final Name name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public void destroySubcontext(final String name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public void destroySubcontext(final Name name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public Context createSubcontext(final String name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public Context createSubcontext(final Name name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public NameParser getNameParser(final String name) throws NamingException { throw new OperationNotSupportedException(); }
	@Override public NameParser getNameParser(final Name name) throws NamingException { throw new OperationNotSupportedException(); }
}
