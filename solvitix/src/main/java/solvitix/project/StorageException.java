/*
 * Checked exception that only wraps an underlying cause.
 */
package solvitix.project;

public class StorageException
    extends Exception {

  public StorageException(Throwable cause) {
    super(cause);
  }
}
