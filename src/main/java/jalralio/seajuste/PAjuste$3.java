package jalralio.seajuste;

import jalralio.sutil.com.GlassPaneWorker;

/**
 * Background task that runs persistAjustes on the owning PAjuste.
 */
class PAjuste$3 extends GlassPaneWorker {

        final PAjuste owner;

        PAjuste$3(PAjuste ajuste) {
            super();
            owner = ajuste;
        }

        @Override
        protected Object doInBackground() throws Exception {
            owner.persistAjustes();
            // Returns null because the task produces no result.
            return null;
        }
    }
