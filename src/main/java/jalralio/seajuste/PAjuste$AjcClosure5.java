package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for editar: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure5 extends AroundClosure {
  public PAjuste$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of editar when the advice proceeds.
    PAjuste.editar_aroundBody4((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
