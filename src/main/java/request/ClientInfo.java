/*
 * Type of ServerRequest's clientInfo field, filled by ClientInfoImplementation.
 */
package request;

public interface ClientInfo {
}
