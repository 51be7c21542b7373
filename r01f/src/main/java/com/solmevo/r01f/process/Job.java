package com.solmevo.r01f.process;

import com.solmevo.r01f.guids.GUIDDispenserException;
import com.solmevo.r01f.guids.GUIDDispenserManager;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase que agrupa un trabajo a realizar:
 * Puede existir un objeto que realiza el trabajo y otro para la recepción de mensajes
 * 
 * El método que "realiza" el trabajo puede devolver por return un objeto con el resultado del 
 * trabajo y puede tener argumentos de entrada.
 * Si el método tiene argumentos hay que crear un método que haga de puente con el método real del objeto.
 * Por ejemplo:
 *		Si el método ha realizar tiene esta firma: "public void methodThatPerformsTheJob(int a, String b)"
 *		Habrá que crear otro método con cualquier nombre igual en todas las clases 
 *		con la firma "public Object performTheJob(Object[] argsValues)" que en el interior haga el paso de 
 *		argumentos:
 *		public Object performTheJob(final Object[] argsValues)
 *		{ this.theObject.methodThatPerformsTheJob((Integer)argsValues[0],
 *		   	   									  (String)argsValues[1]);
 *		  return null;	// <-- Because method's return is 'void' 
 *		}
 * Así el método performTheJob sirve como puente entre el JOB y los argumentos del método que realiza el trabajo
 * Lo realmente importante es usar el objeto Job que agrupa las caracteristicas del JOB a realizar
 */
public class Job {

	// Attributes
	
	/** Identificador del trabajo 
		Si se suministra un valor nulo se genera automáticamente un identificador 
		único utilizando GUIDDispenserManager */
	private String _jobId;
	
	/** Objeto que realiza el trabajo, obligatorio
 		El método que realmente realiza el trabajo */
	private Object _jobPerformerObj; 
	private Method _jobPerformerMethod = null;	// Debe de ser un método público
	/**
	 * Argumentos para el método que ejecuta el trabajo
	 */
	private Object[] _jobPerformerMethodArgsValues;
	
	/** Objeto de callback que se utilizará si se quiere enviar una tarea 
		a otro elemento (objeto) que requiera enviar/recibir mensajes del empezador */
	private Object _callBackObj = null;
	private Method _callBackMethod = null;

	/**
	 * Epoch milliseconds. The full constructor sets started and performed to Long.MIN_VALUE to
	 * mean "not yet"; the no-arg constructor leaves them at 0.
	 */
	private long _jobEnqueuedTimeStamp;
	private long _jobStartedTimeStamp;
	private long _jobPerformedTimeStamp;
	private Object _result;
	
	private boolean _started = false;
	private boolean _ended = false;
	
	// ============== GETTER/SETTER ================ //
	/** El identificador del trabajo */
	public String getJobId() { return _jobId; }
	public void setJobId(final String newJobId)
	{
		// A null id makes a new one from the GUID dispenser. If that fails, it becomes an
		// IllegalStateException carrying only the dispenser's message.
		if (newJobId == null)
		{
			try
			{
				log.warn("No se ha suministrado un id para el trabajo...se genera uno automaticamente!");
				_jobId = GUIDDispenserManager.createDispenser("r01ft",
															  "workerThreadPool")
											 .getGUID();
			}
			catch (GUIDDispenserException guidDispEx)
			{
				throw new IllegalStateException(new StringBuilder("No se ha podido generar automaticamente un id para el trabajo: ")
												.append(guidDispEx.getMessage()).toString());
			}
		}
		else _jobId = newJobId;
	}
	/** El objeto que realiza el trabajo */
	public Object getJobPerformerObject() { return _jobPerformerObj; }
	public void setJobPerformerObject(final Object jobPerformerObj)
	{
		_jobPerformerObj = jobPerformerObj;
	}
	
	/** El método del objeto que realiza el trabajo */
	public Method getJobPerformerMethod() { return _jobPerformerMethod; }
	public void setJobPerformerMethod(Method m) { _jobPerformerMethod = m; }
	
	public Object[] getJobPerformerMethodArgsValues() { return _jobPerformerMethodArgsValues; }
	public void setJobPerformerMethodArgsValues(final Object[] argsValues)
	{
		_jobPerformerMethodArgsValues = argsValues;
	}
	
	/** Objeto que recibirá un callback si se pide con éxito */
	public Object getCallBackObject() { return _callBackObj; }
	public void setCallBackObject(final Object newObj)
	{ 
		_callBackObj = newObj;
	}
	/** El método del objeto de callback que será llamado si se realiza el trabajo
        con éxito (y que tiene como argumento el valor devuelto por el trabajo) */
	public Method getCallBackMethod() { return _callBackMethod; }
	public void setCallBackMethod(final Method newMethod) { _callBackMethod = newMethod; }
	
