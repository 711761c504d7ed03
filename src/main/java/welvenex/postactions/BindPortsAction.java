/*
 * Records on the container every host address and port its exposed ports are published to, read
 * from a Docker inspect of the container. run walks the port-to-bindings map and swaps the
 * wildcard address for the Docker host's own IP before storing each binding.
 */
package welvenex.postactions;

import com.github.dockerjava.api.command.InspectContainerResponse;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.NetworkSettings;
import com.github.dockerjava.api.model.Ports;

import welvenex.container.Container;
import welvenex.container.ContainerPort;
import welvenex.container.spec.Spec;
import welvenex.docker.DockerFacade;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BindPortsAction implements Action {

  private static final String DEFAULT_BINDING = "0.0.0.0";
  private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private final DockerFacade dockerFacade;

  @Inject
  protected BindPortsAction(final DockerFacade dockerFacade) {
    this.dockerFacade = dockerFacade;
  }

  @Override
  public void run(Container container, Spec spec) {
    final Map<ExposedPort, Ports.Binding[]> bindingMap = getPortBindings(container);
    bindingMap.forEach((port, bindings) -> {
      final int internalPort = port.getPort();
      // A port with a null bindings array contributes no entries.
      if (bindings == null) {
        return;
      }
      for (Ports.Binding binding : bindings) {
        String ipAddress = binding.getHostIp();
        if (ipAddress.equals(DEFAULT_BINDING)) {
          ipAddress = dockerFacade.hostInfo().getIpAddress();
        }
        container.addExposedPort(new ContainerPort(ipAddress, binding.getHostPortSpec(), internalPort));
      }
    });
  }

  private Map<ExposedPort, Ports.Binding[]> getPortBindings(Container container) {
    final NetworkSettings networkSettings = getNetworkSettings(container);
    // An inspect with no port data yields an empty map, so run records nothing.
    if (networkSettings.getPorts() == null) {
      LOG.debug("No ports");
      return new HashMap<>();
    }
    return networkSettings.getPorts().getBindings();
  }

  private NetworkSettings getNetworkSettings(Container container) {
    final InspectContainerResponse info = dockerFacade
            .containers()
            .inspectContainer(container.getId())
            .execute();
    return info.getNetworkSettings();
  }
}
