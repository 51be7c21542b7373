package com.solmevo.r01f.stubs.naming;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

/**
 * STAND-IN for the application server's naming service (JNDI): an InitialContextFactory whose contexts
 * bind and look up objects in memory, shared by the whole JVM. Each provider URL
 * (Context.PROVIDER_URL) is a naming server of its own; without one, the default namespace is used.
 * Select it with java.naming.factory.initial=com.solmevo.r01f.stubs.naming.MemoryInitialContextFactory.
 */
public class MemoryInitialContextFactory implements InitialContextFactory {

	private static final Map<String,Map<String,Object>> NAMESPACES = new ConcurrentHashMap<>();

	@Override
	public Context getInitialContext(final Hashtable<?,?> environment) {
		Object url = environment != null ? environment.get(Context.PROVIDER_URL) : null;
		Map<String,Object> bindings = NAMESPACES.computeIfAbsent(url != null ? url.toString() : "",
																   key -> new ConcurrentHashMap<>());
		return new MemoryContext(bindings,environment);
	}
}
