/*
 * One readiness check, run against a container through the Docker facade.
 */
package welvenex.wait;

import welvenex.container.Container;
import welvenex.docker.DockerFacade;

@FunctionalInterface
public interface Wait {
  WaitResult wait(DockerFacade docker, Container container);
}
