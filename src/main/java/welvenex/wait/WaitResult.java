/*
 * Outcome of one wait: success carries no message and failure carries one. The message is read
 * back as an Optional, which is empty on success or when failure was given null.
 */
package welvenex.wait;

import java.util.Optional;

public final class WaitResult {

  private final boolean failed;
  private final String failureMessage;

  private WaitResult(final boolean failed, final String failureMessage) {
    this.failed = failed;
    this.failureMessage = failureMessage;
  }

  public static WaitResult success() {
    return new WaitResult(false, null);
  }

  public static WaitResult failure(final String message) {
    return new WaitResult(true, message);
  }

  public boolean failed() {
    return failed;
  }

  public Optional<String> failureMessage() {
    return Optional.ofNullable(failureMessage);
  }
}
