/*
 * Exercises BaseAPI delegate lookup through every route it offers: a plain class, a custom
 * InvocationHandler, an RPC servlet, and local or remote EJB homes found over JNDI. Most calls get
 * a TestBzd by id from the "bzdtest" configuration and check the returned value. The home helper
 * builds dynamic-proxy EJB homes, so no container is needed. Remote homes are bound in a
 * MemoryInitialContextFactory context picked by its provider URL.
 */
package com.solmevo.r01f.businessdelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solmevo.r01f.businessdelegate.test.TestAPI;
import com.solmevo.r01f.businessdelegate.test.TestBzd;
import com.solmevo.r01f.businessdelegate.test.TestComplexObj;
import com.solmevo.r01f.rpcdispatcher.RPCConstants;
import com.solmevo.r01f.rpcdispatcher.RPCTestServer;
import com.solmevo.r01f.stubs.naming.MemoryInitialContextFactory;
import com.solmevo.r01f.util.DateUtils;

import jakarta.ejb.EJBHome;
import jakarta.ejb.EJBLocalHome;
import jakarta.ejb.EJBLocalObject;
import jakarta.ejb.EJBObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

public class BusinessDelegateTest {

	/**
	 * The anonymous subclass only supplies an instance for calling the inherited lookup methods.
	 */
	private final BaseAPI api = new BaseAPI() {};

	private TestBzd bzd(String oid) throws BzdConfigException {
		return (TestBzd) api.getBzd("bzdtest",oid);
	}

	public static class OtherHandler implements InvocationHandler {
		public Object invoke(Object proxy,Method method,Object[] args) {
			// The expected "doSomething other:x" shows that args[0] carries the oid and args[1]
			// carries the call's own argument.
			return method.getName() + " " + args[0] + ":" + args[1];	// the oid comes first
		}
	}
	public interface LocalHome extends EJBLocalHome { Local create(); }
	public interface Local extends EJBLocalObject { String doSomething(String param); }
	public interface RemoteHome extends EJBHome { Remote create() throws RemoteException; }
	public interface Remote extends EJBObject { String doSomething(String param) throws RemoteException; }
	/** A date through the RPC module "test" */
	public interface DateBzd { Date date(Date d); }

	/**
	 * A home whose create() gives a bean that answers prefix + argument
	 */
	private static Object home(Class<?> homeClass,Class<?> beanClass,String prefix) {
		ClassLoader cl = BusinessDelegateTest.class.getClassLoader();
		// Methods declared by Object, such as toString or hashCode, are sent to the prefix string
		// so the proxy behaves normally. Any other call returns the prefix plus its first
		// argument, so "local " and "x" give "local x".
		Object bean = Proxy.newProxyInstance(cl,new Class[] {beanClass},
											 (p,m,a) -> m.getDeclaringClass() == Object.class ? m.invoke(prefix,a) : prefix + a[0]);
		// The home answers create() from either home interface with that same bean.
		return Proxy.newProxyInstance(cl,new Class[] {homeClass},
									  (p,m,a) -> m.getDeclaringClass() == Object.class ? m.invoke(prefix,a) : bean);
	}

	@Test
	public void classAndOtherRoutes() throws Exception {
		assertEquals("Haciendo algo con x",bzd("cls").doSomething("x"));
		assertEquals("doSomething other:x",bzd("other").doSomething("x"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// TestAPI.main prints its results, so standard output is captured as UTF-8 and restored in
		// finally even if main throws.
		System.setOut(new PrintStream(printed,true,"UTF-8"));
		try {
			TestAPI.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("Directo Clase: Haciendo algo con Obj"));
	}

	@Test
	public void rpcServletRoute() throws Exception {
		RPCTestServer.base();	// starts the server on the port of the settings
		TestBzd bzd = bzd("rpc");
		// Non-ASCII and XML-special characters must survive the round trip through the server, and
		// a null argument comes back as the text "null".
		assertEquals("Haciendo algo con Ñandú & <b>",bzd.doSomething("Ñandú & <b>"));
		assertEquals("Haciendo algo con null",bzd.doSomething(null));
		assertEquals(Double.valueOf(1237.5),bzd.doOtherThings(1234L,2.5,"a"));
		TestComplexObj obj = bzd.doComplexThings(3,new TestComplexObj("uno & <dos>",5,"á"));
		assertEquals("uno & <dos>",obj.member1);
		assertEquals(15,obj.member2);
		assertEquals("á",obj.member3);
		Date date = DateUtils.getDateFromFormatedString("17/12/2026-15:30:45:123",RPCConstants.DATE_SERIALIZE_FORMAT);
		try {
			bzd.doSomethingWrong(date);
			fail();
		} catch (IllegalArgumentException ex) {
			// The check uses endsWith, so only the tail of the message must match the expected
			// text.
			assertTrue(ex.getMessage(),ex.getMessage().endsWith("Algo ha ido mal con " + date));
		}
		// The RPC delegate is looked up directly on the "test" module, and the date must come back
		// equal, milliseconds included.
		DateBzd dates = (DateBzd) api.getRPCServletBzd(DateBzd.class.getName(),RPCTestServer.base() + "/rpc","test",null,5000,null,null,null,null);
		assertEquals(date,dates.date(date));
	}

	@Test
	public void ejbRoutes() throws Exception {
		new InitialContext().rebind("ejb/TestLocal",home(LocalHome.class,Local.class,"local "));
		Hashtable<String,String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY,MemoryInitialContextFactory.class.getName());
		env.put(Context.PROVIDER_URL,"memory://ejbserver");
		new InitialContext(env).rebind("ejb/TestRemote",home(RemoteHome.class,Remote.class,"remote "));

		assertEquals("local x",bzd("ejbLocal").doSomething("x"));
		assertEquals("remote x",bzd("ejbRemote").doSomething("x"));
		TestBzd bzd = (TestBzd) api.getEjbBzd(TestBzd.class.getName(),false,"ejb/TestRemote",RemoteHome.class.getName(),
											  MemoryInitialContextFactory.class.getName(),"memory://ejbserver","usr","pwd");
		assertEquals("remote y",bzd.doSomething("y"));
		// a name already found locally, now looked up on the remote server
		new InitialContext(env).rebind("ejb/TestLocal",home(RemoteHome.class,Remote.class,"remote "));
		bzd = (TestBzd) api.getEjbBzd(TestBzd.class.getName(),false,"ejb/TestLocal",RemoteHome.class.getName(),
									  MemoryInitialContextFactory.class.getName(),"memory://ejbserver","usr","pwd");
		assertEquals("remote z",bzd.doSomething("z"));
		// anonymous: no user, no password
		env.put(Context.PROVIDER_URL,"memory://anonymous");
		new InitialContext(env).rebind("ejb/TestRemote",home(RemoteHome.class,Remote.class,"anonymous "));
		bzd = (TestBzd) api.getEjbBzd(TestBzd.class.getName(),false,"ejb/TestRemote",RemoteHome.class.getName(),
									  MemoryInitialContextFactory.class.getName(),"memory://anonymous",null,null);
		assertEquals("anonymous a",bzd.doSomething("a"));
	}
}
