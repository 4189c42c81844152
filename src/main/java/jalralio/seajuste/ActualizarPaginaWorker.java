package jalralio.seajuste;

import jalralio.sutil.com.GlassPaneWorker;

/**
 * Background task that reloads the article adjustment results without changing the current page.
 */
class ActualizarPaginaWorker extends GlassPaneWorker {

        final PAjuste owner;

        ActualizarPaginaWorker(PAjuste ajuste) {
            super();
            owner = ajuste;
        }

        @Override
        protected Object doInBackground() throws Exception {
            owner.articuloAjusteController.actualizarResultadosPermancerEnPagina();
            // Returns null because the task produces no result.
            return null;
        }
    }
