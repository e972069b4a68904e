/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package ixvaria.bean;

public interface PropertyChangeObservable {
}
