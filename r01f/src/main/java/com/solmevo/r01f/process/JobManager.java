package com.solmevo.r01f.process;

import com.solmevo.r01f.util.DateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase que implementa un simple job-manager que reaprovecha threads de forma que si una llamada
 * es sincronizada (que pide un sevicio a un servidor) el producido del trabajo será encolado/ejecutado
 * y los threads estarán disponibles para otros trabajos.
 */
public class JobManager 
{
	
	private static final Logger log = LoggerFactory.getLogger(JobManager.class);
	
	/** Máximo de threads que se permite almacenar en el pool
		Si se pone a "-1", no hay máximo
		El minThreads si es -1 es que no hay valor mínimo de threads a almacenar en el pool, pero 
		con el máximo de threads no se liberan threads */
	int _maxThreads = -1;
	/**
	 * -1 means no minimum: a worker that wakes with nothing to do is discarded instead of kept.
	 */
	int _minThreads = -1;	
	/**
	 * -1 means workers wait for work with no timeout.
	 */
	int _maxIdleTime = -1;		
	/**
	 * Single Vector calls are synchronized, but iterating and check-then-remove need the explicit
	 * synchronized(_pendingJobs) blocks.
	 */
	Vector _pendingJobs = new Vector();								// Aqui hay que sincronizar! porque cualquier thread 
																	// puede leer y borrar al mismo tiempo
	List _availableThreads = new ArrayList();	
	boolean _debug = false;
	
	/**
	 * Constructor de la clase
	 * 	debug			Singalea si están habilitados los debugs
	 * 	maxThreads		Indica el número máximo de threads en el pool
	 *  minThreads		Indica el número mínimo de threads en el pool
	 *  maxIdleTime		Indica el tiempo en milisegundos que podrá dormir un thread en espera de nuevos trabajos
	 *  				Si se le pone -1, no tiene máximo, y se termina liberando el número de threads 
	 *  				disponibles llamando al método purgeAvailableThreadPool()
	 *
	 */
	public JobManager(final boolean debug, 
					  final int minThreads, final int maxThreads,
					  final int maxIdleTime) 
	throws NumberFormatException, IllegalArgumentException
	{
		// Values are stored as given; unlike the Properties constructor, nothing is range-checked
		// here.
		this._debug = debug;
		this._minThreads = minThreads;
		this._maxThreads = maxThreads;
		this._maxIdleTime = maxIdleTime;
	}
	
	/**
	 * Constructor parecido al anterior pero dejando el tiempo máximo de espera del thread
	 * en espera de trabajo a ilimitado
	 * @param debug
	 * @param minThreads
	 * @param maxThreads
	 */
	public JobManager(final boolean debug, 
					  final int minThreads, final int maxThreads) 
	throws IllegalArgumentException 
	{
		// _maxIdleTime keeps its -1 default, so idle workers wait with no timeout.
		this._debug = debug;
		this._minThreads = minThreads;
		this._maxThreads = maxThreads;
	}
	/**
	 * Constructor que pide un objeto "Properties" que contiene
	 * las propiedades necesarias:
	 * 	debug			Singalea si están habilitados los debugs
	 * 	maxThreads		Indica el número máximo de threads en el pool
	 *  minThreads		Indica el número mínimo de threads en el pool
	 *  maxIdleTime		Indica el tiempo en milisegundos que podrá dormir un thread en espera de nuevos trabajos
	 *  				Si se le pone -1, no tiene máximo, y se termina liberando el número de threads 
	 *  				disponibles llamando al método purgeAvailableThreadPool()
	 * @param props
	 * @throws NumberFormatException
	 */
	public JobManager(final Properties props) 
	throws NumberFormatException, IllegalArgumentException
	{
		// Puede no haber properties!!!
		if (props == null) return;
		
		// maxThreads
		Object o = props.getProperty("maxThreads");
		if (o != null)
		{
			// A value that is not numeric throws NumberFormatException, which reaches the caller.
			int n = Integer.parseInt(((String)o));
			if (n < 1)
				throw new IllegalArgumentException("El parámetro maxThreads debe de ser un entero mayor que 0");			
			_maxThreads = n;
		}
		// minThreads
		o = props.getProperty("minThreads");
		if (o != null)
		{
			int n = Integer.parseInt(((String)o));
			if (n < -1)
				throw new IllegalArgumentException("El parámetro minThreads debe de ser un entero de valor mayor o igual a 0 o -1");
			// Compared with _maxThreads as already parsed. When maxThreads is absent it is still
			// -1 (no maximum), so any minThreads passes this check.
			if (_maxThreads != -1 && n > _maxThreads)
				throw new IllegalArgumentException("El parámetro minThreads no puede ser mayor que  maxThreads");
			_minThreads = n;
		}
		// maxIdleTime
		o = props.getProperty("maxIdleTime");
		if (o != null)
		{
			int n = Integer.parseInt(((String)o));
			if (n < 1)
				throw new IllegalArgumentException("El parámetro maxIdleTime debe de ser un entero mayor que 0");			
			_maxIdleTime = n;			
		}
		// debug
		o = props.getProperty("debug");
		// Any value, even "false", turns debug on; only a missing key leaves it off.
		if (o != null)
		{
			_debug = true;
		}
	}
	// ========================= 	
	protected void finalize( ) throws Throwable
	{
		// Limpiar el thread pool
		super.finalize();
		// A worker busy with a job keeps running it. Its interrupt flag makes the next wait()
		// throw, so it leaves then.
		purgeAvailableThreadPool();
		_availableThreads = null;
	}
	// ========================= 
	
