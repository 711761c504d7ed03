/*
 * Guice module wiring ActionRunner to ActionRunnerImpl and adding the logging, port binding and
 * wait actions to the Action set that ActionRunnerImpl receives.
 */
package welvenex.postactions;

import com.google.inject.multibindings.Multibinder;
import com.netflix.governator.SingletonModule;

import welvenex.container.ActionRunner;

public final class PostModule extends SingletonModule {

  @Override
  protected void configure() {
    bind(ActionRunner.class).to(ActionRunnerImpl.class);
    // A new Action implementation must be added to this set to be run.
    final Multibinder<Action> binder = Multibinder.newSetBinder(binder(), Action.class);
    binder
            .addBinding()
            .to(AddLoggingAction.class);
    binder
      .addBinding()
      .to(BindPortsAction.class);
    binder
            .addBinding()
            .to(WaitsAction.class);
  }

}
