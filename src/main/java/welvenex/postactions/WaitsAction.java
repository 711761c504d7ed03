/*
 * Checks each wait declared in the spec against the container, retrying a wait while it returns
 * null or a failed result, and throws if any wait ends failed. The retryer is built once per
 * instance and shared by every wait and every run call.
 */
package welvenex.postactions;

import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import welvenex.container.Container;
import welvenex.container.spec.Spec;
import welvenex.docker.DockerFacade;
import welvenex.wait.WaitResult;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WaitsAction implements Action {

  /**
   * Pause before retry n is 2 ms times the nth Fibonacci number, capped at 250 ms: 2, 2, 4, 6, 10,
   * 16, ... 178, then 250 from the twelfth pause on.
   */
  private static final WaitStrategy DEFAULT_WAIT = WaitStrategies.fibonacciWait(2, 250, TimeUnit.MILLISECONDS);
  /**
   * Retrying stops once 30 seconds have passed since the first attempt, raising RetryException.
   */
  private static final StopStrategy DEFAULT_STOP = StopStrategies.stopAfterDelay(30, TimeUnit.SECONDS);
  private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private final DockerFacade dockerFacade;
  private final Retryer<WaitResult> retryer;

  @Inject
  protected WaitsAction(final DockerFacade dockerFacade) {
    this.dockerFacade = dockerFacade;
    this.retryer = RetryerBuilder.<WaitResult>newBuilder()
            .retryIfResult(Predicates.or(Predicates.isNull(), new FailResultPredicate()))
            .withWaitStrategy(DEFAULT_WAIT)
            .withStopStrategy(DEFAULT_STOP)
            .build();
  }

  @Override
  public void run(final Container container, final Spec spec) {
    LOG.info("[{}]: Waits: Start", container.getName());
    spec
            .getWaits()
            .map((wait) -> {
              LOG.info("[{}]: [{}]: Start", container.getName(), wait.getClass().getSimpleName());
              try {
                // An exception thrown by the wait is not retried; the retryer wraps it in
                // ExecutionException.
                return retryer.call(() -> wait.wait(dockerFacade, container));
              } catch (RetryException e) {
                LOG.error(String.format("[%s]: [%s]: Error", container.getName(), wait.getClass().getSimpleName()), e);
                // Keeping the last non-null result preserves the wait's own failure message; if
                // every attempt returned null, the retryer's message is used instead.
                if (e.getLastFailedAttempt().hasResult() && e.getLastFailedAttempt().getResult() != null) {
                  return (WaitResult) e.getLastFailedAttempt().getResult();
                } else {
                  return WaitResult.failure(e.getMessage());
                }
              } catch (ExecutionException e) {
                LOG.error(String.format("[%s]: [%s]: Error", container.getName(), wait.getClass().getSimpleName()), e);
                return WaitResult.failure(e.getMessage());
              } finally {
                LOG.info("[{}]: [{}]: Complete", container.getName(), wait.getClass().getSimpleName());
              }
            })
            .forEach((status) -> {
              // A failed wait aborts with an exception carrying the wait's failure message.
              if (status.failed()) {
                throw new RuntimeException(String.format("Could not start container [%s]: %s", container.getName(), status.failureMessage().get()));
              }
            });
    LOG.info("[{}]: Waits: Complete", container.getName());
  }

  private static final class FailResultPredicate implements Predicate<WaitResult> {
    @Override
    public boolean apply(final WaitResult input) {
      return input.failed();
    }
  }
}
