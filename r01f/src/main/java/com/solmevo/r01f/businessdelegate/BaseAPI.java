package com.solmevo.r01f.businessdelegate;

/**
 * Base de las API de una aplicacion: una factoria de business delegates.
 */
public abstract class BaseAPI
	   extends BaseBusinessDelegateFactory {
}
