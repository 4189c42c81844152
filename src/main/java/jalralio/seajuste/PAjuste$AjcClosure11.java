package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for tpc7030: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure11 extends AroundClosure {
  public PAjuste$AjcClosure11(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of tpc7030 when the advice proceeds.
    PAjuste.tpc7030_aroundBody10((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
