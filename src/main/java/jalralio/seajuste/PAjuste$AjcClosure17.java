package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for appInventarios: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure17 extends AroundClosure {
  public PAjuste$AjcClosure17(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of appInventarios when the advice proceeds.
    PAjuste.appInventarios_aroundBody16((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
