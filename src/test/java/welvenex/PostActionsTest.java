/*
 * Integration tests run the ActionRunner from Example's injector against stubs/DockerEngine.java,
 * which is started once as a child JVM on a free loopback port. Before each run, the test writes
 * c1.json and c1.log into a shared temp folder, and the engine answers from these files. The tests
 * then check the exposed ports, the lines sent to the logger named after the container, and how
 * waits are retried or fail. All tests overwrite the same two files, so they depend on running one
 * at a time.
 */
package welvenex;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.github.dockerjava.core.DefaultDockerClientConfig;

import welvenex.container.ActionRunner;
import welvenex.container.Container;
import welvenex.container.spec.Spec;
import welvenex.wait.Wait;
import welvenex.wait.WaitResult;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class PostActionsTest {

  /**
   * Minimal inspect reply: the container is running, and its empty NetworkSettings publish no
   * ports.
   */
  private static final String RUNNING = "{\"Id\":\"c1\",\"State\":{\"Running\":true},\"NetworkSettings\":{}}";
  private static Path folder;
  private static Process engine;
  private static int port;

  @BeforeClass
  public static void startEngine() throws Exception {
    folder = Files.createTempDirectory("containers");
    // Binding port 0 asks the OS for a free port, which is released here so the engine can bind
    // it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // The child JVM runs the source file directly from a path relative to the working directory,
    // and inheritIO puts the engine's output in the test log.
    engine = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DockerEngine.java",
            String.valueOf(port), folder.toString()).inheritIO().start();
    // Polls with connects until the engine listens: 101 attempts 200 ms apart, about 20 s in all,
    // after which the last connect error is rethrown.
    for (int i = 0; ; i++) {
      try (Socket socket = new Socket("localhost", port)) {
        return;
      } catch (Exception e) {
        if (i == 100) {
          throw e;
        }
        Thread.sleep(200);
      }
    }
  }

  @AfterClass
  public static void stopEngine() {
    engine.destroy();
  }

  /**
   * Each run gets a fresh single-thread executor, which is always shut down and awaited for up to
   * 10 s so that work submitted by the runner ends before the caller asserts.
   */
  private static Container run(final String inspect, final String log, final Wait... waits) throws Exception {
    Files.writeString(folder.resolve("c1.json"), inspect);
    Files.writeString(folder.resolve("c1.log"), log);
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Container container = new Container("c1", "web");
    try {
      Example.injector(DefaultDockerClientConfig.createDefaultConfigBuilder()
              .withDockerHost("tcp://localhost:" + port).build(), executor)
              .getInstance(ActionRunner.class)
              .runActions(container, new Spec(waits));
    } finally {
      executor.shutdown();
      executor.awaitTermination(10, TimeUnit.SECONDS);
    }
    return container;
  }

  private static List<String> ports(final Container container) {
    // Sorting the strings makes the assertion independent of the order in which ports were added.
    return container.getExposedPorts().stream().map(String::valueOf).sorted().collect(Collectors.toList());
  }

  @Test
  public void bindsPublishedPortsWithTheWildcardReplacedByTheDockerHost() throws Exception {
    assertEquals(List.of("127.0.0.2:8443->443", "localhost:8080->80"),
            ports(run(Files.readString(Path.of("stubs/containers/c0ffee.json")), "")));
    assertEquals(List.of(), ports(run(RUNNING, "")));
  }

  @Test
  public void followsTheLogsIntoTheContainersLogger() throws Exception {
    final ListAppender<ILoggingEvent> appender = new ListAppender<>();
    appender.start();
    ((Logger) LoggerFactory.getLogger("web")).addAppender(appender);
    // One line ends in CRLF and one in LF, and both arrive without their line endings.
    run(RUNNING, "first\r\nsecond\n");
    assertEquals(List.of("first", "second"),
            appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList()));
  }

  @Test
  public void retriesAFailingWaitUntilItSucceeds() throws Exception {
    final AtomicInteger calls = new AtomicInteger();
    // The wait fails on calls 1 and 2 and succeeds on call 3, so a count of exactly 3 shows
    // retrying stops at the first success.
    run(RUNNING, "", (docker, container) -> calls.incrementAndGet() < 3 ? WaitResult.failure("not yet") : WaitResult.success());
    assertEquals(3, calls.get());
  }

  @Test(timeout = 60000)
  public void failsTheStartWhenAWaitErrsOrNeverSucceeds() {
    // A thrown exception comes back wrapped, with the container name and the exception's toString
    // in the message.
    final RuntimeException error = assertThrows(RuntimeException.class, () -> run(RUNNING, "", (docker, container) -> {
      throw new IllegalStateException("down");
    }));
    assertEquals("Could not start container [web]: java.lang.IllegalStateException: down", error.getMessage());
    // A wait that never succeeds fails with its own message instead, and the 60 s test timeout
    // bounds this case.
    assertEquals("Could not start container [web]: never", assertThrows(RuntimeException.class,
            () -> run(RUNNING, "", (docker, container) -> WaitResult.failure("never"))).getMessage());
  }
}