	/**
	 * Libera el thread pool
	 */
	public void purgeAvailableThreadPool()
	{
		if (_availableThreads != null && _availableThreads.size() > 0)
		{
			// A copy is walked: each interrupted worker removes itself from the pool list.
			Iterator it = new ArrayList(_availableThreads).iterator();
			while (it.hasNext())
			{
				PoolElement currEl = (PoolElement)it.next();
				
				// -: INTERRUMPIR al thread !!!!!!				
				currEl.thread.interrupt();
			}
		}
		// Workers still running are no longer in the list. _findMe() returns -1 for them at their
		// next idle check, so they end.
		synchronized(_availableThreads)
		{
			_availableThreads.clear();
		}
	}
	
	// ========================= MANEJO DE TRABAJOS ASINCRONOS =====================================
	
	/**
	 * Lanza todos los trabajos y devuelve el control cuando TODOS hayan sido terminados
	 * @param jobList La lista de trabajos a lanzar y a los que hay que esperar a que termine
	 * @param testMillis El tiempo en milisegundos cada el cual se testea si todos los trabajos
	 * 		han sido completados
	 * @param maxMillis El tiempo máximo en milisegundos a esperar hasta que todos los trabajos 
	 * 		  hayan sido terminados
	 *		  Si es -1 se espera indefinidamente
	 */
	public void waitForAll(final List jobList,
						   final long testMillis,
						   long maxMillis)
	{
		// -1 becomes Long.MAX_VALUE, so the loop ends only when no job is queued or in progress.
		if (maxMillis == -1) maxMillis = Long.MAX_VALUE;

		// Abrir todos los trabajos
		startAll(jobList);

		// Esperar a que todos los trabajos hayan sido terminados
		// sondeando el estado.. en un alarde WindoWoniano en plan...
		Stats stats = null;
		try
		{
			long countMillis = 0;
			do
			{
				stats = getStats();
				if (_debug)
				{
					log.debug(new StringBuilder(">>>>Estadisticas de la ejecución de trabajos\r\n")
									  .append(stats.composeDebugInfo()).append("\r\n")
									  .append("----------------------------------------------------->").toString());
				}
				// Each pass sleeps testMillis while jobs are queued or running, so countMillis
				// tracks the time waited. With testMillis 100 and maxMillis 1000, the loop stops
				// after about 10 passes.
				if (stats.pendingJobs > 0 || stats.jobsInProgress > 0)
					Thread.sleep(testMillis);
				countMillis += testMillis;
			}
			while ((stats.pendingJobs > 0 || stats.jobsInProgress > 0) && (countMillis < maxMillis));
		}
		catch (InterruptedException intEx)
		{
			intEx.printStackTrace(System.out);
			Thread.currentThread().interrupt();
		}
	}
	public void waitForAll(final List jobList,
			   			   final long testMillis)
	{
		this.waitForAll(jobList,testMillis,-1);
	}
	public void startAll(final List jobList)
	{
		this._startJobs(jobList);	
	}	
	public void startJob(final Job theJob)
	{
		this._startJob(theJob);		
	}	
	/**
	 * Localiza un trabajo pendiente
	 * @param jobId
	 */
	public Job findJobById(final String jobId)
	{
		Job outJob = null;
		synchronized(_pendingJobs)
		{
			Job currJob = null;
			Iterator it = _pendingJobs.iterator();
			while (it.hasNext())				
			{
				currJob = (Job)it.next();
				if (currJob.getJobId().equals(jobId))
				{
					outJob = currJob;
					break;
				}
			}
		}
		return outJob;
	}	
	// ========================= STATISTICAS =====================================
	public Stats getStats()
	{
		Stats stats;
		// Only _availableThreads is locked. pendingJobs is read from the Vector separately, so the
		// counts may come from slightly different moments.
		synchronized(_availableThreads)
		{		
			stats = new Stats();
			stats.maxThreads = _maxThreads;
			stats.minThreads = _minThreads;
			stats.maxIdleTime = _maxIdleTime;
			stats.pendingJobs = _pendingJobs.size();
			stats.numThreads = _availableThreads.size();
			// This counts pooled threads not flagged idle, including one just created or notified
			// that has not yet taken a job.
			stats.jobsInProgress = _availableThreads.size() - _findNumIdleWorkerThreads(); 
		}
		return stats;
	}

