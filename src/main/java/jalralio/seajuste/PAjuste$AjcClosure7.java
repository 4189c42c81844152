package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for recargar: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure7 extends AroundClosure {
  public PAjuste$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of recargar when the advice proceeds.
    PAjuste.recargar_aroundBody6((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
