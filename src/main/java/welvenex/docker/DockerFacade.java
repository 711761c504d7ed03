/*
 * Narrow view of docker-java: hostInfo gives the address where published ports are reached, and
 * containers hands out inspect commands that run lazily. The inspect request is sent only when
 * execute is called.
 */
package welvenex.docker;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.InspectContainerResponse;
import com.github.dockerjava.core.DockerClientConfig;

import java.net.URI;

import javax.inject.Inject;

public class DockerFacade {

  private final DockerClient client;
  private final DockerClientConfig config;

  @Inject
  public DockerFacade(final DockerClient client, final DockerClientConfig config) {
    this.client = client;
    this.config = config;
  }

  public HostInfo hostInfo() {
    final URI host = config.getDockerHost();
    return () -> "unix".equals(host.getScheme()) ? "127.0.0.1" : host.getHost();
  }

  public Containers containers() {
    // Each execute sends a fresh inspect request, and nothing is cached.
    return (id) -> () -> client.inspectContainerCmd(id).exec();
  }

  public interface HostInfo {
    String getIpAddress();
  }

  public interface Containers {
    Command inspectContainer(String id);
  }

  public interface Command {
    InspectContainerResponse execute();
  }
}