	// =====================================================================================================
	// Methods
	// =====================================================================================================
	private void _startJobs(final List jobs)
	{
		if (jobs != null)
		{
			Iterator it = jobs.iterator();
			while (it.hasNext()) this._startJob((Job)it.next());
		} 		
	}
	/**
	 * The job is queued before any thread is looked at, so the worker woken or created here takes
	 * it from _pendingJobs in FIFO order. A null job queues nothing, but a thread may still be
	 * created or woken.
	 */
	private void _startJob(final Job theJob)
	{
		// Añadir el trabajo a la cola de trabajos
		if (theJob != null)
			_pendingJobs.add(theJob);

		// Revisar la cola de threads
		synchronized(_availableThreads)
		{
			int index = _findFirstIdleWorkerThread();
			if (index == -1)
			{
				// Si no hay threads disponibles... Mirar el máximo...
				if (_maxThreads == -1 ||						// <-- no tiene máximo
					_availableThreads.size() < _maxThreads)		// <-- todavía puede crecer
				{	
					//--------------------------------------------
					if (_debug) log.debug("addJob > Creando un nuevo Thread para procesar el trabajo");
					PoolElement newWorkerThread = new PoolElement(new WorkerThread());
					// Marked busy before start, so another _startJob does not pick this slot as
					// idle.
					newWorkerThread.idle = false;
					newWorkerThread.thread.start();
					_availableThreads.add(newWorkerThread);
				}
				else
				{
					//--------------------------------------------
					if (_debug) log.debug(new StringBuilder("addJob > Se ha alcanzado el número máximo de threads del pool (")
									   .append(_maxThreads).append("). El trabajo se pone en cola (")
									   .append(_pendingJobs.size()).append(")").toString());
				}
			}
			else	// Hay un thread disponible
			{
				// The slot is marked busy before notify, so a second caller cannot pick the same
				// worker. Any job may be served, since workers take the head of _pendingJobs, not
				// a job bound to them.
				if (_debug) log.debug("addJob > Utilizando un thread existente en el pool de worker threads...");
				
				//--------------------------------------------
				synchronized(((PoolElement)_availableThreads.get(index)).thread)
				{
					((PoolElement)_availableThreads.get(index)).idle = false;					
					((PoolElement)_availableThreads.get(index)).thread.notify();
				}				
				//--------------------------------------------
			}
		}	// synchronized(_availableThreads)
	}
	/**
	 * The caller must hold the _availableThreads lock while the list is scanned.
	 */
	int _findNumIdleWorkerThreads()
	{
		int size = _availableThreads.size();
		int idleThreads = 0;
		for (int i=0; i < size; i++)
		{
			if (((PoolElement)_availableThreads.get(i)).idle) idleThreads++;
		}
		return idleThreads;
	}
	int _findFirstIdleWorkerThread()
	{
		int size = _availableThreads.size();
		for (int i=0; i < size; i++)
		{
			if (((PoolElement)_availableThreads.get(i)).idle) return i;
		}
		return -1;
	}
	/**
	 * The caller must hold the _availableThreads lock. -1 means the current thread is not in the
	 * pool.
	 */
	int _findMe()
	{
		int size = _availableThreads.size();
		for (int i=0; i < size; i++)
		{
			if (((PoolElement)_availableThreads.get(i)).thread == Thread.currentThread()) return i;
		}
		return -1;
	}
	/**
	 * The caller must hold the _availableThreads lock. If the current thread has no entry, nothing
	 * changes.
	 */
	void _removeMe()
	{
		int size = _availableThreads.size();
		for (int i=0; i < size; i++)
		{
			if (((PoolElement)_availableThreads.get(i)).thread == Thread.currentThread())
			{	
				_availableThreads.remove(i);
				if (_debug)
				{
					log.debug(new StringBuilder("Ha pasado el tiempo de ").append(_maxIdleTime)
									  .append(" milisegundos sin que se haya asignado ningun trabajo al thread: Se mata").toString());				
				}
				return;
			}
		}
	}
	/**
	 * Pairs a worker thread with its idle flag. A new element starts idle, and _startJob sets it
	 * busy before starting the thread.
	 */
	private class PoolElement
	{
		Thread thread;
		boolean idle;
	
