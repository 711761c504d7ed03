/*
 * Copies a container's stdout and stderr into the application log on a background thread, under a
 * logger named after the container. run submits a task to the injected executor and returns
 * without waiting; the task opens a followed log stream starting from the first line and hands
 * each frame to LogCallBack.
 */
package welvenex.postactions;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.core.async.ResultCallbackTemplate;
import com.github.dockerjava.core.command.LogContainerResultCallback;

import welvenex.container.Container;
import welvenex.container.spec.Spec;
import welvenex.dockerclient.Callbacks;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AddLoggingAction implements Action {

  private final DockerClient dockerClient;
  private final ExecutorService executor;

  @Inject
  protected AddLoggingAction(final DockerClient dockerClient, final ExecutorService executor) {
    this.dockerClient = dockerClient;
    this.executor = executor;
  }

  @Override
  public void run(final Container container, final Spec spec) {
    final Logger log = LoggerFactory.getLogger(container.getName());
    // The Future from submit is dropped, so a failure inside the task is not seen by the caller of
    // run.
    executor.submit(() -> {
      final ResultCallbackTemplate<LogContainerResultCallback, Frame> callback =
        dockerClient.logContainerCmd(container.getId())
          .withStdOut(true)
          .withStdErr(true)
          .withTailAll()
          .withFollowStream(true)
          .exec(new LogCallBack(log::info));
      return Callbacks.waitForCompletion(callback);
    });
  }

  private static final class LogCallBack extends ResultCallbackTemplate<LogContainerResultCallback, Frame> {

    private final Consumer<String> logConsumer;

    protected LogCallBack(final Consumer<String> logConsumer) {
      this.logConsumer = logConsumer;
    }

    @Override
    public void onNext(Frame object) {
      // Payload bytes are decoded with the platform default charset, and every CR and LF is
      // removed so one frame becomes one log line.
      final String message = (new String(object.getPayload()))
        .replace("\n", "")
        .replace("\r", "");
      logConsumer.accept(message);
    }
  }
}
