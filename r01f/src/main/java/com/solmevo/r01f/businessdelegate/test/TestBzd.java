package com.solmevo.r01f.businessdelegate.test;

import java.util.Date;

/**
 * Interfaz de negocio de prueba que usa TestAPI; TestObj es su implementacion como clase.
 */
public interface TestBzd {
	String doSomething(String param);
	Double doOtherThings(Long l,Double d,String s);
	TestComplexObj doComplexThings(int n,TestComplexObj obj);
	String doSomethingWrong(Date date);
}
