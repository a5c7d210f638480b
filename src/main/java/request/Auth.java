/*
 * Type of ServerRequest's auth field, filled by AuthImplementation.
 */
package request;

public interface Auth {
}
