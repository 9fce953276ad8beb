package com.solmetro.gd.database;

/**
 * An exception that indicates that there was an error with SQL parsing or execution.
 */
public class SQLException extends RuntimeException {
  /**
   * Kept fixed so serialized instances stay compatible across builds.
   */
  private static final long serialVersionUID = 6534309159622786366L;

  /**
   * Constructs a new SQLException.
   */
  public SQLException() {
    // Extends RuntimeException, so callers are never forced to catch it, unlike the checked
    // java.sql.SQLException.
    super();
  }

  /**
   * Constructs a new SQLException with the current stack trace and the
   * specified detail message.
   * 
   * @param error
   *            the detail message for this exception.
   */
  public SQLException(String error) {
    super(error);
  }

  /**
   * Constructs a new SQLException with the current stack trace, the
   * specified detail message and the specified cause.
   * 
   * @param error
   *            the detail message for this exception.
   * @param cause
   *            the cause of this exception.
   */
  public SQLException(String error, Throwable cause) {
    super(error, cause);
  }
}
