package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for buscar: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure1 extends AroundClosure {
  public PAjuste$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of buscar when the advice proceeds.
    PAjuste.buscar_aroundBody0((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
