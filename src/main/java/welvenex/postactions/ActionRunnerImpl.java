/*
 * Runs every injected Action against one container, logging start and completion around each call
 * with the container name and action class name.
 */
package welvenex.postactions;

import welvenex.container.ActionRunner;
import welvenex.container.Container;
import welvenex.container.spec.Spec;

import java.lang.invoke.MethodHandles;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ActionRunnerImpl implements ActionRunner {

  private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private final Set<Action> actions;

  @Inject
  protected ActionRunnerImpl(final Set<Action> actions) {
    this.actions = actions;
  }

  @Override
  public void runActions(Container instance, Spec spec) {
    // An exception from any action propagates out of forEach, so the remaining actions are skipped
    // and no Complete line is logged for the failing one.
    actions
            .forEach((action) -> {
              LOG.info("[{}]: Action [{}]: Starting", instance.getName(), action.getClass().getName());
              action.run(instance, spec);
              LOG.info("[{}]: Action [{}]: Complete", instance.getName(), action.getClass().getName());
            });
  }
}
