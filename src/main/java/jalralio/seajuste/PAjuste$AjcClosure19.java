package jalralio.seajuste;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure for inventario: state holds the target PAjuste, then the join point.
 */
public class PAjuste$AjcClosure19 extends AroundClosure {
  public PAjuste$AjcClosure19(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Runs the body of inventario when the advice proceeds.
    PAjuste.inventario_aroundBody18((PAjuste)state[0], (JoinPoint)state[1]);
    return null;
  }
}
