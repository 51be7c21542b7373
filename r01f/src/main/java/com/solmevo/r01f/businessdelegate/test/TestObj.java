/*
 * Target object for the class-based delegate test: each method prints a trace line, and
 * doSomething returns a message built from its parameter.
 */
package com.solmevo.r01f.businessdelegate.test;

import com.solmevo.r01f.util.DateUtils;

import java.util.Date;

public class TestObj {
	public String doSomething(final String param) {
		System.out.println(new StringBuffer("Obj---->doSomething() ").append(param).toString());
		return new StringBuffer("Haciendo algo con ").append(param).toString();
	}
	
	/**
	 * Always throws after printing the formatted date.
	 */
	public String doSomethingWrong(final Date date) throws IllegalArgumentException {
		System.out.println(new StringBuffer("RPCServlet---->doSomethingWrong() ").append(DateUtils.getDateFormated(date,"dd/MM/yyyy")).toString());
		throw new IllegalArgumentException(new StringBuffer("RPCServlet--->Algo ha ido mal con ").append(date.toString()).toString());
	}
}
