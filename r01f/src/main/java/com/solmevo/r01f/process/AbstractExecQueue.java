package com.solmevo.r01f.process;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esta clase es una cola de ejecución para llevar a cabo la ejecución
 * de llamadas en un objeto, cuando la longitud de la cola está entre un
 * 'limiteInf' (NO inclusive) y 'limiteSup' (inclusive). Así pues, una vez llegan
 * uno o más objetos a la cola y la longitud de la cola es mayor o igual que 'limiteSup',
 * se comienza a procesar uno a uno los 'jobs' hasta que la longitud de la cola
 * sea igual o menor que 'limiteInf'.
 * Uso:
 * 1) Extender el la clase implementando el método "service()", en el cual se
 *    ponen las sentencias a ejecutar por cada 'job' en la cola
 * 2) Crear una instancia de este service
 * 3) Establecer 'limiteInf' y 'limiteSup'
 * 
 */
public abstract class AbstractExecQueue {
	
	private static final Logger log = LoggerFactory.getLogger(AbstractExecQueue.class);
	
	// Attributes
	/** Limite de la cola a partir del cual se init el bucle 
		de ejecucion de jobs */
	int _limiteSup;
	
	/** Limite de la cola hasta el que se procesan los jobs */
	int _limiteInf;
	
	/** Thread que se encarga de pullear y servir los objetos 
		En cuanto se mete un objeto en la cola, y tras añadir
		el objeto, la longitud de la cola es >= _limiteSup 
		se pulsa el thread para que tire y sirva los jobs  uno a uno 
		hasta que la longitud de la cola es <= _limiteInf */
	private ExecThread _execTh;
	
	/** La cola donde se ponen los objetos */
	LinkedList _queue;
	
	// =========================================================================
	
	public AbstractExecQueue()
	{
		// Defaults: processing starts when a push leaves 30 or more items, and stops once 5 or
		// fewer remain.
		this._limiteSup = 30;
		this._limiteInf = 5;
		
		// Nuevo thread
		_execTh = new ExecThread();
		// The worker is started before _queue is assigned. Its loop tests _queue for null, so at
		// first it just marks itself idle and waits for the first push.
		_execTh.start();
		_queue  = new LinkedList();
	}
	public AbstractExecQueue(int limInf,
		     				 int limSup)
	{
		this();
		this.setLimits(limInf, limSup);
	}	
	// =========================================================================
	public void setLimits(final int newLowerLimit,
						  final int newUpperLimit)
	{	
		// The lower limit must be zero or more and strictly below the upper one. For example,
		// (5,30) and (0,1) are accepted, while (30,30), (10,5) and (-1,10) throw.
		if ((newLowerLimit < 0) || (newUpperLimit <= 0) || (newLowerLimit >= newUpperLimit))
			throw new IllegalArgumentException("ExecQueue:setLimits(): Error al establecer los límites de la cola");
		_limiteInf = newLowerLimit;
		_limiteSup = newUpperLimit;
	}
	// =========================================================================
		
	/** 
	 * Mete un objeto en la cola. Si se alcanza el límite superior se pulsa el thread
	 */
    public void push(final Object obj) 
    {		
    	boolean haveToProcess = false;
		
		synchronized(_queue)														// sincronizar el acceso a la cola!!!
		{
			// Añadir el obj a la cola
			_queue.addLast(obj);
			
			// Si se ha alcanzado el límite superior se "pulsa el thread"
		    if (_queue.size() >= _limiteSup)
		    {
		    	log.debug(new StringBuilder().append("<<Cola>> - Ya se ha alcanzado el limite superior: ")
		    								 .append(_limiteSup)
		    								 .append("... comienza el curro").toString());
		    	
		    	// Lock order here is _queue, then _execTh. The worker never holds its own monitor
		    	// while calling pull(), so the two locks cannot deadlock.
		    	synchronized(_execTh)	// Hay que obtener el monitor del thread para llamar al notify()
		    	{
		    		if (_execTh.idle)	// Hay que hacer el wake-up del thread 
		    						   		// solo si está en espera!
		    			_execTh.notify();	// Se "pulsa el thread": Sale del sleep, ejecuta los objetos
		    								// mientras la cola es > _limiteInf
		    	}
		    }
		    else log.debug(new StringBuilder().append("<<Cola>> - Aun no se ha alcanzado el limite superior: ")
			 								  .append(_limiteSup)
			 								  .append(", la longitud acutal de la cola es ")
			 								  .append(_queue.size()).toString());
		}
	}
	// =========================================================================
	/** 
	 * Saca un objeto de la cola (el primero que entró)
	 */
	public Object pull()
	{
		Object pulledObj = null;
		synchronized(_queue)														// sincronizar el acceso a la cola!!!
		{
			// An empty queue gives null instead of throwing.
			if (_queue.size() == 0) return null;
			pulledObj = _queue.removeFirst();
			return pulledObj;
		}
	}
	// =========================================================================
	/** servicio a realizar por cada uno de los objetos encolados */
	public abstract void service(final Object obj);
	// =========================================================================
	/** Devuelve el número de objetos en la cola */
    public int size() 
    {
    	int size;
    	synchronized(_queue)
    	{
    		size = _queue.size();
    	}
    	return size;
    }
	// =========================================================================
    /** Indica si la cola está vacia */
    public boolean isEmpty() 
    {
    	if (this.size() == 0) return true;
    	return false;
	}
	// =========================================================================
    /** Limpia la cola */
    public void clear()
    {
    	synchronized(_queue)
    	{
    		_queue.clear();
    	}
	}
	// =========================================================================
    /** Procesa hasta que la cola esté vacia */
    public void flush()
    {	
    	// Puede ser que en este momento el estado no sea "Idle", pero...
    	// como hay que hacer flush y se puede crear una cola compuesta
    	// por cero objetos, estableciendo el límite inferior a 0
    	// el bucle de procesamiento en el runmethod del thread arrancará
    	int tmpLimiteInf = _limiteInf;
    	_limiteInf = 0;
    	// The worker is notified only if it is waiting; otherwise it is still looping and checks
    	// the queue by itself. The limit stays at 0 until the queue is empty.
    	while (!isEmpty())
    	{
    		synchronized(_execTh)	// Hay que obtener el monitor del thread para llamar al notify()
    		{
    			if (_execTh.idle)
    				_execTh.notify();	// Se despierta al thread
    									// mientras la cola es > _limiteInf
    		}
    		// Se espera sin ocupar la CPU mientras el thread sirve los objetos
    		try { Thread.sleep(10); } catch (InterruptedException e) {}
    	}
    	// Volver a establecer el límite inferior
    	_limiteInf = tmpLimiteInf;
	}
	// =========================================================================
    
