/*
 * Lists the connection failure kinds carried by OperationResult.Failure.
 */
package app.access;

public enum ConnectionError {
  ConnectionFailed;
}
