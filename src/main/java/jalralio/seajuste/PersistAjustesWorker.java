package jalralio.seajuste;

import jalralio.sutil.com.GlassPaneWorker;

/**
 * Background task that runs persistAjustes on the owning PAjuste.
 */
class PersistAjustesWorker extends GlassPaneWorker {

        final PAjuste owner;

        PersistAjustesWorker(PAjuste ajuste) {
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
