/*
 * Wires docker-java and Guice into an injector, then in main runs the bound ActionRunner on a
 * container named by the command-line arguments and prints its exposed ports. The injector
 * combines PostModule with bindings for the client, its config and an executor; the test reuses it
 * with a local tcp engine URI. The caller owns the executor and shuts it down once runActions
 * returns.
 */
package welvenex;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import welvenex.container.ActionRunner;
import welvenex.container.Container;
import welvenex.container.spec.Spec;
import welvenex.postactions.PostModule;
import welvenex.wait.WaitResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Example {

  public static Injector injector(final DockerClientConfig config, final ExecutorService executor) {
    // The HTTP transport is built from the same docker host as the config, so both the client and
    // hostInfo address one engine.
    final DockerClient client = DockerClientImpl.getInstance(config,
            new ZerodepDockerHttpClient.Builder().dockerHost(config.getDockerHost()).build());
    return Guice.createInjector(new PostModule(), new AbstractModule() {
      @Override
      protected void configure() {
        bind(DockerClient.class).toInstance(client);
        bind(DockerClientConfig.class).toInstance(config);
        bind(ExecutorService.class).toInstance(executor);
      }
    });
  }

  public static void main(final String[] args) throws InterruptedException {
    final ExecutorService executor = Executors.newCachedThreadPool();
    // args[0] is the container id and args[1] its name, used for the container's logger and error
    // messages.
    final Container container = new Container(args[0], args[1]);
    injector(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), executor)
            .getInstance(ActionRunner.class)
            .runActions(container, new Spec((docker, running) ->
                    docker.containers().inspectContainer(running.getId()).execute().getState().getRunning()
                            ? WaitResult.success() : WaitResult.failure("not running")));
    container.getExposedPorts().forEach(System.out::println);
    // Shutting down and then awaiting lets already submitted tasks finish, for up to one minute,
    // before main exits.
    executor.shutdown();
    executor.awaitTermination(1, TimeUnit.MINUTES);
  }
}