		public PoolElement(final Thread newThread)
		{
			thread = newThread;
			idle = true;
		}
	}
	private class WorkerThread extends Thread	
	{
		public WorkerThread()
		{
		}
		@Override
		protected void finalize() throws Throwable 
		{
			super.finalize();	
			log.debug("**************** WorkerThread del JobManager BORRADO DEL MAPA!!!!");
			if (_debug) log.debug("**************** WorkerThread del JobManager BORRADO DEL MAPA!!!!");
		}
		
		public void run()
		{
			Job job = null;
			while(true)
			{		
				// [0] NEVER STOP !!!
				// [1] Intentar realizar un trabajo sacado de la cola de trabajos
				work:
				{
					// While a job is queued this worker is flagged busy before it takes one, so
					// getStats() always sees the job as queued or in progress.
					synchronized(_availableThreads)
					{
						int index = _findMe();
						if (index != -1 && _pendingJobs.size() > 0)
							((PoolElement)_availableThreads.get(index)).idle = false;
					}
					// The first job is read and removed inside one lock, so two workers never take
					// the same job.
					synchronized(_pendingJobs)
					{
						if (_pendingJobs.size() == 0)
						{
							// No hay trabajo para realizar... me voy a dormir...
							break work;
						}
						else
						{
							job = (Job)_pendingJobs.firstElement();
								
							if (_debug)
							{
								log.debug(new StringBuilder("trabajar > Ejecutar el trabajo de id='")
												  .append(job.getJobId()).append("' encolado hace ")
												  .append((System.currentTimeMillis()-job.getJobEnqueuedTimeStamp()))
												  .append(" msg").toString());
							}
							// Borrar para que nadie cogers este mismo trabajo, y así se puede procesar otra cosa de la cola
							_pendingJobs.removeElementAt(0);						
						}
					}
					// realizar el trabajo
					job.perform();
					
					// ver cualquier "performance" implícito en la ejecución del trabajo
					if (_debug) log.debug(this._composeDebugInfo(job));
					
					// Liberar la referencia al trabajo realizado
					job = null;
					// Goes straight back for the next job without sleeping while jobs remain
					// queued.
					continue;
				}
				
				// ================================================= LOOK !!!
				// [2] Si se llega aquí es porque no hay ningún trabajo en el pending-job
				//     De forma que hay que poner el thread a dormir
				// =====================================================================
				try
				{
					if (_debug) log.debug(new StringBuilder("dormir > NO hay trabajos para realizar... dormir el thread ")
									   .append((_maxIdleTime == -1) ? "indefinidamente" : Integer.toString(_maxIdleTime))
									   .append(" (sg)").toString());
					// The idle flag is set under the pool lock and read again under this thread's
					// monitor, where _startJob clears it before notify, so a notify between the two
					// steps is not lost.
					PoolElement me;
					// [0] Indicar que el thread está dormido
					synchronized(_availableThreads)
					{
						// [0.0] encontrar este thread
						int index = _findMe();
							
						// [0.1] si no se encuentra el thread, terminarlo
						if (index == -1)
						{
							// The pool no longer holds this thread, for example after
							// purgeAvailableThreadPool() emptied the list, so the thread
							// ends.
							return;	// El thread está fuera del pool
						}
						// A job queued after the empty check found no idle worker: take it now.
						if (_pendingJobs.size() > 0) continue;
						// [0.2] si se encuentra el thread, dormirlo
						me = (PoolElement)_availableThreads.get(index);
						me.idle = true;
					}
					synchronized(this)
					{
						// [1] Dormir...
						if (me.idle)
						{
							if (_maxIdleTime == -1)
								this.wait();
							else
								this.wait(_maxIdleTime);
						}
					}
				}
				catch (InterruptedException e)
				{
					// zona sincronizada
					synchronized(_availableThreads)
					{
						// An interrupt during wait() removes this worker from the pool and ends
						// it.
						if (_debug) log.error("Thread Interrupted!!!");
						// [0] Quitarme de la etiqueta!!!
						_removeMe();
					}
					
					// [1] salir
					return;
				}
				
				// [2] Despertar...
				// [2.0] revisar que no haya trabajo
				synchronized (_availableThreads)
				{
					// A worker woken by notify or by timeout with nothing queued ends at once when
					// _minThreads is -1. Otherwise it ends only if the pool is larger than
					// _minThreads, and else it waits again.
					if (_pendingJobs.size() == 0)
					{
						if (_debug) log.debug("despertar > NO hay trabajos para realizar...devolver el thread al pool");
						
						// [2.1] revisar si supera el limite mínimo de threads
						// si _minThreads es -1 se toma que no hay un número mínimo
						// y el thread se descarta
						if ( (_minThreads == -1) || 
							 (_availableThreads.size() > _minThreads))
						{
							if (_debug) log.debug("\t\tel pool esta lleno...>>> Descartarlo!");
							_removeMe();
							return;
						}
						else
						{
							if (_debug) log.debug("\t\tdevolver al pool");		
						}
					}				
					// si no se ha descartado, se vuelve al bucle de trabajo...
				}
			}	// while
		}
		
