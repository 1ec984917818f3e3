/*
 * Base class holding an optional Listener, which stays null until assigned.
 */
package app.service;

public abstract class ServiceHolder {
    public Listener listener = null;


    public interface Listener {
    }
}
