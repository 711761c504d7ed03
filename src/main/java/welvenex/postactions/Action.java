/*
 * Contract for one step that acts on a container given its spec.
 */
package welvenex.postactions;

import welvenex.container.Container;
import welvenex.container.spec.Spec;

public interface Action {
    void run(Container container, Spec spec);
}
