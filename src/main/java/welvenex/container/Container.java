/*
 * Mutable holder for a container's id and name, plus a port list that runners fill in after
 * construction. getExposedPorts returns the live list rather than a copy, so callers see later
 * additions.
 */
package welvenex.container;

import java.util.ArrayList;
import java.util.List;

public class Container {

  private final String id;
  private final String name;
  private final List<ContainerPort> exposedPorts = new ArrayList<>();

  public Container(final String id, final String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void addExposedPort(final ContainerPort port) {
    exposedPorts.add(port);
  }

  public List<ContainerPort> getExposedPorts() {
    return exposedPorts;
  }
}
