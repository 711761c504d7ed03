/*
 * Pairs a host address and host port with the container's internal port, printed as
 * address:port->internal, for example localhost:8080->80.
 */
package welvenex.container;

public class ContainerPort {

  private final String ipAddress;
  private final String port;
  private final int internalPort;

  public ContainerPort(final String ipAddress, final String port, final int internalPort) {
    this.ipAddress = ipAddress;
    this.port = port;
    this.internalPort = internalPort;
  }

  @Override
  public String toString() {
    return ipAddress + ":" + port + "->" + internalPort;
  }
}
