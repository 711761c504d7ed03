/*
 * Holds the waits for a container as a stream; no arguments give an empty stream.
 */
package welvenex.container.spec;

import welvenex.wait.Wait;

import java.util.stream.Stream;

public class Spec {

  private final Wait[] waits;

  public Spec(final Wait... waits) {
    this.waits = waits;
  }

  public Stream<Wait> getWaits() {
    return Stream.of(waits);
  }
}
