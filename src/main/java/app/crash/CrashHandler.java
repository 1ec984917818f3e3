/*
 * Abstract base for uncaught-exception handlers; subclasses must supply uncaughtException.
 */
package app.crash;

public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {
  
}
