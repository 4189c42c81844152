package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for importar: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure15 extends AroundClosure {
  public PAjuste$AjcClosure15(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of importar when the advice proceeds.
    PAjuste.importar_aroundBody14((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
