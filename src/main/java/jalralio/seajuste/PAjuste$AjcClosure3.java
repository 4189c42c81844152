package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for previa: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure3 extends AroundClosure {
  public PAjuste$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of previa when the advice proceeds.
    PAjuste.previa_aroundBody2((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