	/** Indica si el trabajo ya ha sido empezado */
	public boolean hasBeenStarted() { return _started; }
	
	/** Indica si el trabajo ya ha terminado */
	public boolean isEnded() { return _ended; }

	public long getJobEnqueuedTimeStamp() { return _jobEnqueuedTimeStamp; }
	public long getJobStartedTimeStamp() { return _jobStartedTimeStamp; }
	public long getJobPerformedTimeStamp() { return _jobPerformedTimeStamp; }
	// ============== LOGGING ====================== //
	private static final Logger log = LoggerFactory.getLogger(Job.class);
	// ============== Constructors ================= //
	public Job() { }
	/** jobId: Si es nulo se genera automáticamente uno único
	 */
	public Job(final String newJobId,
			   final Object newJobPerformerObj,
			   final Method newJobPerformerMethod,
			   final Object[] newJobPerformerMethodArgsValues,
			   final Object newCallBackObj, 
			   final Method newCallBackMethod)
	{
		this();
		this.setJobId(newJobId);
		this.setJobPerformerObject(newJobPerformerObj);
		this.setJobPerformerMethod(newJobPerformerMethod);
		this.setJobPerformerMethodArgsValues(newJobPerformerMethodArgsValues);
		
		this.setCallBackObject(newCallBackObj);
		this.setCallBackMethod(newCallBackMethod);
		
		// The enqueue time is taken at construction, not when the job is handed to a JobManager.
		_jobEnqueuedTimeStamp = System.currentTimeMillis();				
		_jobStartedTimeStamp = Long.MIN_VALUE;
		_jobPerformedTimeStamp = Long.MIN_VALUE;
	}

	// ============== METHODS ====================== //
	/** 
	 * Realiza el trabajo llamando a jobPerformerMethod del objeto jobPerformerObj
	 * y comunica el resultado al objeto de callback, si lo hay.
	 */
	public void perform()
	{
		// A ReflectionException from either invocation is caught below like any other exception:
		// stored as the result and reported, and the job is still marked ended.
		try
		{
			// Set before invoking, so hasBeenStarted() is true even if the method throws.
			_started = true;
			_jobStartedTimeStamp = System.currentTimeMillis();
			
			// [0] realizar el trabajo
			//     si ha habido reflectionException, se guarda y se comunica
			Object retObj = ReflectionUtils.invokeMethod(_jobPerformerObj,
														 _jobPerformerMethod,
														 _jobPerformerMethodArgsValues);
			// [1] guardar el resultado (puede que sea null)
			_result = retObj;
	
			// [2] a quién hay que comunicar el resultado?
			if (_callBackObj != null && _callBackMethod != null)
			{
				// The callback method gets exactly one argument, the job method's return value,
				// which may be null.
				ReflectionUtils.invokeMethod(_callBackObj,_callBackMethod,
						 					 new Object[] { retObj });									// <-- valor de retorno del metodo del job
			}
			else if (_callBackObj != null && _callBackMethod == null && 
					 _callBackObj instanceof CallBackCapable)									// <-- receiveResponse(Object) method
			{
				((CallBackCapable)_callBackObj).receiveResponse(retObj);
			}
		} 
		// [3] supervisar cualquier tipo de exception que pueda ocurrir
		//     y devolverla como parámetro del receiveException callback
		catch (Throwable th)	// ThreadDeath can only be caught by catching Throwable (not Exception) !!!
		{
			// guardar la exception
			_result = th;

			// comunicar la exception
			if (_callBackObj != null)
			{
				// A callback object that is not CallBackCapable is not told about the failure; the
				// stack trace goes to standard out instead.
				if (_callBackObj instanceof CallBackCapable)	// <-- receiveException method
				{
					((CallBackCapable)_callBackObj).receiveException(th);
				}
				else
				{
					th.printStackTrace(System.out);
				}
			}
			else
			{
				th.printStackTrace(System.out);	// <-- si no hay callback, enviar al system.out el stack trace
			}
		}
		// Reached on both success and failure, so the performed timestamp and _ended are always
		// set once perform() returns.
		_jobPerformedTimeStamp = System.currentTimeMillis();
		
		// [4] finalizar
		_ended = true;
	}
	
	/**
	 * Método que devuelve el resultado del trabajo
	 */
	public Object getResult() throws Exception
	{
		// Only Exception subclasses are rethrown. A stored Error or other Throwable comes back as
		// an ordinary return value, so callers must check its type.
		if (_result != null && ReflectionUtils.isSubClassOf(_result.getClass(),Exception.class))
			throw (Exception)_result;
		return _result;
	}
}