		private String _composeDebugInfo(final Job theJob)
		{
			StringBuffer sb = new StringBuffer(367);
			
			sb.append("Estadisticas de ejecucion del trabajo ");
			sb.append(theJob.getJobId());				
			sb.append("\r\n\tEncolado del trabajo     : ");
			sb.append(DateUtils.getDateFormated(new Date(theJob.getJobEnqueuedTimeStamp()),
												"dd/MM/yyyy [HH:mm:ss:SSSS]"));
			sb.append("\r\n\tComienzo del trabajo     : ");
			sb.append(DateUtils.getDateFormated(new Date(theJob.getJobStartedTimeStamp()),
												"dd/MM/yyyy [HH:mm:ss:SSSS]"));
			sb.append("\r\n\tFinalizacion del trabajo : ");
			sb.append(DateUtils.getDateFormated(new Date(theJob.getJobPerformedTimeStamp()),
												"dd/MM/yyyy [HH:mm:ss:SSSS]"));
			sb.append("\r\n\tTiempo desde el encolado hasta el comienzo del trabajo : ");
			sb.append(theJob.getJobStartedTimeStamp()-theJob.getJobEnqueuedTimeStamp());
			sb.append(" milisegundos");
			sb.append("\r\n\tTiempo total de ejecucion del trabajo                  : ");
			sb.append(theJob.getJobPerformedTimeStamp()-theJob.getJobStartedTimeStamp());
			sb.append(" milisegundos");
			
			return sb.toString();
		}
	}
	/**
	 * A copy of the values at the moment getStats() ran; later pool changes do not show here.
	 */
	public class Stats
	{
		public int maxThreads;
		public int minThreads;
		public int maxIdleTime;
		public int numThreads;
		public int pendingJobs;		
		public int jobsInProgress;		
	
		public String toString()
		{
			StringBuffer sb = new StringBuffer(104);
		
			// Transofmar límites
			String strMax =  (maxThreads == -1) ? "No limit" : Integer.valueOf(maxThreads).toString();
			String strMin =  (minThreads == -1) ? "No limit" : Integer.valueOf(minThreads).toString();
						
			// Acumular
			sb.append("maxThreads = ");
			sb.append(strMax);
			sb.append("\r\n");
			sb.append("minThreads = ");
			sb.append(strMin);
			sb.append("\r\n");
			sb.append("maxIdleTime = ");
			sb.append(this.maxIdleTime);
			sb.append("\r\n");
			sb.append("numThreads = ");
			sb.append(this.numThreads);
			sb.append("\r\n");					
			sb.append("pendingJobs = ");
			sb.append(this.pendingJobs);
			sb.append("\r\n");					
			sb.append("jobsInProgress = ");
			sb.append(this.jobsInProgress);
			
			// Devolver instancia
			return sb.toString();
		}
		public String composeDebugInfo()
		{
			return toString();
		}
	}
}
