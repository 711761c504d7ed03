/*
 * Single entry point that applies a Spec's actions to a Container.
 */
package welvenex.container;

import welvenex.container.spec.Spec;

public interface ActionRunner {
  void runActions(Container container, Spec spec);
}
