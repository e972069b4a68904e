package sb.core.view.support;

import android.content.Context;
import android.view.ActionProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sb.core.view.BarraFiltro;

/**
 * Places the BarraFiltro view inside the contextual action bar as a menu item's action view.
 */
public class BarraFiltroActionProvider extends ActionProvider {
    private Context context;
    private BarraFiltro barraFiltro;

    public BarraFiltroActionProvider(Context context, BarraFiltro barraFiltro) {
        super(context);
        this.context = context;
        this.barraFiltro = barraFiltro;
    }

    /**
     * Este método deve retornar uma instancia da VIEW que será usada no item do ACTIONBAR.
     * A view da barra de filtro é removida do pai atual, se houver, e colocada em um novo layout.
     *
     * @return VIEW que aparecera no ACTION BAR
     */
    @Override
    public View onCreateActionView() {
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // A view can have only one parent, so it is detached from the previous parent before being
        // added to the new layout.
        if(barraFiltro.getView().getParent()!=null){
            ((ViewGroup) barraFiltro.getView().getParent()).removeView(barraFiltro.getView());
        }
        // The LayoutParams are replaced because the view may come from a parent of a different
        // type.
        barraFiltro.getView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(barraFiltro.getView());
        return relativeLayout;
    }
}
