package jalralio.seajuste;

import jalralio.sutil.com.GlassPaneWorker;

/**
 * Background task that runs importarTPC on the owning PAjuste.
 */
class ImportarTPCWorker extends GlassPaneWorker {

        final PAjuste owner;

        ImportarTPCWorker(PAjuste ajuste) {
            super();
            owner = ajuste;
        }

        @Override
        protected Object doInBackground() throws Exception {
            owner.importarTPC();
            // Returns null because the task produces no result.
            return null;
        }
    }
