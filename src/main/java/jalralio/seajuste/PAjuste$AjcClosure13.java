package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for plantilla: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure13 extends AroundClosure {
  public PAjuste$AjcClosure13(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of plantilla when the advice proceeds.
    PAjuste.plantilla_aroundBody12((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
