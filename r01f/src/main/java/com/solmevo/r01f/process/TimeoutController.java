package com.solmevo.r01f.process;

/**
 * Ejecuta una tarea en un hilo propio y espera a que termine como mucho el tiempo indicado.
 */
public class TimeoutController {

	/**
	 * La tarea no ha terminado en el tiempo indicado
	 */
	public static class TimeoutException extends Exception {
		private static final long serialVersionUID = 1L;

		public TimeoutException(String msg) {
			super(msg);
		}
	}

	/**
	 * Ejecuta la tarea y espera a que termine
	 * @param task tarea a ejecutar
	 * @param timeout tiempo máximo de espera en milisegundos (0 = sin límite)
	 * @throws TimeoutException si la tarea sigue en marcha al acabar el tiempo; se interrumpe su hilo
	 */
	public static void execute(Runnable task, long timeout) throws TimeoutException {
		Thread thread = new Thread(task, "TimeoutController");
		thread.setDaemon(true);
		thread.start();
		try {
			thread.join(timeout);
		} catch (InterruptedException intEx) {
			Thread.currentThread().interrupt();
		}
		if (thread.isAlive()) {
			thread.interrupt();
			throw new TimeoutException("La tarea no ha terminado en " + timeout + " msg");
		}
	}
}
