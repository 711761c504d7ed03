/*
 * Blocks until a docker-java async callback completes and returns the same callback for chaining.
 * On interrupt, it restores the thread's flag and returns early.
 */
package welvenex.dockerclient;

import com.github.dockerjava.core.async.ResultCallbackTemplate;

public final class Callbacks {

  private Callbacks() {
  }

  public static <T extends ResultCallbackTemplate<?, ?>> T waitForCompletion(final T callback) {
    try {
      callback.awaitCompletion();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return callback;
  }
}
