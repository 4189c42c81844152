package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for eliminar: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure9 extends AroundClosure {
  public PAjuste$AjcClosure9(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of eliminar when the advice proceeds.
    PAjuste.eliminar_aroundBody8((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