	/** Thread que recoge los objetos de la cola y los sirve
		Para que el thread se duerma tiene que cumplirse que:
		- La longitud de la cola sea <= 'limiteInf'
		- El estado del thread será dormido */
	private class ExecThread
	extends Thread
	{    
		// Flag Idle
		// De esta forma solo se realiza el notify()
		// cuando el thread está idle, evitando ejecutar
		// el notify() cuando el thread está haciendo otra
		// cosa (servicios) y así reducir problemas de colisiones
		// de monitores entre el thread y otros accesos sincronizados
		public boolean idle;
		
		// =========================================================================	
		public ExecThread()
		{
			idle = false;
		}
		// =========================================================================
		public void run()
	    {    
			Object objToService;
	    	// This loop never exits. It serves one item per pass while the size is above
	    	// _limiteInf, then waits. With limits 5/30, a push that reaches 30 wakes it, and it
	    	// serves 25 items, leaving 5 queued.
	    	while (true)
	    	{
	    		// Pulsa el thread (Hay que pulsar el thread si la cola
    			// tiene objetos que servir y supera el límite inferior)
	       		if (_queue != null && 			// esto evita que se esta realizando una limpieza del objeto!!!
	       			_queue.size() != 0 && 
	       			_queue.size() > _limiteInf)
	       		{
	       			// Sirve (ejecuta) el método del objeto extraido
	       			objToService = pull();
	       			// service() runs outside the queue lock, so push() can keep adding items while
	       			// one is being served.
	       			if (objToService != null) AbstractExecQueue.this.service(objToService);
	       			else log.warn("<<Cola>> - No hay objeto que servir -");
	       		}
	       		else	// Si no hay nada en la cola o la cola ya tiene muy pocos objetos
	    		{				
	    			// Puede llegar ser cuando el método "flush()" se llama de nuevo y no entra al sleep...
	    			log.debug("<<Cola>> - Se acabo el trabajo por ahora....");
	    				
	    			// Dormir si el tamaño es 0 - ya que si se quiere hacer un 'flush'
	    			// el tamaño de la cola será de 0, entonces el thread estará dormido
	    			try
	    			{			
	   					// Si no hay nada en la cola dormir el thread 
	       				log.debug("<<Cola>> - No hay trabajo: A dormir....");
	       				// Setting idle and entering wait() happen under the same monitor that
	       				// push() and flush() take before reading idle. A notify therefore cannot
	       				// fall between the two steps.
	       				synchronized(this)
	       				{
	       					idle = true;				// la cola está "idle"
	       					if (_queue == null || _queue.size() <= _limiteInf)
	       						wait();	// Dormir...
	       				}
	       			}
	       			catch (InterruptedException e) {}
	       			
	       			// Antes de salir hay que establecer el 
	       			// estado a "running" mediante sychronized ya que
	       			// este método NO estará dentro de un synchronized
	       			// y 'idle' estará en zona sincronizada todo el tiempo
	       			// Se puede entender el método anterior como si estuviese
	       			// sincronizado porque en un principio se ha sincronizado dentro
	       			// del método pull() y el pull solo es llamado desde aquí
	    			synchronized(this)
		       		{
	    				// Cleared so that push() and flush() skip notify while the worker is busy;
	    				// it re-checks the queue on its next pass anyway.
	    				idle = false;        				
		       		}
	    		}
	    	} // while
	    }	
	}
}
