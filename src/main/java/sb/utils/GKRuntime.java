/*
 * Declares an empty class with no fields or methods.
 */
package sb.utils;

public class GKRuntime {
}
