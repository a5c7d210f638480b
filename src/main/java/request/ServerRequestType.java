package request;

/**
 * One typed query inside a ServerRequest; its type name is the key of its answer in Response.
 */
public interface ServerRequestType {
}
